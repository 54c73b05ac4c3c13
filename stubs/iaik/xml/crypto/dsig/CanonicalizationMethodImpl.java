// Stand-in for the outside class iaik.xml.crypto.dsig.CanonicalizationMethodImpl: only the members this project calls; canonicalization is the JDK's "XMLDSig" TransformService (or a delegation provider's).
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ds:CanonicalizationMethod: wraps the TransformService for its algorithm.
 */
public class CanonicalizationMethodImpl extends DOMStructure implements CanonicalizationMethod {

  private String algorithm_;

  private TransformService service_;

  public CanonicalizationMethodImpl(String algorithm, C14NMethodParameterSpec params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    algorithm_ = algorithm;
    service_ = TransformImpl.getService(algorithm);
    service_.init(params);
  }

  public CanonicalizationMethodImpl(String algorithm, XMLStructure params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    algorithm_ = algorithm;
    service_ = TransformImpl.getService(algorithm);
    if (params == null) {
      service_.init(null);
    } else {
      service_.init(params, null);
    }
  }

  public CanonicalizationMethodImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  public String getAlgorithm() {
    return algorithm_;
  }

  public AlgorithmParameterSpec getParameterSpec() {
    return service_.getParameterSpec();
  }

  /**
   * Canonicalizes the data; the result is OctetStreamData.
   */
  public Data transform(Data data, XMLCryptoContext context) throws TransformException {
    return service_.transform(TransformImpl.toDOMNodeSetData(data), context);
  }

  public Data transform(Data data, XMLCryptoContext context, OutputStream os) throws TransformException {
    return service_.transform(TransformImpl.toDOMNodeSetData(data), context, os);
  }

  public String getLocalName() {
    return "CanonicalizationMethod";
  }

  protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
    super.marshalAttributes(context, element);
    element.setAttributeNS(null, "Algorithm", algorithm_);
    service_.marshalParams(new javax.xml.crypto.dom.DOMStructure(element), context);
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    Element e = (Element) getNode();
    if (!e.hasAttributeNS(null, "Algorithm")) {
      throw new MarshalException("ds:CanonicalizationMethod without Algorithm attribute");
    }
    algorithm_ = e.getAttributeNS(null, "Algorithm");
    try {
      service_ = TransformImpl.getService(algorithm_);
      service_.init(new javax.xml.crypto.dom.DOMStructure(e), context);
    } catch (NoSuchAlgorithmException ex) {
      throw new MarshalException("Unsupported canonicalization " + algorithm_, ex);
    } catch (InvalidAlgorithmParameterException ex) {
      throw new MarshalException("Invalid parameters of canonicalization " + algorithm_, ex);
    }
  }

  /**
   * The parameters are read by the TransformService.
   */
  protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
  }
}
