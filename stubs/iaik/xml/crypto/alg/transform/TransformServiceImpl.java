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

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of transform services. Subclasses implement transform(Data, XMLCryptoContext),
 * getParameterSpec and getAlgorithmParameters, and check parameters in the two setParameterSpec
 * hooks: one for a spec given to init, one for the child elements of an unmarshalled
 * ds:Transform. marshalParams writes the getAlgorithmParameters nodes under ds:Transform.
 */
public abstract class TransformServiceImpl extends TransformService {

  public TransformServiceImpl() {
  }

  public void init(TransformParameterSpec params) throws InvalidAlgorithmParameterException {
    setParameterSpec(params);
  }

  /**
   * Takes the element children of the ds:Transform element (a javax DOMStructure) as parameters.
   */
  public void init(XMLStructure parent, XMLCryptoContext context) throws InvalidAlgorithmParameterException {
    List children = new ArrayList();
    for (Node n = ((DOMStructure) parent).getNode().getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        children.add(n);
      }
    }
    setParameterSpec(children);
  }

  /**
   * Hook for a spec given to init.
   */
  protected abstract void setParameterSpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException;

  /**
   * Hook for the parameter nodes of an unmarshalled ds:Transform.
   */
  protected abstract void setParameterSpec(List params) throws InvalidAlgorithmParameterException;

  /**
   * The parameter nodes written under ds:Transform.
   */
  public abstract List getAlgorithmParameters();

  /**
   * Appends a copy of each parameter node under the ds:Transform element (a javax DOMStructure).
   */
  public void marshalParams(XMLStructure parent, XMLCryptoContext context) throws MarshalException {
    Node transform = ((DOMStructure) parent).getNode();
    for (Iterator it = getAlgorithmParameters().iterator(); it.hasNext();) {
      transform.appendChild(transform.getOwnerDocument().importNode((Node) it.next(), true));
    }
  }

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
