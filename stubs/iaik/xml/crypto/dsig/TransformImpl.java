// Stand-in for the outside class iaik.xml.crypto.dsig.TransformImpl: only the members this project calls; the transform is a javax TransformService (the JDK's "XMLDSig" or a delegation provider).
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.filter.impl.dsig.Traverser;

import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ds:Transform: wraps the TransformService for its algorithm.
 */
public class TransformImpl extends DOMStructure implements Transform {

  private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

  private String algorithm_;

  private TransformService service_;

  public TransformImpl(String algorithm, TransformParameterSpec params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    algorithm_ = algorithm;
    service_ = getService(algorithm);
    service_.init(params);
  }

  public TransformImpl(String algorithm, XMLStructure params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    algorithm_ = algorithm;
    service_ = getService(algorithm);
    if (params == null) {
      service_.init(null);
    } else {
      service_.init(params, null);
    }
  }

  public TransformImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  /**
   * The TransformService for an algorithm: from the delegation provider registered in
   * XSecProvider for "TransformService." + algorithm, else from the JDK's "XMLDSig" provider.
   */
  static TransformService getService(String algorithm) throws NoSuchAlgorithmException {
    if (algorithm == null) {
      throw new NullPointerException("Argument 'algorithm' must not be null");
    }
    Provider p = XSecProvider.getDelegationProvider("TransformService." + algorithm, Security.getProvider("XMLDSig"));
    if (p == null) {
      throw new NoSuchAlgorithmException("No provider for TransformService " + algorithm);
    }
    return TransformService.getInstance(algorithm, "DOM", p);
  }

  public String getAlgorithm() {
    return algorithm_;
  }

  public AlgorithmParameterSpec getParameterSpec() {
    return service_.getParameterSpec();
  }

  public TransformService getTransformService() {
    return service_;
  }

  /**
   * Applies the transform. The enveloped-signature transform of a bound ds:Transform over a
   * DOMNodeSetData is done here (the JDK's one loses its filter on a plain node set): the nodes of
   * the enclosing ds:Signature are left out.
   */
  public Data transform(Data data, XMLCryptoContext context) throws TransformException {
    if (Transform.ENVELOPED.equals(algorithm_) && data instanceof DOMNodeSetData && getNode() != null) {
      Node signature = getNode();
      while (signature != null && !(DSIG.equals(signature.getNamespaceURI()) && "Signature".equals(signature.getLocalName()))) {
        signature = signature.getParentNode();
      }
      if (signature == null) {
        throw new TransformException("The enveloped-signature transform is not inside a ds:Signature");
      }
      List kept = new ArrayList();
      for (Iterator it = ((DOMNodeSetData) data).iterator(); it.hasNext();) {
        Node n = (Node) it.next();
        Node up = (n.getNodeType() == Node.ATTRIBUTE_NODE) ? ((Attr) n).getOwnerElement() : n;
        while (up != null && up != signature) {
          up = up.getParentNode();
        }
        if (up == null) {
          kept.add(n);
        }
      }
      return new DOMNodeSetData(kept.iterator());
    }
    if (service_ instanceof CanonicalizationMethod) {
      data = toDOMNodeSetData(data);
    }
    return service_.transform(data, context);
  }

  public Data transform(Data data, XMLCryptoContext context, OutputStream os) throws TransformException {
    if (service_ instanceof CanonicalizationMethod) {
      data = toDOMNodeSetData(data);
    }
    return service_.transform(data, context, os);
  }

  /**
   * A node set that is not a DOMNodeSetData (one made by a JDK transform) is read out, with its
   * filters applied, into a DOMNodeSetData in document order. Other data, and sets that cannot be
   * read, stay as they are.
   */
  static Data toDOMNodeSetData(Data data) {
    if (!(data instanceof NodeSetData) || data instanceof DOMNodeSetData) {
      return data;
    }
    try {
      Set nodes = new HashSet();
      Node any = null;
      for (Iterator it = ((NodeSetData) data).iterator(); it.hasNext();) {
        Node n = (Node) it.next();
        nodes.add(n);
        if (any == null) {
          any = n;
        }
      }
      List ordered = new ArrayList();
      if (any != null) {
        Node root = (any.getNodeType() == Node.DOCUMENT_NODE) ? any : any.getOwnerDocument();
        for (Iterator it = new Traverser(root, true, true); it.hasNext();) {
          Object n = it.next();
          if (nodes.contains(n)) {
            ordered.add(n);
          }
        }
      }
      return new DOMNodeSetData(ordered.iterator());
    } catch (RuntimeException e) {
      return data;
    }
  }

  public String getLocalName() {
    return "Transform";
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
      throw new MarshalException("ds:" + getLocalName() + " without Algorithm attribute");
    }
    algorithm_ = e.getAttributeNS(null, "Algorithm");
    try {
      service_ = getService(algorithm_);
      service_.init(new javax.xml.crypto.dom.DOMStructure(e), context);
    } catch (NoSuchAlgorithmException ex) {
      throw new MarshalException("Unsupported algorithm " + algorithm_, ex);
    } catch (InvalidAlgorithmParameterException ex) {
      throw new MarshalException("Invalid parameters of " + algorithm_, ex);
    }
  }

  /**
   * The parameters are read by the TransformService.
   */
  protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
  }
}
