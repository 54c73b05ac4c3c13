// Stand-in for the outside class iaik.xml.crypto.dsig.XMLSignatureImpl: only the members this project calls; canonicalization and transforms are the JDK's "XMLDSig" TransformServices, signatures java.security.Signature.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.keyinfo.KeyInfoImpl;
import iaik.xml.crypto.utils.DOMUtils;

import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * ds:Signature. state_: 1 marshalled, 3 read from XML, 4 signed (or read and validated). The
 * subclass says in generateCore what signing does.
 */
public abstract class XMLSignatureImpl extends DOMStructure implements XMLSignature {

  protected SignedInfoImpl signedInfo_;

  protected List objects_;

  protected String id_;

  private KeyInfo keyInfo_;

  private SignatureValueImpl signatureValue_;

  // set by signing and by SignatureValueImpl.validate
  KeySelectorResult keySelectorResult_;

  private Boolean validity_;

  /**
   * Binds the structure to the node without reading it.
   */
  public XMLSignatureImpl(Node node) throws MarshalException {
    super(node);
    objects_ = new ArrayList();
  }

  /**
   * A signature to be marshalled and signed; keyInfo, if any, is a KeyInfoImpl.
   */
  public XMLSignatureImpl(SignedInfoImpl signedInfo, KeyInfo keyInfo, List objects, String id, String signatureValueId) {
    if (signedInfo == null) {
      throw new NullPointerException("Argument 'signedInfo' must not be null");
    }
    signedInfo_ = signedInfo;
    keyInfo_ = keyInfo;
    objects_ = (objects == null) ? new ArrayList() : new ArrayList(objects);
    id_ = id;
    signatureValue_ = new SignatureValueImpl(signatureValueId);
    try {
      super.putChildStructure(signedInfo_);
      super.putChildStructure(signatureValue_);
      if (keyInfo_ != null) {
        super.putChildStructure((KeyInfoImpl) keyInfo_);
      }
      for (Iterator it = objects_.iterator(); it.hasNext();) {
        super.putChildStructure((XMLObjectImpl) it.next());
      }
    } catch (MarshalException e) {
      throw new IllegalStateException(e);
    }
  }

  public String getId() {
    return id_;
  }

  public SignedInfo getSignedInfo() {
    return signedInfo_;
  }

  public KeyInfo getKeyInfo() {
    return keyInfo_;
  }

  public List getObjects() {
    return Collections.unmodifiableList(objects_);
  }

  public SignatureValue getSignatureValue() {
    return signatureValue_;
  }

  public KeySelectorResult getKeySelectorResult() {
    return keySelectorResult_;
  }

  public String getLocalName() {
    return "Signature";
  }

  /**
   * Marshals the signature into the context's parent (only if not marshalled yet), digests the
   * references and computes the signature value.
   */
  public void sign(XMLSignContext signContext) throws MarshalException, XMLSignatureException {
    if (signContext == null) {
      throw new NullPointerException("Argument 'signContext' must not be null");
    }
    DOMSignContext context = (DOMSignContext) signContext;
    if (state_ < 1) {
      marshal(context, context.getParent(), context.getNextSibling());
    }
    List declarations = DOMUtils.distributeNSDeclarations((Element) getNode());
    Object previous = context.put(context, declarations);
    try {
      generateCore(context);
    } finally {
      DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(), declarations);
      context.put(context, previous);
    }
    validity_ = null;
    state_ = 4;
  }

  /**
   * Digests the references and signs (through selectKeyAndGenerateSignature).
   */
  protected abstract void generateCore(DOMCryptoContext context) throws XMLSignatureException, MarshalException;

  /**
   * Selects the signing key (Purpose.SIGN), canonicalizes SignedInfo and writes the signature
   * value.
   */
  protected void selectKeyAndGenerateSignature(DOMCryptoContext context) throws XMLSignatureException, MarshalException {
    KeySelector ks = context.getKeySelector();
    if (ks == null) {
      throw new XMLSignatureException("The context holds no KeySelector");
    }
    KeySelectorResult ksr;
    try {
      ksr = ks.select(keyInfo_, KeySelector.Purpose.SIGN, signedInfo_.getSignatureMethod(), context);
    } catch (KeySelectorException e) {
      throw new XMLSignatureException("Cannot find a signing key", e);
    }
    Key key = (ksr == null) ? null : ksr.getKey();
    if (key == null) {
      throw new XMLSignatureException("The KeySelector did not find a signing key");
    }
    byte[] data = signedInfo_.canonicalize(context);
    byte[] value = ((SignatureMethodImpl) signedInfo_.getSignatureMethod()).sign(key, data);
    signatureValue_.setValue(value, context);
    keySelectorResult_ = ksr;
  }

  /**
   * Core validation: the signature value and every reference (all of them are checked, so each
   * keeps its digest input). A signature read from XML counts as signed afterwards.
   */
  public boolean validate(XMLValidateContext validateContext) throws XMLSignatureException {
    if (validateContext == null) {
      throw new NullPointerException("Argument 'validateContext' must not be null");
    }
    if (validity_ == null) {
      boolean valid = signatureValue_.validate(validateContext);
      for (Iterator it = signedInfo_.getReferences().iterator(); it.hasNext();) {
        valid &= ((ReferenceImpl) it.next()).validate(validateContext);
      }
      validity_ = Boolean.valueOf(valid);
      if (state_ == 3) {
        state_ = 4;
      }
    }
    return validity_.booleanValue();
  }

  public void unmarshal(DOMCryptoContext context) throws MarshalException {
    super.unmarshal(context);
    if (signedInfo_ == null || signatureValue_ == null) {
      throw new MarshalException("ds:Signature is not complete");
    }
  }

  protected List getChildStructures() {
    List list = super.getChildStructures();
    list.add(signedInfo_);
    list.add(signatureValue_);
    if (keyInfo_ != null) {
      list.add(keyInfo_);
    }
    list.addAll(objects_);
    return list;
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException {
    super.putChildStructure(child);
    if (child instanceof SignedInfoImpl) {
      signedInfo_ = (SignedInfoImpl) child;
    } else if (child instanceof SignatureValueImpl) {
      signatureValue_ = (SignatureValueImpl) child;
    } else if (child instanceof KeyInfoImpl) {
      keyInfo_ = (KeyInfoImpl) child;
    } else if (child instanceof XMLObjectImpl) {
      objects_.add(child);
    }
  }

  /**
   * The Id attribute for the current id_ (null without one). It is set on the element and made
   * known as an ID right here.
   */
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    Attr a = newIdAttribute(element, id_);
    if (a != null) {
      registerID(context, element, a);
    }
    return a;
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    id_ = unmarshalIDAttribute(attributes, context, "Id");
  }
}
