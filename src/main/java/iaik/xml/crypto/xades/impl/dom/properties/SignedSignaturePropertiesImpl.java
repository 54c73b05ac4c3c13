package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.SignatureProductionPlace;
import iaik.xml.crypto.xades.SignatureProductionPlaceV2;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.SignerRole;
import iaik.xml.crypto.xades.SignerRoleV2;
import iaik.xml.crypto.xades.SigningCertificate;
import iaik.xml.crypto.xades.SigningCertificateV2;
import iaik.xml.crypto.xades.SigningTime;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Concrete implementation of XAdES <code>SignedSignatureProperties</code> element as specified by the XAdES standard.
 */
public class SignedSignaturePropertiesImpl extends XadesDOMStructure implements SignedSignatureProperties {

  /**
   * This structure's {@link SigningTimeImpl}.
   */
  protected SigningTimeImpl signingTime_;

  /**
   * This structure's {@link SigningCertificateImpl}.
   */
  protected SigningCertificateImpl signingCertificate_;

  /**
   * This structure's {@link SigningCertificateV2Impl}
   */
  protected SigningCertificateV2Impl signingCertificateV2_;

  /**
   * This structure's {@link SignaturePolicyIdentifierImpl}.
   */
  protected SignaturePolicyIdentifierImpl signaturePolicyIdentifier_;

  /**
   * This structure's {@link SignatureProductionPlaceImpl}.
   */
  protected SignatureProductionPlaceImpl signatureProductionPlace_;

  /**
   * This structure's {@link SignatureProductionPlaceV2Impl}.
   */
  protected SignatureProductionPlaceV2Impl signatureProductionPlaceV2_;

  /**
   * This structure's {@link SignerRole}.
   */
  protected SignerRoleImpl signerRole_;

  /**
   * This structure's {@link SignerRoleV2}.
   */
  protected SignerRoleV2Impl signerRoleV2_;

  /**
   * The Id attribute.
   */
  protected String id_;

  /**
   * Creates a <code>SignedSignaturePropertiesImpl</code> by unmarshalling the given <code>Node</code>.
   * 
   * @param context
   *          The {@link DOMCryptoContext context} the <code>SignedSignaturePropertiesImpl</code> belongs to.
   * @param node
   *          The <code>SignedSignaturePropertiesImpl</code> to be parsed (a <code>Node</code> of type ELEMENT).
   * @throws MarshalException
   *           If a problem occurs during unmarshalling.
   * @throws NullPointerException
   *           If <code>context</code> is <code>null</code>.
   */
  public SignedSignaturePropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // The node goes to the base class before the context is checked, so a null context is reported
    // only after that call.
    super(node);

    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    // Unmarshalling runs only after the null check, so the child fields are filled with a usable
    // context.
    unmarshal(context);
  }

  /**
   * Creates a <code>SignedSignaturePropertiesImpl</code> from the given properties.
   * 
   * @param signingTime
   *          The SigningTime of this SignedSignatureProperties.
   * @param signingCertificate
   *          The SigningCertificate of this SignedSignatureProperties.
   * @param signaturePolicyIdentifier
   *          The SignaturePolicyIdentifier of this SignedSignatureProperties.
   * @param signatureProductionPlace
   *          The signatureProductionPlace of this SignedSignatureProperties.
   * @param signerRole
   *          The SignerRole of this SignedSignatureProperties.
   * @param id
   *          The Id attribute of this SignedSignatureProperties.
   */
  public SignedSignaturePropertiesImpl(SigningTimeImpl signingTime, SigningCertificate signingCertificate,
                                       SignaturePolicyIdentifierImpl signaturePolicyIdentifier,
                                       SignatureProductionPlaceImpl signatureProductionPlace, SignerRoleImpl signerRole,
                                       String id) {
    // This constructor fills only the version-one fields. The V2 certificate, production place and
    // role stay null, so their getters return null.
    signingTime_ = signingTime;

    // signingCertificate must be null or a SigningCertificateImpl; any other implementation of the
    // interface fails with ClassCastException.
    signingCertificate_ = (SigningCertificateImpl) signingCertificate;

    signaturePolicyIdentifier_ = signaturePolicyIdentifier;

    signatureProductionPlace_ = signatureProductionPlace;

    signerRole_ = signerRole;

    // Every argument may be null; a null one is simply left out of getChildStructures.
    id_ = id;
  }

  /**
   * Creates a <code>SignedSignaturePropertiesImpl</code> from the given V2 properties.
   * 
   * @param signingTime
   *          The SigningTime of this SignedSignatureProperties.
   * @param signingCertificate
   *          The SigningCertificateV2 of this SignedSignatureProperties.
   * @param signaturePolicyIdentifier
   *          The SignaturePolicyIdentifier of this SignedSignatureProperties.
   * @param signatureProductionPlace
   *          The SignatureProductionPlaceV2 of this SignedSignatureProperties.
   * @param signerRole
   *          The SignerRoleV2 of this SignedSignatureProperties.
   * @param id
   *          The Id attribute of this SignedSignatureProperties.
   */
  public SignedSignaturePropertiesImpl(SigningTimeImpl signingTime, SigningCertificateV2 signingCertificate,
                                       SignaturePolicyIdentifierImpl signaturePolicyIdentifier,
                                       SignatureProductionPlaceV2Impl signatureProductionPlace, SignerRoleV2Impl signerRole,
                                       String id) {
    // This constructor fills only the V2 fields for certificate, production place and role.
    // SigningTime and SignaturePolicyIdentifier are shared with the other constructor.
    signingTime_ = signingTime;

    // signingCertificate must be null or a SigningCertificateV2Impl, or the cast throws
    // ClassCastException.
    signingCertificateV2_ = (SigningCertificateV2Impl) signingCertificate;

    signaturePolicyIdentifier_ = signaturePolicyIdentifier;

    signatureProductionPlaceV2_ = signatureProductionPlace;

    signerRoleV2_ = signerRole;

    id_ = id;
  }

  /**
   * Returns the Id attribute.
   * 
   * @return The Id attribute.
   */
  public String getId() {
    return id_;
  }

  /**
   * Returns the SigningTime element.
   * 
   * @return SigningTime The SigningTime element.
   */
  public SigningTime getSigningTime() {
    return signingTime_;
  }

  /**
   * Returns the SigningCertificate element.
   * 
   * @return SigningCertificate The SigningCertificate element.
   */
  public SigningCertificate getSigningCertificate() {
    return signingCertificate_;
  }

  /**
   * Returns the SigningCertificateV2 element.
   * 
   * @return SigningCertificateV2 The SigningCertificateV2 element.
   */
  public SigningCertificateV2 getSigningCertificateV2() {
    return signingCertificateV2_;
  }

  /**
   * Returns the SignaturePolicyIdentifier element.
   * 
   * @return SignaturePolicyIdentifier The SignaturePolicyIdentifier element.
   */
  public SignaturePolicyIdentifier getSignaturePolicyIdentifier() {
    return signaturePolicyIdentifier_;
  }

  /**
   * Returns the SignatureProductionPlace element.
   * 
   * @return SignatureProductionPlace The SignatureProductionPlace element.
   */
  public SignatureProductionPlace getSignatureProductionPlace() {
    return signatureProductionPlace_;
  }

  /**
   * Returns the SignatureProductionPlaceV2 element.
   * 
   * @return SignatureProductionPlaceV2 The SignatureProductionPlaceV2 element.
   */
  public SignatureProductionPlaceV2 getSignatureProductionPlaceV2() {
    return signatureProductionPlaceV2_;
  }

  /**
   * Returns the SignerRole element.
   * 
   * @return SignerRole The SignerRole element.
   */
  public SignerRole getSignerRole() {
    return signerRole_;
  }

  /**
   * Returns the SignerRoleV2 element.
   * 
   * @return SignerRoleV2 The SignerRoleV2 element.
   */
  public SignerRoleV2 getSignerRoleV2() {
    return signerRoleV2_;
  }

  /**
   * @see javax.xml.crypto.XMLStructure#getLocalName()
   */
  @Override
  public String getLocalName() {
    return "SignedSignatureProperties";
  }

  /**
   * Marshals the <code>Id</code> attribute without namespace if an Id is set; returns <code>null</code> otherwise.
   */
  @Override
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element parent) {
    // The base attribute is replaced by a namespace-less Id built from the owner document; with no
    // Id, null is returned.
    Attr attr = super.marshalIDAttribute(context, parent);

    if (id_ != null) {
      Document doc = DOMUtils.getOwnerDocument(parent);
      attr = doc.createAttributeNS("", "Id");
      attr.setValue(id_);

      return attr;
    }

    return null;
  }

  /**
   * The method to be called in {@link #unmarshal} for this structure.
   * 
   * @param attributes
   *          The {@link org.w3c.dom.NamedNodeMap attributes} to be unmarshalled.
   * @param context
   *          The {@link DOMCryptoContext context} in which this context is being unmarshalled.
   * @throws MarshalException
   *           If the unmarshalling fails.
   */
  @Override
  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    // Id is read here before the base class sees the attributes.
    id_ = unmarshalIDAttribute(attributes, context, "Id");

    super.unmarshalAttributes(attributes, context);
  }

  /**
   * Returns the &lt;XAdES:ChildStructure>s of this structure. Implements {@link DOMStructure}.
   * 
   * @return All &lt;XAdES:ChildStructure>s of this structure.
   */
  @Override
  protected List getChildStructures() {
    // Each element is added only when set, in a fixed order with each V2 form right after its
    // version-one form. Both forms appear if both fields are set.
    List structures = super.getChildStructures();

    if (signingTime_ != null) {
      structures.add(signingTime_);
    }

    if (signingCertificate_ != null) {
      structures.add(signingCertificate_);
    }

    if (signingCertificateV2_ != null) {
      structures.add(signingCertificateV2_);
    }

    if (signaturePolicyIdentifier_ != null) {
      structures.add(signaturePolicyIdentifier_);
    }

    if (signatureProductionPlace_ != null) {
      structures.add(signatureProductionPlace_);
    }

    if (signatureProductionPlaceV2_ != null) {
      structures.add(signatureProductionPlaceV2_);
    }

    if (signerRole_ != null) {
      structures.add(signerRole_);
    }

    if (signerRoleV2_ != null) {
      structures.add(signerRoleV2_);
    }

    return structures;
  }

  /**
   * Adds a &lt;XAdES:ChildStructure> to this structure. Implements {@link DOMStructure}.
   * 
   * @param childStructure
   *          The &lt;XAdES:ChildStructure> to be added.
   * @throws MarshalException
   *           If the addition fails.
   */
  @Override
  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    // The base class receives the child first; the checks below run afterwards.
    super.putChildStructure(childStructure);

    // Only SigningTime, SignaturePolicyIdentifier, SignatureProductionPlace and SignerRole are
    // checked for repeats. A repeated SigningCertificate, SigningCertificateV2,
    // SignatureProductionPlaceV2 or SignerRoleV2 replaces the earlier one.
    if (childStructure instanceof SigningTimeImpl) {
      // A second SigningTime fails unmarshalling with a MarshalException instead of overwriting
      // the first.
      if (signingTime_ != null) {
        throw new MarshalException(
                                   "XAdES 1.4.2 clause 7.2.1: There SHALL be at most one SigningTime element in the signature.");
      }

      // set this structure's SigningTime
      signingTime_ = (SigningTimeImpl) childStructure;
    }
    else if (childStructure instanceof SigningCertificateImpl) {
      // set this structure's SigningCertificate
      signingCertificate_ = (SigningCertificateImpl) childStructure;
    }
    else if (childStructure instanceof SigningCertificateV2Impl) {
      // set this structure's SigningCertificateV2
      signingCertificateV2_ = (SigningCertificateV2Impl) childStructure;
    }
    else if (childStructure instanceof SignaturePolicyIdentifierImpl) {
      // A second SignaturePolicyIdentifier is rejected the same way.
      if (signaturePolicyIdentifier_ != null) {
        throw new MarshalException(
                                   "XAdES 1.4.2 clause 7.2.3: At most one SignaturePolicyIdentifier element MAY be present in the signature.");
      }

      // set this structure's SignaturePolicyIdentifier
      signaturePolicyIdentifier_ = (SignaturePolicyIdentifierImpl) childStructure;
    }
    else if (childStructure instanceof SignatureProductionPlaceImpl) {
      // Only the version-one production place is limited to one.
      if (signatureProductionPlace_ != null) {
        throw new MarshalException(
                                   "XAdES 1.4.2 clause 7.2.7: There SHALL be at most one SignatureProductionPlace in the signature.");
      }

      // set this structure's SignatureProductionPlace
      signatureProductionPlace_ = (SignatureProductionPlaceImpl) childStructure;
    }
    else if (childStructure instanceof SignatureProductionPlaceV2Impl) {
      // set this structure's SignatureProductionPlaceV2
      signatureProductionPlaceV2_ = (SignatureProductionPlaceV2Impl) childStructure;
    }
    else if (childStructure instanceof SignerRoleImpl) {
      // A second version-one SignerRole is rejected; SignerRoleV2 has no such check.
      if (signerRole_ != null) {
        throw new MarshalException("XAdES 1.4.2 clause 7.2.8: There SHALL be at most one SignerRol in the signature.");
      }

      // set this structure's SignerRole
      signerRole_ = (SignerRoleImpl) childStructure;
    }
    else if (childStructure instanceof SignerRoleV2Impl) {
      // set this structure's SignerRoleV2
      signerRoleV2_ = (SignerRoleV2Impl) childStructure;
    }
  }
}
