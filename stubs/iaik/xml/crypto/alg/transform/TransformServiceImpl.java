// Stand-in for the outside class iaik.xml.crypto.alg.transform.TransformServiceImpl: only the members this project calls or overrides; a javax.xml.crypto.dsig.TransformService base whose parameters are plain DOM nodes.
package iaik.xml.crypto.alg.transform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of transform services. Subclasses implement transform(Data, XMLCryptoContext) and may
 * check parameters in the two setParameterSpec hooks: one for a spec given to init, one for the
 * child elements of an unmarshalled ds:Transform. getAlgorithmParameters gives the nodes that
 * marshalParams writes under ds:Transform.
 */
public abstract class TransformServiceImpl extends TransformService {

  private AlgorithmParameterSpec spec_;
  private List params_ = new ArrayList();

  public TransformServiceImpl() {
  }

  public void init(TransformParameterSpec params) throws InvalidAlgorithmParameterException {
    setParameterSpec((AlgorithmParameterSpec) params);
  }

  /**
   * Takes the element children of the ds:Transform element as parameters.
   */
  public void init(XMLStructure parent, XMLCryptoContext context) throws InvalidAlgorithmParameterException {
    if (!(parent instanceof DOMStructure)) {
      throw new ClassCastException("parent must be a javax.xml.crypto.dom.DOMStructure");
    }
    List children = new ArrayList();
    for (Node n = ((DOMStructure) parent).getNode().getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        children.add(n);
      }
    }
    setParameterSpec(children);
  }

  /**
   * Hook for a spec given to init; the base keeps it.
   */
  protected void setParameterSpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
    spec_ = params;
  }

  /**
   * Hook for the parameter nodes of an unmarshalled ds:Transform; the base keeps them.
   */
  protected void setParameterSpec(List params) throws InvalidAlgorithmParameterException {
    params_ = (params == null) ? new ArrayList() : new ArrayList(params);
  }

  public AlgorithmParameterSpec getParameterSpec() {
    return spec_;
  }

  /**
   * The parameter nodes (Node or javax DOMStructure) written under ds:Transform.
   */
  public List getAlgorithmParameters() {
    return new ArrayList(params_);
  }

  /**
   * Appends (importing where needed) each parameter node under the ds:Transform element.
   */
  public void marshalParams(XMLStructure parent, XMLCryptoContext context) throws MarshalException {
    if (!(parent instanceof DOMStructure)) {
      throw new ClassCastException("parent must be a javax.xml.crypto.dom.DOMStructure");
    }
    Node transform = ((DOMStructure) parent).getNode();
    Document doc = transform.getOwnerDocument();
    for (Iterator it = getAlgorithmParameters().iterator(); it.hasNext();) {
      Object o = it.next();
      Node n = (o instanceof DOMStructure) ? ((DOMStructure) o).getNode() : (Node) o;
      if (n.getOwnerDocument() != doc) {
        n = doc.importNode(n, true);
      }
      transform.appendChild(n);
    }
  }

  public abstract Data transform(Data data, XMLCryptoContext context) throws TransformException;

  /**
   * Runs transform(data, context) and copies the resulting octets to os.
   */
  public Data transform(Data data, XMLCryptoContext context, OutputStream os) throws TransformException {
    Data result = transform(data, context);
    if (!(result instanceof OctetStreamData)) {
      throw new TransformException("Transform " + getAlgorithm() + " gives no octets to write");
    }
    try {
      InputStream in = ((OctetStreamData) result).getOctetStream();
      in.transferTo(os);
      return null;
    } catch (IOException e) {
      throw new TransformException(e);
    }
  }

  public boolean isFeatureSupported(String feature) {
    if (feature == null) {
      throw new NullPointerException();
    }
    return false;
  }
}
