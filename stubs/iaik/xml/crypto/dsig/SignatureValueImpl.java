// Stand-in for the outside signature-value class of iaik.xml.crypto.dsig (the ds:SignatureValue structure): verification is java.security.Signature through SignatureMethodImpl.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.security.Key;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * ds:SignatureValue: the Base64 signature value with an optional Id; its parent structure is the
 * signature it belongs to.
 */
public class SignatureValueImpl extends DOMStructure implements XMLSignature.SignatureValue {

  private String id_;

  private byte[] value_;

  private Boolean validity_;

  SignatureValueImpl(String id) {
    id_ = id;
  }

  public SignatureValueImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  public String getId() {
    return id_;
  }

  public byte[] getValue() {
    return (value_ == null) ? null : (byte[]) value_.clone();
  }

  /**
   * Sets the value and writes it into the marshalled element.
   */
  void setValue(byte[] value, DOMCryptoContext context) {
    value_ = (byte[]) value.clone();
    validity_ = null;
    Element e = (Element) getNode();
    if (e != null) {
      e.setTextContent(null);
      addBytesToElement(e, value_, context);
    }
  }

  /**
   * Selects the verification key (Purpose.VERIFY) and checks the value against the canonicalized
   * SignedInfo. The result is kept.
   */
  public boolean validate(XMLValidateContext context) throws XMLSignatureException {
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    if (validity_ != null) {
      return validity_.booleanValue();
    }
    XMLSignatureImpl signature = (XMLSignatureImpl) getParentStructure();
    SignedInfoImpl si = (SignedInfoImpl) signature.getSignedInfo();
    KeySelector ks = context.getKeySelector();
    if (ks == null) {
      throw new XMLSignatureException("The context holds no KeySelector");
    }
    KeySelectorResult ksr;
    try {
      ksr = ks.select(signature.getKeyInfo(), KeySelector.Purpose.VERIFY, si.getSignatureMethod(), context);
    } catch (KeySelectorException e) {
      throw new XMLSignatureException("Cannot find a validation key", e);
    }
    signature.keySelectorResult_ = ksr;
    Key key = (ksr == null) ? null : ksr.getKey();
    if (key == null) {
      throw new XMLSignatureException("The KeySelector did not find a validation key");
    }
    if (value_ == null) {
      throw new XMLSignatureException("SignatureValue holds no value");
    }
    byte[] data = si.canonicalize(context);
    boolean valid = ((SignatureMethodImpl) si.getSignatureMethod()).verify(key, data, value_);
    validity_ = Boolean.valueOf(valid);
    return valid;
  }

  public String getLocalName() {
    return "SignatureValue";
  }

  protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    Element e = super.marshalElement(context, parent, nextSibling);
    if (value_ != null) {
      addBytesToElement(e, value_, context);
    }
    return e;
  }

  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    return newIdAttribute(element, id_);
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    id_ = unmarshalIDAttribute(attributes, context, "Id");
  }

  protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
    super.unmarshalElement(context, element);
    value_ = getBytesFromElement(element);
  }
}
