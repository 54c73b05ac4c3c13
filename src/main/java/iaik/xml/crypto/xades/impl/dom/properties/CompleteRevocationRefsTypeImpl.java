package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Pure java implementation for {@link #CompleteRevocationRefsType} element.
 * 
 */
public abstract class CompleteRevocationRefsTypeImpl extends XadesDOMStructure {

  /**
   * Value of the optional Id attribute; when null, no Id attribute is written.
   */
  private String id_;

  /** The Sequence of CRLRefs. */

  private CRLRefsImpl crlRefs_;

  /** The Sequence of OCSPRefs. */

  private OCSPRefsImpl ocspRefs_;

  /** The Sequence of OtherRefs. */

  private OtherRefsImpl otherRefs_;

  /**
   * Constructor to unmarshal primitive instance.
   * 
   * @param context
   *          the DOM cryptographic context.
   * @param contextElement
   *          the context element.
   * @throws MarshalException
   *           if content of the element is invalid or the element cannot be
   *           parse.
   */
  public CompleteRevocationRefsTypeImpl(DOMCryptoContext context,
      Node contextElement) throws MarshalException {
    super(contextElement);

    // The context is required; a null context fails here, before any parsing takes place.
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    unmarshal(context);
  }

  /**
   * Constructor.
   * 
   * @param crlRefs
   *          the sequence of CRLRefs.
   * @param ocspRefs
   *          the sequence of OCSPRefs.
   * @param otherRefs
   *          the sequence of OtherRefs.
   * @param id
   *          the identifier.
   */
  public CompleteRevocationRefsTypeImpl(CRLRefsImpl crlRefs,
      OCSPRefsImpl ocspRefs, OtherRefsImpl otherRefs, String id) {

    crlRefs_ = crlRefs;
    ocspRefs_ = ocspRefs;
    otherRefs_ = otherRefs;
    id_ = id;
  }

  /**
   * Constructor.
   * 
   * @param crlRefs
   *          the sequence of CRLRefs.
   * @param ocspRefs
   *          the sequence of OCSPRefs.
   * @param otherRefs
   *          the sequence of OtherRefs.
   * @param id
   *          the identifier.
   */
  public CompleteRevocationRefsTypeImpl(List crlRefs, List ocspRefs,
      List otherRefs, String id) {

    // A null or empty list leaves the field null, so no empty CRLRefs wrapper is created and
    // getCRLRefs returns the empty list.
    if (crlRefs != null && !crlRefs.isEmpty()) {
      this.crlRefs_ = new CRLRefsImpl(crlRefs);
    }

    if (ocspRefs != null && !ocspRefs.isEmpty()) {
      this.ocspRefs_ = new OCSPRefsImpl(ocspRefs);
    }

    if (otherRefs != null && !otherRefs.isEmpty()) {
      this.otherRefs_ = new OtherRefsImpl(otherRefs);
    }

    this.id_ = id;
  }

  /**
   * Gets the Id attribute of the CompleteRevocationRefsType element.
   * 
   * @return the Id of the CompleteRevocationRefsType.
   */
  public String getId() {
    return this.id_;
  }

  /**
   * Gets the CRLRefs. Returns an empty <code>List</code> if no CRLRefs are
   * available.
   * 
   * @return A list of {@link #CRLRef}s.
   */
  public List getCRLRefs() {
    // Never returns null. Without a CRLRefs child the shared immutable Collections.EMPTY_LIST is
    // returned.
    return this.crlRefs_ == null ? Collections.EMPTY_LIST : this.crlRefs_
        .getCRLRefs();
  }

  /**
   * Gets the OCSPRefs. Returns an empty <code>List</code> if no OCSPRefs are
   * available.
   * 
   * @return A list of {@link #OCSPRef}s.
   */
  public List getOCSPRefs() {
    return this.ocspRefs_ == null ? Collections.EMPTY_LIST : this.ocspRefs_
        .getOCSPRefs();
  }

  /**
   * Gets the OtherRefs. Returns an empty <code>List</code> if no OtherRefs are
   * available.
   * 
   * @return A list of {@link #OtherRef}s.
   */
  public List getOtherRefs() {
    return this.otherRefs_ == null ? Collections.EMPTY_LIST : this.otherRefs_
        .getOtherRefs();
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
   */
  protected List getChildStructures() {

    // Only present groups are added, always in the order CRL, OCSP, Other.
    final List structures = super.getChildStructures();

    if (this.crlRefs_ != null) {
      structures.add(this.crlRefs_);
    }

    if (this.ocspRefs_ != null) {
      structures.add(this.ocspRefs_);
    }

    if (this.otherRefs_ != null) {
      structures.add(this.otherRefs_);
    }

    return structures;
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
   */
  protected void putChildStructure(DOMStructure childStructure)
      throws MarshalException {

    // The base class records the child first. A later child of the same type replaces the earlier
    // one in the typed field.
    super.putChildStructure(childStructure);

    if (childStructure instanceof CRLRefsImpl) {
      this.crlRefs_ = (CRLRefsImpl) childStructure;
    } else if (childStructure instanceof OCSPRefsImpl) {
      this.ocspRefs_ = (OCSPRefsImpl) childStructure;
    } else if (childStructure instanceof OtherRefsImpl) {
      this.otherRefs_ = (OtherRefsImpl) childStructure;
    }
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#marshalIDAttribute(javax.xml.crypto.dom.DOMCryptoContext,
   *      org.w3c.dom.Element)
   */
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element elem) {

    Attr idAttr = super.marshalIDAttribute(context, elem);

    // Id is created with an empty namespace URI, so it is an unqualified attribute. When id_ is
    // null, null is returned and no Id attribute is produced.
    if (this.id_ != null) {
      idAttr = DOMUtils.getOwnerDocument(elem).createAttributeNS("", "Id");
      idAttr.setValue(this.id_);

      return idAttr;
    }

    return null;
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#unmarshalAttributes(org.w3c.dom.NamedNodeMap,
   *      javax.xml.crypto.dom.DOMCryptoContext)
   */
  protected void unmarshalAttributes(NamedNodeMap elementAttributes,
      DOMCryptoContext context) throws MarshalException {
    // Id is read before the base class handles the remaining attributes.
    this.id_ = unmarshalIDAttribute(elementAttributes, context, "Id");

    super.unmarshalAttributes(elementAttributes, context);
  }
}
