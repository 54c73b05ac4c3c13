// Stand-in for the outside class iaik.xml.crypto.dsig.XMLObjectImpl: only the members this project calls; plain org.w3c.dom.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLObject;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ds:Object: Id, MimeType, Encoding and any content. Registered elements become their
 * structures; other content is kept as javax DOMStructure.
 */
public class XMLObjectImpl extends DOMStructure implements XMLObject {

  private final List content_ = new ArrayList();

  private String id_;

  private String mimeType_;

  private String encoding_;

  /**
   * @param content XMLStructure objects; may be null or empty
   */
  public XMLObjectImpl(List content, String id, String mimeType, String encoding) {
    if (content != null) {
      for (Iterator it = content.iterator(); it.hasNext();) {
        XMLStructure s = (XMLStructure) it.next();
        content_.add(s);
        if (s instanceof DOMStructure) {
          try {
            super.putChildStructure((DOMStructure) s);
          } catch (MarshalException e) {
            throw new IllegalStateException(e);
          }
        }
      }
    }
    id_ = id;
    mimeType_ = mimeType;
    encoding_ = encoding;
  }

  public XMLObjectImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  public List getContent() {
    return Collections.unmodifiableList(content_);
  }

  public String getId() {
    return id_;
  }

  public String getMimeType() {
    return mimeType_;
  }

  public String getEncoding() {
    return encoding_;
  }

  public String getLocalName() {
    return "Object";
  }

  protected List getChildStructures() {
    List list = super.getChildStructures();
    list.addAll(content_);
    return list;
  }

  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    return newIdAttribute(element, id_);
  }

  protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
    super.marshalAttributes(context, element);
    if (mimeType_ != null) {
      element.setAttributeNS(null, "MimeType", mimeType_);
    }
    if (encoding_ != null) {
      element.setAttributeNS(null, "Encoding", encoding_);
    }
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    id_ = unmarshalIDAttribute(attributes, context, "Id");
    Attr a = (Attr) attributes.getNamedItemNS(null, "MimeType");
    mimeType_ = (a == null) ? null : a.getValue();
    a = (Attr) attributes.getNamedItemNS(null, "Encoding");
    encoding_ = (a == null) ? null : a.getValue();
  }

  /**
   * Every child becomes content: registered elements as their structures, everything else as
   * javax DOMStructure. The Id of an unregistered element child is made known as an ID.
   */
  protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      DOMStructure s = (n.getNodeType() == Node.ELEMENT_NODE) ? getInstance(n, context) : null;
      if (s != null) {
        putChildStructure(s);
        content_.add(s);
      } else {
        if (n.getNodeType() == Node.ELEMENT_NODE) {
          Attr id = ((Element) n).getAttributeNodeNS(null, "Id");
          if (id != null) {
            ((Element) n).setIdAttributeNode(id, true);
            if (context != null) {
              context.setIdAttributeNS((Element) n, null, "Id");
            }
          }
        }
        content_.add(new javax.xml.crypto.dom.DOMStructure(n));
      }
    }
  }
}
