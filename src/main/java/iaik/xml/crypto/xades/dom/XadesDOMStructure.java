package iaik.xml.crypto.xades.dom;

import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.xades.impl.alg.transform.XAdESProvider;
import iaik.xml.crypto.xades.impl.dom.properties.QualifyingPropertiesImpl;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base class for all XAdES DOM properties.
 */
public abstract class XadesDOMStructure extends DOMStructure {

  /**
   * Stores the names of the implementing classes. Puts the delegation provider
   * into {@link XSecProvider}'s delegation map.
   */
  static {
    // Every registration below is keyed by one of these URIs plus the local name. The strings must
    // match the namespace the parser reports for an element exactly, including the trailing '#'.
    final String dsig = "http://www.w3.org/2000/09/xmldsig#";
    final String xadesns = "http://uri.etsi.org/01903/v1.3.2#";
    final String xadesns141 = "http://uri.etsi.org/01903/v1.4.1#";
    final String pkg = "iaik.xml.crypto.xades.impl.dom.properties.";

    // Registered under the XML-DSig namespace rather than XAdES, so ds:Signature elements are
    // built as the XAdES-aware signature class.
    putImplClass(dsig, "Signature", "iaik.xml.crypto.xades.impl.dom.XAdESSignatureImpl");
    putImplClass(xadesns, "QualifyingProperties", pkg + "QualifyingPropertiesImpl");
    putImplClass(xadesns, "SignedProperties", pkg + "SignedPropertiesImpl");
    putImplClass(xadesns, "UnsignedProperties", pkg + "UnsignedPropertiesImpl");
    putImplClass(xadesns, "SignedSignatureProperties", pkg + "SignedSignaturePropertiesImpl");
    putImplClass(xadesns, "SignedDataObjectProperties", pkg + "SignedDataObjectPropertiesImpl");
    putImplClass(xadesns, "UnsignedSignatureProperties", pkg + "UnsignedSignaturePropertiesImpl");
    putImplClass(xadesns, "UnsignedDataObjectProperties", pkg + "UnsignedDataObjectPropertiesImpl");
    putImplClass(xadesns, "SigningTime", pkg + "SigningTimeImpl");
    putImplClass(xadesns, "SigningCertificate", pkg + "SigningCertificateImpl");
    putImplClass(xadesns, "SignaturePolicyIdentifier", pkg + "SignaturePolicyIdentifierImpl");
    putImplClass(xadesns, "SignatureProductionPlace", pkg + "SignatureProductionPlaceImpl");
    putImplClass(xadesns, "SignerRole", pkg + "SignerRoleImpl");
    putImplClass(xadesns, "DataObjectFormat", pkg + "DataObjectFormatImpl");
    putImplClass(xadesns, "CommitmentTypeIndication", pkg + "CommitmentTypeIndicationImpl");
    putImplClass(xadesns, "AllDataObjectsTimeStamp", pkg + "AllDataObjectsTimeStampImpl");
    putImplClass(xadesns, "IndividualDataObjectsTimeStamp", pkg + "IndividualDataObjectsTimeStampImpl");
    putImplClass(xadesns, "CounterSignature", pkg + "CounterSignatureImpl");

    putImplClass(xadesns, "SignatureTimeStamp", pkg + "SignatureTimeStampImpl");
    putImplClass(xadesns, "CompleteCertificateRefs", pkg + "CompleteCertificateRefsImpl");
    putImplClass(xadesns, "CompleteRevocationRefs", pkg + "CompleteRevocationRefsImpl");
    putImplClass(xadesns, "AttributeCertificateRefs", pkg + "AttributeCertificateRefsImpl");
    putImplClass(xadesns, "AttributeRevocationRefs", pkg + "AttributeRevocationRefsImpl");
    putImplClass(xadesns, "SigAndRefsTimeStamp", pkg + "SigAndRefsTimeStampImpl");
    putImplClass(xadesns, "RefsOnlyTimeStamp", pkg + "RefsOnlyTimeStampImpl");
    putImplClass(xadesns, "CertificateValues", pkg + "CertificateValuesImpl");
    putImplClass(xadesns, "RevocationValues", pkg + "RevocationValuesImpl");
    // Lookups are keyed by namespace and local name together, so this 1.3.2 ArchiveTimeStamp and
    // the 1.4.1 one registered further down resolve to different classes. Changing either
    // namespace constant would silently swap which implementation an element gets.
    putImplClass(xadesns, "ArchiveTimeStamp", pkg + "ArchiveTimeStamp132Impl");

    putImplClass(xadesns, "UnsignedDataObjectProperty", pkg + "UnsignedDataObjectPropertyImpl");

    // The element local name is "Cert", but its implementation class is CertIDImpl. The class name
    // does not follow the element name here, nor for "CertV2" below.
    putImplClass(xadesns, "Cert", pkg + "CertIDImpl");
    putImplClass(xadesns, "CertDigest", pkg + "CertDigestImpl");
    putImplClass(xadesns, "IssuerSerial", pkg + "IssuerSerialImpl");

    putImplClass(xadesns, "SignaturePolicyId", pkg + "SignaturePolicyIdImpl");
    putImplClass(xadesns, "SignaturePolicyImplied", pkg + "SignaturePolicyImpliedImpl");

    // Several element names share ObjectIdentifierImpl: SigPolicyId here, and ObjectIdentifier and
    // CommitmentTypeId below. That one class must therefore handle each of these element names.
    putImplClass(xadesns, "SigPolicyId", pkg + "ObjectIdentifierImpl");
    putImplClass(xadesns, "SigPolicyHash", pkg + "SigPolicyHashImpl");
    putImplClass(xadesns, "SigPolicyQualifiers", pkg + "SigPolicyQualifiersListImpl");
    putImplClass(xadesns, "SPURI", pkg + "SPURIImpl");
    putImplClass(xadesns, "SPUserNotice", pkg + "SPUserNoticeImpl");
    putImplClass(xadesns, "NoticeRef", pkg + "NoticeRefImpl");
    putImplClass(xadesns, "Identifier", pkg + "IdentifierImpl");
    putImplClass(xadesns, "DocumentationReferences", pkg + "DocumentationReferencesImpl");
    putImplClass(xadesns, "DocumentationReference", pkg + "DocumentationReferenceImpl");

    putImplClass(xadesns, "SigPolicyQualifier", pkg + "SigPolicyQualifierImpl");

    putImplClass(xadesns, "ClaimedRoles", pkg + "ClaimedRolesImpl");
    putImplClass(xadesns, "CertifiedRoles", pkg + "CertifiedRolesImpl");
    putImplClass(xadesns, "ClaimedRole", pkg + "ClaimedRoleImpl");
    putImplClass(xadesns, "CertifiedRole", pkg + "CertifiedRoleImpl");

    putImplClass(xadesns, "X509AttributeCertificate", pkg + "X509AttributeCertificateImpl");
    putImplClass(xadesns, "OtherAttributeCertificate", pkg + "OtherAttributeCertificateImpl");

    putImplClass(xadesns, "SignedAssertion", pkg + "SignedAssertionImpl");
    putImplClass(xadesns, "SignedAssertions", pkg + "SignedAssertionsImpl");

    putImplClass(xadesns, "ObjectIdentifier", pkg + "ObjectIdentifierImpl");
    putImplClass(xadesns, "Identifier", pkg + "IdentifierImpl");
    putImplClass(xadesns, "DocumentationReferences", pkg + "DocumentationReferencesImpl");
    putImplClass(xadesns, "DocumentationReference", pkg + "DocumentationReferenceImpl");

    putImplClass(xadesns, "CommitmentTypeId", pkg + "ObjectIdentifierImpl");
    putImplClass(xadesns, "ObjectReference", pkg + "ObjectReferenceImpl");
    putImplClass(xadesns, "CommitmentTypeQualifiers", pkg + "CommitmentTypeQualifiersImpl");
    putImplClass(xadesns, "CommitmentTypeQualifier", pkg + "CommitmentTypeQualifierImpl");

    putImplClass(xadesns, "Include", pkg + "IncludeImpl");

    putImplClass(xadesns, "EncapsulatedTimeStamp", pkg + "EncapsulatedTimeStampImpl");

    putImplClass(xadesns, "CertRefs", pkg + "CertRefsImpl");
    putImplClass(xadesns, "CRLRefs", pkg + "CRLRefsImpl");
    putImplClass(xadesns, "OCSPRefs", pkg + "OCSPRefsImpl");
    putImplClass(xadesns, "OtherRefs", pkg + "OtherRefsImpl");

    putImplClass(xadesns, "CRLRef", pkg + "CRLRefImpl");
    putImplClass(xadesns, "CRLIdentifier", pkg + "CRLIdentifierImpl");

    putImplClass(xadesns, "OCSPRef", pkg + "OCSPRefImpl");
    putImplClass(xadesns, "OCSPIdentifier", pkg + "OCSPIdentifierImpl");
    putImplClass(xadesns, "ResponderID", pkg + "ResponderIDImpl");
    putImplClass(xadesns, "OtherRef", pkg + "OtherRefImpl");

    putImplClass(xadesns, "DigestAlgAndValue", pkg + "DigestAlgAndValueImpl");

    putImplClass(xadesns, "EncapsulatedX509Certificate", pkg + "EncapsulatedX509CertificateImpl");
    putImplClass(xadesns, "OtherCertificate", pkg + "OtherCertificateImpl");
    putImplClass(xadesns, "CRLValues", pkg + "CRLValuesImpl");
    putImplClass(xadesns, "OCSPValues", pkg + "OCSPValuesImpl");
    putImplClass(xadesns, "OtherValues", pkg + "OtherValuesImpl");

    putImplClass(xadesns, "EncapsulatedCRLValue", pkg + "EncapsulatedCRLValueImpl");
    putImplClass(xadesns, "EncapsulatedOCSPValue", pkg + "EncapsulatedOCSPValueImpl");
    putImplClass(xadesns, "OtherValue", pkg + "OtherValueImpl");

    putImplClass(xadesns, "AttrAuthoritiesCertValues", pkg + "AttrAuthoritiesCertValuesImpl");
    putImplClass(xadesns, "AttributeRevocationValues", pkg + "AttributeRevocationValuesImpl");

    // TimeStampValidationData is registered only under the 1.4.1 namespace. The same local name in
    // the 1.3.2 namespace has no entry here.
    putImplClass(xadesns141, "TimeStampValidationData",
        pkg + "TimeStampValidationDataImpl");
    // Same local name as the 1.3.2 registration above, but a separate key because the namespace
    // differs. A 1.4.1 ArchiveTimeStamp element is built as ArchiveTimeStamp141Impl.
    putImplClass(xadesns141, "ArchiveTimeStamp", pkg
        + "ArchiveTimeStamp141Impl");

    // Version 1.4.1
    // Elements registered for XAdES namespace version 1.3.2 as well
    putImplClass(xadesns, "SigningCertificateV2", pkg + "SigningCertificateV2Impl");

    // Version 1.4.1
    // Elements registered for XAdES namespace version 1.3.2 as well
    putImplClass(xadesns, "SignatureProductionPlaceV2", pkg + "SignatureProductionPlaceV2Impl");

    // Version 1.4.1
    // Elements registered for XAdES namespace version 1.3.2 as well
    putImplClass(xadesns, "CertV2", pkg + "CertIDV2Impl");

    // Version 1.4.1
    // Elements registered for XAdES namespace version 1.3.2 as well
    putImplClass(xadesns, "IssuerSerialV2", pkg + "IssuerSerialV2Impl");

    // Version 1.4.1
    // Elements registered for XAdES namespace version 1.3.2 as well
    putImplClass(xadesns, "CertifiedRoleV2", pkg + "CertifiedRoleV2Impl");

    // Version 1.4.1
    // Elements registered for XAdES namespace version 1.3.2 as well
    putImplClass(xadesns, "CertifiedRolesV2", pkg + "CertifiedRolesV2Impl");

    // Version 1.4.1
    // Elements registered for XAdES namespace version 1.3.2 as well
    putImplClass(xadesns, "SignerRoleV2", pkg + "SignerRoleV2Impl");

    // Version 1.4.1
    putImplClass(xadesns141, "SPDocSpecification", pkg + "SPDocSpecificationImpl");

    // Version 1.4.1
    putImplClass(xadesns141, "SignaturePolicyStore", pkg + "SignaturePolicyStoreImpl");

    // Version 1.4.1
    putImplClass(xadesns141, "CompleteCertificateRefsV2", pkg
        + "CompleteCertificateRefsV2Impl");

    // Version 1.4.1
    putImplClass(xadesns141, "AttributeCertificateRefsV2", pkg
        + "AttributeCertificateRefsV2Impl");

    // Version 1.4.1
    putImplClass(xadesns141, "SigAndRefsTimeStampV2", pkg + "SigAndRefsTimeStampV2Impl");

    // Version 1.4.1
    putImplClass(xadesns141, "RefsOnlyTimeStampV2", pkg + "RefsOnlyTimeStampV2Impl");

    // Version 1.4.1
    putImplClass(xadesns141, "RecomputedDigestValue", pkg + "RecomputedDigestValueImpl");

    // Version 1.4.1
    putImplClass(xadesns141, "RenewedDigests", pkg + "RenewedDigestsImpl");

    // Register transform for signature policy
    XSecProvider.setDelegationProvider(
        "TransformService.http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification",
        new XAdESProvider(), null);
  }


  /**
   * Constructor.
   */
  protected XadesDOMStructure() {
    super();
  }


  /**
   * Creates a new instance.
   * 
   * @param element
   *          this element will be used as the internal DOM node.
   */
  protected XadesDOMStructure(final Node element) {
    super(element);
  }


  /**
   * Gives the namespace URI associated with the XML structure.
   * 
   * @return the namespace URI of <code>"http://uri.etsi.org/01903/v1.3.2#"</code>.
   */
  public String getNamespace() {
    // A fixed value that does not depend on which namespace the element was looked up under. The
    // 1.4.1 registrations do not change what this returns.
    return "http://uri.etsi.org/01903/v1.3.2#";
  }


  /**
   * Searches the ancestor XML tree for the parent {@link QualifyingPropertiesImpl} of the given
   * {@link DOMStructure}.
   * 
   * @param xml
   *          The structure to find the parent of.
   * @return The parent {@link QualifyingPropertiesImpl}.
   * @throws XMLSignatureException
   *           If there are no relevant parent signature property objects, but there should be any.
   */
  protected static QualifyingPropertiesImpl getParentQualifyingPropertiesOf(DOMStructure xml)
      throws XMLSignatureException {

    // Walks upward starting with the argument itself, so a QualifyingPropertiesImpl passed in is
    // returned unchanged. Otherwise the nearest matching ancestor wins. A null argument ends the
    // loop at once and leads to the exception.
    while (xml != null && !(xml instanceof QualifyingPropertiesImpl)) {
      xml = getParentStructureOf(xml);
    }
    // Reached when the walk runs past the top of the structure tree without a match.
    if (xml == null) {
      throw new XMLSignatureException("No ancestral QualifyingProperties found");
    }
    return (QualifyingPropertiesImpl) xml;
  }


  /**
   * Searches the ancestor XML tree for the parent {@link XMLSignatureImpl} of the given
   * {@link DOMStructure}.
   * 
   * @param xml
   *          The structure to find the parent of.
   * @return The parent {@link XMLSignatureImpl}.
   * @throws XMLSignatureException
   *           If there are no relevant parent signature property objects, but there should be any.
   */
  protected static XMLSignatureImpl getParentSignatureOf(DOMStructure xml)
      throws XMLSignatureException {

    while (xml != null && !(xml instanceof XMLSignatureImpl)) {
      xml = getParentStructureOf(xml);
    }
    // Same rule as in getParentQualifyingPropertiesOf: null means no ancestor, and the argument
    // itself counts when it matches.
    if (xml == null) {
      throw new XMLSignatureException("No ancestral Signature found");
    }
    return (XMLSignatureImpl) xml;
  }


  /**
   * Returns the XMLStructure instance for the specified node, which must be an
   * xmldsig or XAdES Element, and the specified class name.
   * 
   * @param node
   *          The node.
   * @param registeredLocalName
   *          The local name of the node. May differ from
   *          {@linkplain org.w3c.dom.Node#getLocalName()} if the node is part of a DOM Level 1
   *          implementation, in which namespaces are not natively supported.
   * @param context
   *          The context to use.
   * @throws MarshalException
   *           If there occurs an instantiation error.
   * @return The instance.
   */
  public static DOMStructure getInstance(final Node node, final String registeredLocalName,
      final DOMCryptoContext context) throws MarshalException {

    // Checked explicitly so the caller gets a message naming the argument, rather than a failure
    // inside getNodeType.
    if (node == null) {
      throw new NullPointerException("Argument 'node' must not be null");
    }
    // Only elements can map to a registered structure. Text, attribute and other node types are
    // rejected before any lookup.
    if (node.getNodeType() != Node.ELEMENT_NODE) {
      throw new IllegalArgumentException("Given node '" + node + "' must be of type '"
          + Element.class.getName() + "'.");
    }

    // Only the namespace comes from the node, while the local name comes from the caller. Under
    // the DOM specification, nodes created with DOM Level 1 methods report a null namespace URI,
    // and that null is passed on to the lookup unchanged.
    final String nsUri = node.getNamespaceURI();
    // Lookup uses the pair (namespace, local name) populated in the static block, so an element
    // from an unregistered namespace cannot match a name registered under another one.
    String className = getImplClass(nsUri, registeredLocalName);

    return DOMStructure.getInstance(node, context, className);
  }
}
