// Stand-in for the outside class iaik.xml.crypto.dsig.DigestValueImpl: only the members this project calls; the value is Base64 text (java.util.Base64).
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * ds:DigestValue: a digest value written as Base64 text.
 */
public class DigestValueImpl extends DOMStructure {

  private byte[] value_;

  protected DigestValueImpl() {
  }

  public DigestValueImpl(byte[] value) {
    value_ = (value == null) ? null : (byte[]) value.clone();
  }

  /**
   * Reads the element (attributes, then the Base64 text).
   */
  public DigestValueImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  public byte[] getValue() {
    return (value_ == null) ? null : (byte[]) value_.clone();
  }

  /**
   * Sets the value and, when marshalled, replaces the element's text.
   */
  void setValue(byte[] value, DOMCryptoContext context) {
    value_ = (byte[]) value.clone();
    Element e = (Element) getNode();
    if (e != null) {
      e.setTextContent(null);
      addBytesToElement(e, value_, context);
    }
  }

  public String getLocalName() {
    return "DigestValue";
  }

  protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    Element e = super.marshalElement(context, parent, nextSibling);
    if (value_ != null) {
      addBytesToElement(e, value_, context);
    }
    return e;
  }

  protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
    super.unmarshalElement(context, element);
    value_ = getBytesFromElement(element);
  }
}
