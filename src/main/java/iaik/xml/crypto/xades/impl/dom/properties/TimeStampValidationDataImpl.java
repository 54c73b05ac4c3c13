package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.AllDataObjectsTimeStamp;
import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp;
import iaik.xml.crypto.xades.RefsOnlyTimeStamp;
import iaik.xml.crypto.xades.RefsOnlyTimeStampV2;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SigAndRefsTimeStamp;
import iaik.xml.crypto.xades.SigAndRefsTimeStampV2;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.TimeStampValidationData;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Implementation of the TimeStampValidationData interface.
 */
@SuppressWarnings("deprecation")
public class TimeStampValidationDataImpl extends XadesDOMStructure implements
    TimeStampValidationData, DOMURIReference {
  private CertificateValues certificateValues_;
  private RevocationValues revocationValues_;
  private String id_;
  private String targetId_;
  /**
   * Resolved either from the URI lookup in the context or from a preceding sibling time stamp.
   * Once set, both associate methods return it unchanged.
   */
  private XAdESTimeStamp timeStamp_;

  /**
   * Creates a new TimeStampValidationData object from the Element specified by
   * <code>node</code>.
   * 
   * @param context
   * @param node
   *          The node to create from.
   * @throws MarshalException
   */
  public TimeStampValidationDataImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  public TimeStampValidationDataImpl(List certs, List crls, List stapledOCSPs,
      List otherValidationData, String uri, String id) {
    // Both wrapper structures are always created here, with null ids, so this form never leaves
    // either value field null.
    this(new CertificateValuesImpl(certs, null), new RevocationValuesImpl(crls, stapledOCSPs,
        otherValidationData, null), uri, id);

  }

  /**
   * Creates a new TimeStampValidationData object from the given Values. id and URI may be null.
   * 
   * @param certificateValues
   *          The certificate values or null.
   * @param revocationValues
   *          The revocation values or null.
   * @param uri
   *          The URI or null.
   * @param id
   *          The Id of this TimeStampValidationData object or null.
   */
  public TimeStampValidationDataImpl(CertificateValues certificateValues,
      RevocationValues revocationValues, String uri, String id) {
    certificateValues_ = certificateValues;
    revocationValues_ = revocationValues;
    // setURI keeps only the barename id of the reference. A URI it rejects makes this constructor
    // throw IllegalArgumentException; a null URI leaves the reference unset.
    if (uri != null) {
      setURI(uri);
    }
    id_ = id;
  }

  public String getType() {
    return null;
  }

  public Node getHere() {
    return super.getHere();
  }

  public String getLocalName() {
    return "TimeStampValidationData";
  }

  public String getNamespace() {
    return "http://uri.etsi.org/01903/v1.4.1#";
  }

  public String getId() {
    return id_;
  }

  public String getURI() {
    // Rebuilds the same-document reference from the stored id: targetId_ "ts1" gives "#ts1". The
    // result is null when there is no target.
    return targetId_ != null ? "#" + targetId_ : null;
  }

  public CertificateValues getCertificateValues() {
    return certificateValues_;
  }

  public RevocationValues getRevocationValues() {
    return revocationValues_;
  }

  protected List getChildStructures() {
    List result = super.getChildStructures();
    if (certificateValues_ != null) {
      result.add(certificateValues_);
    }
    if (revocationValues_ != null) {
      result.add(revocationValues_);
    }
    return result;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);
    if (childStructure instanceof CertificateValues) {
      certificateValues_ = (CertificateValues) childStructure;
    } else if (childStructure instanceof RevocationValues) {
      revocationValues_ = (RevocationValues) childStructure;
    }
  }

  /**
   * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#marshalIDAttribute(DOMCryptoContext,
   *      Element)
   */
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element elem) {
    Attr idAttr = super.marshalIDAttribute(context, elem);
    if (this.id_ != null) {
      // The Id attribute is created with an empty namespace. With no id_ the method returns null,
      // not the superclass's attribute.
      idAttr = elem.getOwnerDocument().createAttributeNS(
          "",
          "Id");
      idAttr.setValue(id_);
      return idAttr;
    } else {
      return null;
    }
  }

  /**
   * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#marshalAttributes(DOMCryptoContext,
   *      Element)
   */
  protected void marshalAttributes(DOMCryptoContext context, Element elem)
      throws MarshalException {
    super.marshalAttributes(context, elem);
    Document ownerDoc = DOMUtils.getOwnerDocument(elem);
    if (targetId_ != null) {
      // The value comes from getURI, so it always carries the leading "#".
      Attr uriAttr = ownerDoc.createAttributeNS("", "URI");
      uriAttr.setValue(getURI());
      elem.setAttributeNodeNS(uriAttr);
      // Look up the referenced time stamp
      timeStamp_ = (XAdESTimeStamp) context.get(DOMStructure.newIDforLookUp(targetId_));
    }
  }

  /**
   * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#unmarshalAttributes(org.w3c.dom.NamedNodeMap,
   *      javax.xml.crypto.dom.DOMCryptoContext)
   */
  protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context)
      throws MarshalException {
    super.unmarshalAttributes(attrs, context);
    Attr urAttr = (Attr) attrs.getNamedItemNS(null, "UR");
    // When both attributes are present, "URI" wins over "UR".
    Attr uriAttr = (Attr) attrs.getNamedItemNS(null, "URI");
    // fall back to the "UR" attribute if no "URI" attribute is present
    if (uriAttr == null) {
      uriAttr = urAttr;
    }
    if (uriAttr != null) {
      try {
        setURI(uriAttr.getValue());
        // Look up the referenced time stamp
        timeStamp_ = (XAdESTimeStamp) context.get(DOMStructure.newIDforLookUp(targetId_));
      } catch (final ClassCastException e) {
        // An object under that Id that is not an XAdESTimeStamp fails the cast. It is reported as
        // a MarshalException, and getCause is overridden so the cast failure stays reachable.
        throw new MarshalException(getLocalName()
            + " element doesn't contain a valid URI-attribute. It MUST refer to a TimeStamp.") {
          public Throwable getCause() {
            return e;
          }
        };
      } catch (IllegalArgumentException e) {
        // thrown by setURI if the URI is not a valid barename reference
        throw new MarshalException(getLocalName()
            + " element doesn't contain a valid URI-attribute.");
      }
    }
    // The Id is read only after the URI has been accepted, so a bad URI aborts before id_ is set.
    id_ = unmarshalIDAttribute(attrs, context, "Id");
  }

  /**
   * Only barename references are accepted: "#ts1" stores "ts1". URIs that isReference rejects, and
   * references starting with "xpointer(" or "xmlns(", throw IllegalArgumentException and leave
   * targetId_ unchanged.
   */
  public void setURI(String uri) {
    URI uriRef;
    try {
      uriRef = new URI(uri);
    } catch (URIException e) {
      // Rethrown as IllegalArgumentException; unmarshalAttributes turns this into a
      // MarshalException.
      throw new IllegalArgumentException(e.getMessage());
    }
    if (!uriRef.isReference()) {
      throw new IllegalArgumentException("URI '" + uri + "' is not a valid barename XPointer.");
    }
    String reference = uriRef.getReference();
    if (reference.startsWith("xpointer(") || reference.startsWith("xmlns(")) {
      throw new IllegalArgumentException("URI '" + uri + "' is not a valid barename XPointer.");
    }
    this.targetId_ = reference;
    return;
  }

  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("  " + getLocalName() + ":\n");
    result.append("    CertificateValues : " + getCertificateValues() + "\n");
    result.append("    DigestValue : " + getRevocationValues() + "\n");
    return result.toString();
  }

  /**
   * Tries to associate a XAdES TimeStamp with this object. If already a TimeStamp was associated
   * with this TimeStamp object before this method will return it immediately. Otherwise the given
   * previous sibling is associated, if it is a time stamp of an applicable type.
   * 
   * @param previousSibling
   *          the structure preceding this TimeStamp validation data object.
   * @return the associated TimeStamp or null if this TimeStamp validation data wasn't yet
   *         assiciated with a TimeStamp
   * @throws MarshalException
   */
  XAdESTimeStamp associateTimeStamp(DOMStructure previousSibling) throws MarshalException {
    // An association made earlier, by URI or by position, always takes precedence over the sibling
    // passed in.
    if (timeStamp_ != null) {
      return timeStamp_;
    } else {
      if (previousSibling instanceof XAdESTimeStamp) {
        // the TimestampValidationData object comes immediately after a TimeStamp
        XAdESTimeStamp previousTimeStamp = (XAdESTimeStamp) previousSibling;
        // Only these time stamp types may be associated implicitly by position, i.e. when this
        // element directly follows them.
        if (previousSibling instanceof SignatureTimeStamp
            || previousSibling instanceof RefsOnlyTimeStamp
            || previousSibling instanceof RefsOnlyTimeStampV2
            || previousSibling instanceof SigAndRefsTimeStamp
            || previousSibling instanceof SigAndRefsTimeStampV2
            || previousSibling instanceof ArchiveTimeStamp) {
          // this validation data object refers to previousTimeStamp
          timeStamp_ = previousTimeStamp;
        } else if (previousSibling instanceof IndividualDataObjectsTimeStamp
            || previousSibling instanceof AllDataObjectsTimeStamp) {
          // Data-object time stamps may only be linked through the URI attribute, so a positional
          // match with them is an error.
          throw new MarshalException(
              "For IndividualDataObjectsTimeStamp or AllDataObjectTimeStamp "
                + "the URI attribute within the corresponding xadesv141:TimeStampValidationData element "
                  + "SHALL be used to reference the specific signed container embedding time-stamp tokens "
                  + "whose validation data that element actually contains.");
        }
        // Any other XAdESTimeStamp subtype leaves the association unset, and null is returned.
        return timeStamp_;
      }
    }
    // Reached when the sibling is not a time stamp at all, so the result is null unless an
    // association already existed.
    return timeStamp_;
  }

  /**
   * Tries to associate a XAdES TimeStamp with this object via an URI reference. If already a
   * TimeStamp was associated with this TimeStamp object before this method will return it
   * immediately.
   * 
   * @param context
   *          the context to do the lookup in.
   * @throws MarshalException
   */
  XAdESTimeStamp associateTimeStampViaURI(DOMCryptoContext context) throws MarshalException {
    // Returns null when there is no target id, or when the context has nothing registered under
    // it.
    if (timeStamp_ != null) {
      return timeStamp_;
    } else {
      if (targetId_ != null) {
        // this validation data object references some other structure which has an Id
        // -> lookup this one
        try {
          timeStamp_ = (XAdESTimeStamp) context.get(DOMStructure.newIDforLookUp(targetId_));
        } catch (final ClassCastException e) {
          throw new MarshalException(getLocalName()
              + " element doesn't contain a valid URI-attribute. It MUST refer to a TimeStamp.") {
            public Throwable getCause() {
              return e;
            }
          };
        }
      }
    }
    return timeStamp_;
  }
}
