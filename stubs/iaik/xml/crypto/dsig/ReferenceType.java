// Stand-in for the outside class iaik.xml.crypto.dsig.ReferenceType: only the members this project calls; plain org.w3c.dom attribute handling.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Transform;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The reference type of XML-Signature: Id, URI and Type attributes and a ds:Transforms child.
 */
public class ReferenceType extends DOMStructure {

  private String uri_;

  private String type_;

  private String id_;

  // the transforms in order (TransformImpl)
  private List transforms_ = new ArrayList();

  // the ds:Transforms structure, once read or marshalled
  private TransformsImpl transformsStructure_;

  protected ReferenceType(Node node) {
    super(node);
  }

  protected ReferenceType(String uri, List transforms, String type, String id) {
    uri_ = uri;
    type_ = type;
    id_ = id;
    if (transforms != null) {
      for (Iterator it = transforms.iterator(); it.hasNext();) {
        transforms_.add((Transform) it.next());
      }
    }
  }

  public String getURI() {
    return uri_;
  }

  public String getType() {
    return type_;
  }

  public String getId() {
    return id_;
  }

  public List getTransforms() {
    return Collections.unmodifiableList(transforms_);
  }

  public String getLocalName() {
    return "Reference";
  }

  protected List getChildStructures() {
    List list = super.getChildStructures();
    if (!transforms_.isEmpty()) {
      if (transformsStructure_ == null) {
        transformsStructure_ = new TransformsImpl(transforms_);
      }
      list.add(transformsStructure_);
    }
    return list;
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException {
    super.putChildStructure(child);
    if (child instanceof TransformsImpl) {
      transformsStructure_ = (TransformsImpl) child;
      transforms_ = new ArrayList(transformsStructure_.getTransforms());
    }
  }

  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    return newIdAttribute(element, id_);
  }

  protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
    super.marshalAttributes(context, element);
    if (uri_ != null) {
      element.setAttributeNS(null, "URI", uri_);
    }
    if (type_ != null) {
      element.setAttributeNS(null, "Type", type_);
    }
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    id_ = unmarshalIDAttribute(attributes, context, "Id");
    Attr uri = (Attr) attributes.getNamedItemNS(null, "URI");
    uri_ = (uri == null) ? null : uri.getValue();
    Attr type = (Attr) attributes.getNamedItemNS(null, "Type");
    type_ = (type == null) ? null : type.getValue();
  }
}
