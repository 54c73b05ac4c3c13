// Stand-in for the outside class iaik.xml.crypto.dsig.SignedInfoImpl: only the members this project calls; canonicalization is the JDK's "XMLDSig" TransformService through CanonicalizationMethodImpl.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.filter.impl.dsig.Traverser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * ds:SignedInfo: canonicalization method, signature method and the references.
 */
public class SignedInfoImpl extends DOMStructure implements SignedInfo {

  private CanonicalizationMethodImpl canonicalizationMethod_;

  private SignatureMethodImpl signatureMethod_;

  private final List references_ = new ArrayList();

  private String id_;

  private byte[] canonicalized_;

  /**
   * @param references ReferenceImpl objects, at least one
   */
  public SignedInfoImpl(CanonicalizationMethod cm, SignatureMethod sm, List references, String id) {
    if (cm == null || sm == null || references == null) {
      throw new NullPointerException("CanonicalizationMethod, SignatureMethod and references must not be null");
    }
    if (references.isEmpty()) {
      throw new IllegalArgumentException("SignedInfo needs at least one reference");
    }
    canonicalizationMethod_ = (CanonicalizationMethodImpl) cm;
    signatureMethod_ = (SignatureMethodImpl) sm;
    for (Iterator it = references.iterator(); it.hasNext();) {
      references_.add((ReferenceImpl) it.next());
    }
    id_ = id;
  }

  public SignedInfoImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
    if (canonicalizationMethod_ == null || signatureMethod_ == null) {
      throw new MarshalException("ds:SignedInfo is not complete");
    }
  }

  public CanonicalizationMethod getCanonicalizationMethod() {
    return canonicalizationMethod_;
  }

  public SignatureMethod getSignatureMethod() {
    return signatureMethod_;
  }

  public List getReferences() {
    return Collections.unmodifiableList(references_);
  }

  public String getId() {
    return id_;
  }

  /**
   * The bytes of the last canonicalization (signing or validation), or null.
   */
  public InputStream getCanonicalizedData() {
    return (canonicalized_ == null) ? null : new ByteArrayInputStream(canonicalized_);
  }

  /**
   * Canonicalizes the marshalled ds:SignedInfo element with its canonicalization method.
   */
  byte[] canonicalize(XMLCryptoContext context) throws XMLSignatureException {
    try {
      Data data = canonicalizationMethod_.transform(new DOMNodeSetData(new Traverser(getNode(), true, true)), context);
      canonicalized_ = ((OctetStreamData) data).getOctetStream().readAllBytes();
      return canonicalized_;
    } catch (TransformException | IOException e) {
      throw new XMLSignatureException("Cannot canonicalize SignedInfo", e);
    }
  }

  public String getLocalName() {
    return "SignedInfo";
  }

  protected List getChildStructures() {
    List list = super.getChildStructures();
    list.add(canonicalizationMethod_);
    list.add(signatureMethod_);
    list.addAll(references_);
    return list;
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException {
    super.putChildStructure(child);
    if (child instanceof CanonicalizationMethodImpl) {
      canonicalizationMethod_ = (CanonicalizationMethodImpl) child;
    } else if (child instanceof SignatureMethodImpl) {
      signatureMethod_ = (SignatureMethodImpl) child;
    } else if (child instanceof ReferenceImpl) {
      references_.add(child);
    }
  }

  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    return newIdAttribute(element, id_);
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    id_ = unmarshalIDAttribute(attributes, context, "Id");
  }
}
