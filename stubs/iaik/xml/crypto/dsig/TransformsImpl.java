// Stand-in for the outside class iaik.xml.crypto.dsig.TransformsImpl: only the members this project calls; each transform is a TransformImpl over a javax TransformService.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;

import org.w3c.dom.Node;

/**
 * ds:Transforms: an ordered list of transforms.
 */
public class TransformsImpl extends DOMStructure {

  private final List transforms_ = new ArrayList();

  public TransformsImpl(List transforms) {
    if (transforms != null) {
      for (Iterator it = transforms.iterator(); it.hasNext();) {
        transforms_.add((Transform) it.next());
      }
    }
  }

  public TransformsImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  public List getTransforms() {
    return Collections.unmodifiableList(transforms_);
  }

  /**
   * Applies the transforms in order, each to the output of the one before.
   */
  public Data applyTransforms(XMLCryptoContext context, Data in) throws TransformException {
    Data out = in;
    for (Iterator it = transforms_.iterator(); it.hasNext();) {
      out = ((Transform) it.next()).transform(out, context);
    }
    return out;
  }

  public String getLocalName() {
    return "Transforms";
  }

  protected List getChildStructures() {
    List list = super.getChildStructures();
    list.addAll(transforms_);
    return list;
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException {
    super.putChildStructure(child);
    if (child instanceof TransformImpl) {
      transforms_.add(child);
    }
  }
}
