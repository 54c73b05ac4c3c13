/*
 * Implements the XAdES qualifying-properties factory for the DOM-based classes: each newXxx method
 * wraps its arguments in the matching Impl class from the properties package and returns it under
 * its interface type. Arguments typed by an interface are downcast to their Impl class, so objects
 * built by another factory implementation fail with ClassCastException, while null passes through
 * a cast unchanged. Four methods parse raw DER bytes first (attribute certificates and OCSP
 * responses) and turn parse failures into IllegalArgumentException. The class declares no fields,
 * and the URI dereferencer comes from the provider returned by getProvider. Because containers
 * take already-built children, leaf objects are created first and then nested upward into
 * SignedProperties, UnsignedProperties and finally QualifyingProperties.
 */
package iaik.xml.crypto.xades.impl.dom;

import iaik.asn1.CodingException;
import iaik.x509.attr.AttributeCertificate;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.UnknownResponseException;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.dsig.TransformImpl;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.AllDataObjectsTimeStamp;
import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.AttrAuthoritiesCertValues;
import iaik.xml.crypto.xades.AttributeCertificateRefs;
import iaik.xml.crypto.xades.AttributeCertificateRefsV2;
import iaik.xml.crypto.xades.AttributeRevocationRefs;
import iaik.xml.crypto.xades.AttributeRevocationValues;
import iaik.xml.crypto.xades.CRLIdentifier;
import iaik.xml.crypto.xades.CRLRef;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.CertIDV2;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.CertifiedRole;
import iaik.xml.crypto.xades.CertifiedRoleV2;
import iaik.xml.crypto.xades.ClaimedRole;
import iaik.xml.crypto.xades.CommitmentTypeIndication;
import iaik.xml.crypto.xades.CommitmentTypeQualifier;
import iaik.xml.crypto.xades.CompleteCertificateRefs;
import iaik.xml.crypto.xades.CompleteCertificateRefsV2;
import iaik.xml.crypto.xades.CompleteRevocationRefs;
import iaik.xml.crypto.xades.CounterSignature;
import iaik.xml.crypto.xades.DataObjectFormat;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.Include;
import iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp;
import iaik.xml.crypto.xades.IssuerSerial;
import iaik.xml.crypto.xades.IssuerSerialV2;
import iaik.xml.crypto.xades.NoticeRef;
import iaik.xml.crypto.xades.OCSPIdentifier;
import iaik.xml.crypto.xades.OCSPRef;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.OtherAttributeCertificate;
import iaik.xml.crypto.xades.OtherCertificate;
import iaik.xml.crypto.xades.OtherRef;
import iaik.xml.crypto.xades.OtherValue;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.QualifyingPropertiesReference;
import iaik.xml.crypto.xades.RecomputedDigestValue;
import iaik.xml.crypto.xades.RefsOnlyTimeStamp;
import iaik.xml.crypto.xades.RefsOnlyTimeStampV2;
import iaik.xml.crypto.xades.RenewedDigests;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SPDocSpecification;
import iaik.xml.crypto.xades.SPURI;
import iaik.xml.crypto.xades.SPUserNotice;
import iaik.xml.crypto.xades.SigAndRefsTimeStamp;
import iaik.xml.crypto.xades.SigAndRefsTimeStampV2;
import iaik.xml.crypto.xades.SigPolicyQualifier;
import iaik.xml.crypto.xades.SignaturePolicyId;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.SignaturePolicyStore;
import iaik.xml.crypto.xades.SignatureProductionPlace;
import iaik.xml.crypto.xades.SignatureProductionPlaceV2;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.SignedAssertion;
import iaik.xml.crypto.xades.SignedDataObjectProperties;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.SignerRole;
import iaik.xml.crypto.xades.SignerRoleV2;
import iaik.xml.crypto.xades.SigningCertificate;
import iaik.xml.crypto.xades.SigningCertificateV2;
import iaik.xml.crypto.xades.SigningTime;
import iaik.xml.crypto.xades.TimeStampValidationData;
import iaik.xml.crypto.xades.UnsignedDataObjectProperties;
import iaik.xml.crypto.xades.UnsignedDataObjectProperty;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.X509AttributeCertificate;
import iaik.xml.crypto.xades.impl.dom.properties.AllDataObjectsTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.ArchiveTimeStamp132Impl;
import iaik.xml.crypto.xades.impl.dom.properties.ArchiveTimeStamp141Impl;
import iaik.xml.crypto.xades.impl.dom.properties.AttrAuthoritiesCertValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeCertificateRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeCertificateRefsV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeRevocationRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeRevocationValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CRLIdentifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CRLRefImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CertIDImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CertIDV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.CertificateValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CertifiedRoleImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CertifiedRoleV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.ClaimedRoleImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CommitmentTypeIndicationImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CommitmentTypeQualifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteCertificateRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteCertificateRefsV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteRevocationRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CounterSignatureImpl;
import iaik.xml.crypto.xades.impl.dom.properties.DataObjectFormatImpl;
import iaik.xml.crypto.xades.impl.dom.properties.DigestAlgAndValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedCRLValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedOCSPValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedX509CertificateImpl;
import iaik.xml.crypto.xades.impl.dom.properties.IncludeImpl;
import iaik.xml.crypto.xades.impl.dom.properties.IndividualDataObjectsTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.IssuerSerialImpl;
import iaik.xml.crypto.xades.impl.dom.properties.IssuerSerialV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.NoticeRefImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OCSPIdentifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OCSPRefImpl;
import iaik.xml.crypto.xades.impl.dom.properties.ObjectIdentifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OtherAttributeCertificateImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OtherCertificateImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OtherRefImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OtherValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.QualifyingPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.QualifyingPropertiesReferenceImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RecomputedDigestValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RefsOnlyTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RefsOnlyTimeStampV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.RenewedDigestsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RevocationValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SPDocSpecificationImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SPURIImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SPUserNoticeImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigAndRefsTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigAndRefsTimeStampV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.SigPolicyHashImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigPolicyQualifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignaturePolicyIdImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignaturePolicyIdentifierImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignaturePolicyStoreImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignatureProductionPlaceImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignatureProductionPlaceV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.SignatureTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignedAssertionImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignedDataObjectPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignedPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignedSignaturePropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignerRoleImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignerRoleV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.SigningCertificateImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigningCertificateV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.SigningTimeImpl;
import iaik.xml.crypto.xades.impl.dom.properties.TimeStampValidationDataImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedDataObjectPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedDataObjectPropertyImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedSignaturePropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.X509AttributeCertificateImpl;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.XMLSignature;

/**
 * <p> 
 * Title: QualifyingPropertiesFactory
 * </p>
 * <p> 
 * Description: Implementation of the abstract <code>QualifyingPropertiesFactory</code> 
 * class.
 * </p>
 */
public class QualifyingPropertiesFactory extends iaik.xml.crypto.xades.QualifyingPropertiesFactory {

  /**
   * This factory does not support any features.
   */
  public boolean isFeatureSupported(String feature) {
    // This factory does not implement any special features.
    // We consider all features as not supported.
    return false;
  }

  /**
   * Returns the <code>URIDereferencer</code> to be used with this factory.
   * We return the <code>URIDereferencer</code> returned by the <code>XSecProvider</code>.
   * @return a <code>URIDereferencer</code> instance to be used with this factory.
   */
  public URIDereferencer getURIDereferencer() {
    // The provider is cast to XSecProvider, so a factory whose provider is of another class throws
    // ClassCastException here. The dereferencer is fetched again on every call rather than stored.
    return ((XSecProvider)getProvider()).getURIDereferencer();
  }
  
  
  //=========================
  // Factory derived methods
  //=========================

  // SignedSignatureProperties
  // -------------------------

  public SigningTime newSigningTime() {
    // No date is handed to SigningTimeImpl here; the overload below takes the signing time
    // explicitly.
    return new SigningTimeImpl(); 
  }
  
  public SigningTime newSigningTime(Date date) {
    return new SigningTimeImpl(date);
  }

  
  /**
   * The list goes to SigningCertificateImpl uncast. Entries built by newCertID are CertIDImpl
   * objects.
   */
  public SigningCertificate newSigningCertificate(List certIDs) {
    return new SigningCertificateImpl(certIDs);
  }

  /**
   * The three CertID overloads differ in where the digest comes from. This one passes the
   * certificate itself with the method, the next passes a prebuilt IssuerSerial with a stream to
   * digest, and the third passes a finished digest value. In each, the DigestMethod is cast to
   * DigestMethodImpl, so a method object from another XML signature provider throws
   * ClassCastException.
   */
  public CertID newCertID(String uri, X509Certificate certificate, DigestMethod digestMethod) {
    return new CertIDImpl(uri, certificate, (DigestMethodImpl)digestMethod);
  }

  public CertID newCertID(String uri, IssuerSerial issuerSerial,
      DigestMethod digestMethod, InputStream digestInput) {
    // The IssuerSerial is cast to IssuerSerialImpl, so it has to come from newIssuerSerial or be
    // null. The stream is passed on unread.
    return new CertIDImpl(uri, (IssuerSerialImpl)issuerSerial, (DigestMethodImpl)digestMethod, digestInput);
  }

  public CertID newCertID(String uri, DigestMethod digestMethod, byte[] digestValue,
      IssuerSerial issuerSerial) {
    // The constructor takes the digest method and value before the issuer serial, the same order
    // as this overload's own parameters.
    return new CertIDImpl(uri, (DigestMethodImpl)digestMethod, digestValue, (IssuerSerialImpl)issuerSerial);
  }

  public IssuerSerial newIssuerSerial(String issuerName, BigInteger serialNumber) {
    // The issuer is given as a plain name string next to the serial number; no certificate is
    // parsed here.
    return new IssuerSerialImpl(issuerName, serialNumber);
  }

  public SigningCertificateV2 newSigningCertificateV2(List certIDs) {
    // This is the V2 counterpart of newSigningCertificate and pairs with CertIDV2 entries from the
    // newCertIDV2 overloads.
    return new SigningCertificateV2Impl(certIDs);
  }

  public CertIDV2 newCertIDV2(String uri, X509Certificate certificate,
      DigestMethod digestMethod, boolean addIssuerSerial) {
    // The addIssuerSerial flag is handed on as is, together with the certificate, to CertIDV2Impl.
    return new CertIDV2Impl(uri, certificate, (DigestMethodImpl)digestMethod, addIssuerSerial);
  }

  public CertIDV2 newCertIDV2(String uri, DigestMethod digestMethod, InputStream digestInput) {
    // This form has no issuer serial at all; only the method and a stream holding the data to
    // digest reach CertIDV2Impl.
    return new CertIDV2Impl(uri, (DigestMethodImpl)digestMethod, digestInput);
  }

  public CertIDV2 newCertIDV2(String uri, IssuerSerialV2 issuerSerial,
      DigestMethod digestMethod, InputStream digestInput) {
    // The IssuerSerialV2 is cast to IssuerSerialV2Impl, so a V1 IssuerSerial from newIssuerSerial
    // cannot be used here.
    return new CertIDV2Impl(uri, (IssuerSerialV2Impl)issuerSerial, (DigestMethodImpl)digestMethod, digestInput);
  }

  public CertIDV2 newCertIDV2(String uri, DigestMethod digestMethod, byte[] digestValue) {
    // A finished digest value with no issuer serial; this pairs with the stream form above when
    // the digest is already known.
    return new CertIDV2Impl(uri, (DigestMethodImpl)digestMethod, digestValue);
  }

  public CertIDV2 newCertIDV2(String uri, DigestMethod digestMethod, byte[] digestValue,
      IssuerSerialV2 issuerSerial) {
    // Digest value plus issuer serial. The cast restricts issuerSerial to IssuerSerialV2Impl
    // objects or null.
    return new CertIDV2Impl(uri, (DigestMethodImpl)digestMethod, digestValue, (IssuerSerialV2Impl)issuerSerial);
  }

  public IssuerSerialV2 newIssuerSerialV2(String issuerName, BigInteger serialNumber) {
    // Builds the V2 issuer serial from a name string and serial number, in the same way as
    // newIssuerSerial.
    return new IssuerSerialV2Impl(issuerName, serialNumber);
  }

  public IssuerSerialV2 newIssuerSerialV2(X509Certificate cert) {
    // The V2 issuer serial can also be built straight from a certificate, which newIssuerSerial
    // has no overload for.
    return new IssuerSerialV2Impl(cert);
  }


  // SignaturePolicyIdentifier
  // -------------------------

  public ObjectIdentifier newObjectIdentifier(String identifier, Identifier.Qualifier qualifier,
      String description, List documentationReferences) {
    // All four arguments reach ObjectIdentifierImpl in the order given. The result is what
    // newSignaturePolicyId, newDataObjectFormat and newCommitmentTypeIndication later cast back to
    // ObjectIdentifierImpl.
    return new ObjectIdentifierImpl(identifier, qualifier, description, documentationReferences);
  }

  public SPDocSpecification newSPDocSpecification(String identifier, Identifier.Qualifier qualifier,
      String description, List documentationReferences) {
    // Takes the same four arguments as newObjectIdentifier but builds SPDocSpecificationImpl, the
    // type newSignaturePolicyStore expects.
    return new SPDocSpecificationImpl(identifier, qualifier, description, documentationReferences);
  }

  public SignaturePolicyIdentifier newSignaturePolicyIdentifier() {
    // Passes null, so the identifier is created with no SignaturePolicyId; the overload below
    // supplies one.
    return new SignaturePolicyIdentifierImpl(null);
  }

  public SignaturePolicyIdentifier newSignaturePolicyIdentifier(
      SignaturePolicyId signaturePolicyId) {
    // The SignaturePolicyId goes in under its interface type, with no cast.
    return new SignaturePolicyIdentifierImpl(signaturePolicyId);
  }

  public SignaturePolicyId newSignaturePolicyId(ObjectIdentifier sigPolicyId, List transforms,
      DigestMethod digestMethod, Data digestInput, List qualifiers) {
    // Only sigPolicyId and digestMethod are cast. The transforms list, the Data to digest and the
    // qualifier list are passed uncast, so any check on their contents happens inside
    // SignaturePolicyIdImpl.
    return new SignaturePolicyIdImpl(
        (ObjectIdentifierImpl)sigPolicyId,
        transforms,
        (DigestMethodImpl)digestMethod,
        digestInput,
        qualifiers);
  }

  public SignaturePolicyId newSignaturePolicyId(ObjectIdentifier sigPolicyId,
      List transforms, DigestAlgAndValue sigPolicyHash, List sigPolicyQualifiers) {
    
    // The method and value are copied out of the caller's DigestAlgAndValue into a new
    // SigPolicyHashImpl, so any DigestAlgAndValue implementation works as long as its
    // getDigestMethod returns a DigestMethodImpl. A null sigPolicyHash throws NullPointerException
    // at the first getter call.
    SigPolicyHashImpl sigPolicyHashImpl = new SigPolicyHashImpl(
        (DigestMethodImpl)sigPolicyHash.getDigestMethod(),
        sigPolicyHash.getDigestValue());      
    
    // This constructor variant takes the ready hash object instead of a digest method and data to
    // digest.
    return new SignaturePolicyIdImpl(
        (ObjectIdentifierImpl)sigPolicyId,
        transforms,
        sigPolicyHashImpl,
        sigPolicyQualifiers);
  }

  public SigPolicyQualifier newSigPolicyQualifier(List qualifiers) {
    // The qualifier list is stored by SigPolicyQualifierImpl uncast; newSPURI and newSPUserNotice
    // build the qualifier kinds this factory offers.
    return new SigPolicyQualifierImpl(qualifiers);
  }

  public SPURI newSPURI(String uri) {
    // Wraps a single URI string as a policy qualifier.
    return new SPURIImpl(uri);
  }

  public SPUserNotice newSPUserNotice(String explicitText, NoticeRef noticeRef) {
    // The notice reference goes in under its interface type, so one from newNoticeRef or any other
    // NoticeRef works, and null passes as well.
    return new SPUserNoticeImpl(explicitText, noticeRef);
  }

  public NoticeRef newNoticeRef(String organization, List numbers) {
    // Organization name plus a list of notice numbers, both passed unchanged.
    return new NoticeRefImpl(organization, numbers);
  }

  public SignaturePolicyStore newSignaturePolicyStore(SPDocSpecification sPDocSpecification,
      String sigPolDocLocalURI) {
    // The three SignaturePolicyStore overloads differ only in how the policy document is given:
    // here as a local URI string, then as a byte array, then as a stream.
    return new SignaturePolicyStoreImpl(sPDocSpecification, sigPolDocLocalURI);
  }

  public SignaturePolicyStore newSignaturePolicyStore(SPDocSpecification sPDocSpecification,
      byte[] signaturePolicyDocument) {
    // The document bytes are passed to SignaturePolicyStoreImpl without any parsing here.
    return new SignaturePolicyStoreImpl(sPDocSpecification, signaturePolicyDocument);
  }

  public SignaturePolicyStore newSignaturePolicyStore(SPDocSpecification sPDocSpecification,
      InputStream signaturePolicyDocument) {
    // The stream is handed over unread; reading it is left to SignaturePolicyStoreImpl.
    return new SignaturePolicyStoreImpl(sPDocSpecification, signaturePolicyDocument);
  }


  // SignerRole
  // ----------

  
  public SignatureProductionPlace newSignatureProductionPlace(String city, String stateOrProvince,
      String postalCode, String countryName) {
    // All four address parts go to the constructor in the order given.
    return new SignatureProductionPlaceImpl(city, stateOrProvince, postalCode, countryName);
  }

  public SignatureProductionPlaceV2 newSignatureProductionPlaceV2(String city,
      String streetAddress, String stateOrProvince, String postalCode, String countryName) {
    // The V2 form inserts streetAddress as the second argument and otherwise keeps the V1 order.
    return new SignatureProductionPlaceV2Impl(city, streetAddress, stateOrProvince, postalCode, countryName);
  }

  public SignerRole newSignerRole(List claimedRoles, List certifiedRoles) {
    // Both role lists are passed uncast. Claimed roles come from newClaimedRole and certified
    // roles from newCertifiedRole.
    return new SignerRoleImpl(claimedRoles, certifiedRoles);
  }

  public ClaimedRole newClaimedRole(List content) {
    // The content list is stored by ClaimedRoleImpl without checks in this method.
    return new ClaimedRoleImpl(content);
  }

  /**
   * Unlike most methods here, this one decodes its input before wrapping it: the bytes must be a
   * DER-encoded attribute certificate.
   */
  public CertifiedRole newCertifiedRole(byte[] attributeCertificate, String id, String encoding) {
    AttributeCertificate attrCert;
    try {
      // A null or malformed array fails inside the AttributeCertificate constructor, before any
      // CertifiedRoleImpl is created.
      attrCert = new AttributeCertificate(attributeCertificate);
    }
    catch (CertificateException e) {
      // The checked CertificateException is turned into an unchecked IllegalArgumentException. The
      // message names the argument and ends with the parser's own message.
      throw new IllegalArgumentException(
          "Argument 'attributeCertificate' is not a valid DER encoded attribute certificate. " +
              e.getMessage());
    }
    // The parsed certificate, not the raw bytes, is wrapped. id and encoding pass through
    // unchanged.
    return new CertifiedRoleImpl(attrCert, id, encoding);
  }

  /**
   * Parses and maps errors exactly as newCertifiedRole does, but yields an
   * X509AttributeCertificateImpl, which the first newCertifiedRoleV2 overload accepts.
   */
  public X509AttributeCertificate newX509AttributeCertificate(byte[] attributeCertificate,
      String id, String encoding) {
    AttributeCertificate attrCert;
    try {
      attrCert = new AttributeCertificate(attributeCertificate);
    }
    catch (CertificateException e) {
      throw new IllegalArgumentException(
          "Argument 'attributeCertificate' is not a valid DER encoded attribute certificate. " +
              e.getMessage());
    }
    return new X509AttributeCertificateImpl(attrCert, id, encoding);
  }

  public OtherAttributeCertificate newOtherAttributeCertificate(List content) {
    // The content list is wrapped without inspection; this is the non-X.509 alternative for
    // newCertifiedRoleV2.
    return new OtherAttributeCertificateImpl(content);
  }

  public CertifiedRoleV2 newCertifiedRoleV2(X509AttributeCertificate x509AttributeCertificate) {
    // The two CertifiedRoleV2 overloads are chosen by the argument's static type. Neither casts,
    // so the value goes in under its interface type.
    return new CertifiedRoleV2Impl(x509AttributeCertificate);
  }

  public CertifiedRoleV2 newCertifiedRoleV2(OtherAttributeCertificate otherAttributeCertificate) {
    // Builds the role from a non-X.509 attribute certificate built by
    // newOtherAttributeCertificate.
    return new CertifiedRoleV2Impl(otherAttributeCertificate);
  }

  public SignedAssertion newSignedAssertion(List content) {
    // The content list passes to SignedAssertionImpl unchanged.
    return new SignedAssertionImpl(content);
  }

  public SignerRoleV2 newSignerRoleV2(List claimedRoles, List certifiedRoles,
      List signedAssertions) {
    // Adds a third list of signed assertions to the two role lists that SignerRole also takes.
    return new SignerRoleV2Impl(claimedRoles, certifiedRoles, signedAssertions);
  }

  
  
  // SignedDataObjectProperties
  // --------------------------

  public DataObjectFormat newDataObjectFormat(String objectReference, ObjectIdentifier objectIdentifier,
      String mimeType, String encoding, String description) {
    // The constructor takes the arguments in a different order from this method: description first
    // and objectReference last, with mimeType and encoding in the middle. For example,
    // newDataObjectFormat("#r1", oid, "text/xml", null, "doc") calls DataObjectFormatImpl("doc",
    // oid, "text/xml", null, "#r1"). Keep this mapping when editing either signature.
    return new DataObjectFormatImpl(
        description,
        (ObjectIdentifierImpl)objectIdentifier,
        mimeType,
        encoding,
        objectReference);
  }

  public CommitmentTypeIndication newCommitmentTypeIndication(ObjectIdentifier commitmentTypeId,
      List objectReferences, List commitmentTypeQualifiers) {
    // Only commitmentTypeId is cast (to ObjectIdentifierImpl). The object-reference and qualifier
    // lists are passed on uncast.
    return new CommitmentTypeIndicationImpl(
        (ObjectIdentifierImpl)commitmentTypeId,
        objectReferences,
        commitmentTypeQualifiers);
  }

  public CommitmentTypeQualifier newCommitmentTypeQualifer(List content) {
    // Wraps arbitrary qualifier content for use in newCommitmentTypeIndication.
    return new CommitmentTypeQualifierImpl(content);
  }

  public Include newInclude(String uri, boolean referencedData) {
    // The two Include overloads differ by the referencedData flag; the one-argument form below
    // leaves that setting to IncludeImpl.
    return new IncludeImpl(uri, referencedData);
  }

  public Include newInclude(String uri) {
    // Only the URI reaches IncludeImpl.
    return new IncludeImpl(uri);
  }

  public AllDataObjectsTimeStamp newAllDataObjectsTimeStamp(List includes,
      CanonicalizationMethod canonicalizationMethod, String id, String tokenId) {
    // The Include list is passed on as the first argument; the overload below passes null in its
    // place.
    return new AllDataObjectsTimeStampImpl(
        includes,
        (CanonicalizationMethodImpl)canonicalizationMethod,
        id,
        tokenId);
  }

  public AllDataObjectsTimeStamp newAllDataObjectsTimeStamp(
      CanonicalizationMethod canonicalizationMethod, String id, String tokenId) {
    // A null include list creates an all-data-objects time stamp with no Include entries.
    return new AllDataObjectsTimeStampImpl(
        null,
        (CanonicalizationMethodImpl)canonicalizationMethod,
        id,
        tokenId);
  }

  public IndividualDataObjectsTimeStamp newIndividualDataObjectsTimeStamp(List includes,
      CanonicalizationMethod canonicalizationMethod, String id, String tokenId) {
    // There is only the include-list form for individual data object time stamps here; no overload
    // passes null includes.
    return new IndividualDataObjectsTimeStampImpl(
        includes,
        (CanonicalizationMethodImpl)canonicalizationMethod,
        id,
        tokenId);
  }

  // UnsignedSignatureProperties
  // ---------------------------
  
  public CounterSignature newCounterSignature(XMLSignature counterSignature) {
    // The signature is cast to XMLSignatureImpl, so a signature built by another XML signature
    // provider throws ClassCastException.
    return new CounterSignatureImpl((XMLSignatureImpl)counterSignature);
  }

  public CounterSignature newCounterSignature(XMLSignature counterSignature,
      KeySelector keySelector) {
    // The KeySelector travels with the counter signature into CounterSignatureImpl.
    return new CounterSignatureImpl((XMLSignatureImpl)counterSignature, keySelector);
  }

  public SignatureTimeStamp newSignatureTimeStamp(List includes, 
      CanonicalizationMethod canonicalizationMethod, String id, String tokenId) {
    // Like the other time stamp factories, this one casts the canonicalization method to
    // CanonicalizationMethodImpl and passes includes, id and tokenId unchanged.
    return new SignatureTimeStampImpl(includes, (CanonicalizationMethodImpl)canonicalizationMethod, id, tokenId);
  }

  public SignatureTimeStamp newSignatureTimeStamp(CanonicalizationMethod canonicalizationMethod,
      String id, String tokenId) {
    // The no-includes variant passes null for the Include list.
    return new SignatureTimeStampImpl(null, (CanonicalizationMethodImpl)canonicalizationMethod, id, tokenId);
  }

  public CompleteCertificateRefs newCompleteCertificateRefs(List certRefs, String id) {
    // The V1 certificate references take an id; the V2 form below does not.
    return new CompleteCertificateRefsImpl(certRefs, id);
  }

  public CompleteCertificateRefsV2 newCompleteCertificateRefsV2(List certIDs) {
    // Only the CertID list is passed on; CompleteCertificateRefsV2Impl receives no id.
    return new CompleteCertificateRefsV2Impl(certIDs);
  }

  public CompleteRevocationRefs newCompleteRevocationRefs(List crlRefs, List ocspRefs,
      List otherRefs, String id) {
    // The CRL, OCSP and other reference lists plus the id are passed in the same order to the
    // constructor.
    return new CompleteRevocationRefsImpl(crlRefs, ocspRefs, otherRefs, id);
  }

  public CRLRef newCRLRef(X509CRL x509CRL, DigestMethod digestMethod, String uri) {
    // The three CRLRef overloads take, in turn, a full X509CRL with the method to digest it, a
    // ready identifier with its digest, or an identifier with a stream to digest.
    return new CRLRefImpl(x509CRL, (DigestMethodImpl)digestMethod, uri);
  }

  public CRLRef newCRLRef(CRLIdentifier crlIdentifier, DigestAlgAndValue digestAlgAndValue) {
    // Both arguments are cast, so the identifier has to come from newCRLIdentifier and the digest
    // from newDigestAlgAndValue.
    return new CRLRefImpl((CRLIdentifierImpl)crlIdentifier, (DigestAlgAndValueImpl)digestAlgAndValue);
  }

  public CRLRef newCRLRef(CRLIdentifier crlIdentifier, DigestMethod digestMethod,
      InputStream digestInputStream) {
    // The stream is passed on unread, together with the cast identifier and method.
    return new CRLRefImpl((CRLIdentifierImpl)crlIdentifier, (DigestMethodImpl)digestMethod, digestInputStream);
  }

  public CRLIdentifier newCRLIdentifier(String issuer, Date issuerTime, BigInteger number,
      String uri) {
    // Issuer name, issue time, CRL number and URI go through unchanged.
    return new CRLIdentifierImpl(issuer, issuerTime, number, uri);
  }

  public OCSPRef newOCSPRef(OCSPIdentifier ocspIdentifier, DigestAlgAndValue digestAlgAndValue) {
    // As in newCRLRef, both arguments must be this package's Impl objects or null.
    return new OCSPRefImpl((OCSPIdentifierImpl)ocspIdentifier, (DigestAlgAndValueImpl)digestAlgAndValue);
  }

  /**
   * Decodes the bytes into an OCSPResponse before building the reference; failures become
   * IllegalArgumentException.
   */
  public OCSPRef newOCSPRef(byte[] ocspResponse, DigestMethod digestMethod, String uri) {
    OCSPResponse ocspResp;
    try {
      // The OCSPResponse constructor can fail in two ways, and each is caught separately so the
      // message says which one occurred.
      ocspResp = new OCSPResponse(ocspResponse);
    }
    catch (UnknownResponseException e) {
      // An unsupported response type is reported with its own message prefix, separate from an
      // encoding error.
      throw new IllegalArgumentException(
          "Argument 'ocspResponse' is of an unsupported OCSPResponse type. " +
                e.getMessage());

    }
    catch (CodingException e) {
      // Malformed DER yields a different message, also ending with the underlying exception's
      // text.
      throw new IllegalArgumentException(
          "Argument 'ocspResponse' is not a valid DER encoded OCSPResponse. " +
              e.getMessage());
    }
    
    // The parsed response, not the byte array, reaches OCSPRefImpl.
    return new OCSPRefImpl(ocspResp, (DigestMethodImpl)digestMethod, uri);
  }

  public OCSPRef newOCSPRef(OCSPIdentifier ocspIdentifier, DigestMethod digestMethod,
      InputStream digestInputStream) {
    // The identifier is cast to OCSPIdentifierImpl and the stream is handed over unread.
    return new OCSPRefImpl((OCSPIdentifierImpl)ocspIdentifier, (DigestMethodImpl)digestMethod, digestInputStream);
  }

  public OCSPIdentifier newOCSPIdentifier(String responderId, Date producedAt, String uri) {
    // The responder is named by a string here; the overload below names it by a public key hash.
    return new OCSPIdentifierImpl(responderId, producedAt, uri);
  }

  public OCSPIdentifier newOCSPIdentifier(byte[] publicKeyHash, Date producedAt, String uri) {
    // Overload resolution between String and byte[] picks this form; a literal null for the first
    // argument would be ambiguous between the two at compile time.
    return new OCSPIdentifierImpl(publicKeyHash, producedAt, uri);
  }

  public OtherRef newOtherRef(List content) {
    // The content list is wrapped as is.
    return new OtherRefImpl(content);
  }

  public AttributeCertificateRefs newAttributeCertificateRefs(List certRefs, String id) {
    // Mirrors newCompleteCertificateRefs for attribute certificates.
    return new AttributeCertificateRefsImpl(certRefs, id);
  }

  public AttributeCertificateRefsV2 newAttributeCertificateRefsV2(List certIDs) {
    // As with CompleteCertificateRefsV2, the V2 form takes no id.
    return new AttributeCertificateRefsV2Impl(certIDs);
  }

  public AttributeRevocationRefs newAttributeRevocationRefs(List crlRefs, List ocspRefs,
      List otherRefs, String id) {
    // Same argument layout as newCompleteRevocationRefs.
    return new AttributeRevocationRefsImpl(crlRefs, ocspRefs, otherRefs, id);
  }

  public SigAndRefsTimeStamp newSigAndRefsTimeStamp(List includes, 
      CanonicalizationMethod canonicalizationMethod, String id, String tokenId) {
    // Passes the include list as given; the overload below passes null instead.
    return new SigAndRefsTimeStampImpl(includes, (CanonicalizationMethodImpl)canonicalizationMethod, id, tokenId);
  }

  public SigAndRefsTimeStamp newSigAndRefsTimeStamp(CanonicalizationMethod canonicalizationMethod,
      String id, String tokenId) {
    // Null includes, otherwise the same construction.
    return new SigAndRefsTimeStampImpl(null, (CanonicalizationMethodImpl)canonicalizationMethod, id, tokenId);
  }

  public SigAndRefsTimeStampV2 newSigAndRefsTimeStampV2(List includes,
      CanonicalizationMethod canonicalizationMethod, String id, String tokenId) {
    // The V2 form keeps the same parameters and builds the V2 Impl class.
    return new SigAndRefsTimeStampV2Impl(includes, (CanonicalizationMethodImpl)canonicalizationMethod, id, tokenId);
  }

  public SigAndRefsTimeStampV2 newSigAndRefsTimeStampV2(
      CanonicalizationMethod canonicalizationMethod, String id, String tokenId) {
    // Null includes for the V2 form.
    return new SigAndRefsTimeStampV2Impl(null, (CanonicalizationMethodImpl)canonicalizationMethod, id, tokenId);
  }

  public RefsOnlyTimeStamp newRefsOnlyTimeStamp(List includes,
      CanonicalizationMethod canonicalizationMethod, String id, String tokenId) {
    // Like the other time stamps, this one casts only the canonicalization method.
    return new RefsOnlyTimeStampImpl(includes, (CanonicalizationMethodImpl)canonicalizationMethod, id, tokenId);
  }

  public RefsOnlyTimeStamp newRefsOnlyTimeStamp(CanonicalizationMethod canonicalizationMethod,
      String id, String tokenId) {
    // The no-includes overload passes null for the Include list.
    return new RefsOnlyTimeStampImpl(null, (CanonicalizationMethodImpl)canonicalizationMethod, id, tokenId);
  }

  public RefsOnlyTimeStampV2 newRefsOnlyTimeStampV2(List includes,
      CanonicalizationMethod canonicalizationMethod, String id, String tokenId) {
    // V2 variant with an explicit include list.
    return new RefsOnlyTimeStampV2Impl(includes, (CanonicalizationMethodImpl)canonicalizationMethod, id, tokenId);
  }

  public RefsOnlyTimeStampV2 newRefsOnlyTimeStampV2(
      CanonicalizationMethod canonicalizationMethod, String id, String tokenId) {
    // V2 variant with null includes.
    return new RefsOnlyTimeStampV2Impl(null, (CanonicalizationMethodImpl)canonicalizationMethod, id, tokenId);
  }

  public CertificateValues newCertificateValues(List certificates, String id) {
    // The certificate list and id go to CertificateValuesImpl uncast.
    return new CertificateValuesImpl(certificates, id);
  }

  public AttrAuthoritiesCertValues newAttrAuthoritiesCertValues(List certificates, String id) {
    // Same layout as newCertificateValues, for attribute authority certificates.
    return new AttrAuthoritiesCertValuesImpl(certificates, id);
  }

  public EncapsulatedX509Certificate newEncapsulatedX509Certificate(X509Certificate x509Certificate,
      String id, String encoding) {
    // The X509Certificate is wrapped with its id and encoding, and nothing is decoded here.
    return new EncapsulatedX509CertificateImpl(x509Certificate, id, encoding);
  }

  public OtherCertificate newOtherCerificate(List content) {
    // Wraps the content list in OtherCertificateImpl.
    return new OtherCertificateImpl(content);
  }

  public RevocationValues newRevocationValues(List crlValues, List ocspValues,
      List otherValues, String id) {
    // The CRL, OCSP and other value lists keep their order in the constructor call.
    return new RevocationValuesImpl(crlValues, ocspValues, otherValues, id);
  }

  public AttributeRevocationValues newAttributeRevocationValues(List crlValues,
      List ocspValues, List otherValues, String id) {
    // Same layout as newRevocationValues, for attribute revocation data.
    return new AttributeRevocationValuesImpl(crlValues, ocspValues, otherValues, id);
  }

  public EncapsulatedCRLValue newEncapsulatedCRLValue(X509CRL x509crl, String id, String encoding) {
    // The CRL object is passed as is with id and encoding.
    return new EncapsulatedCRLValueImpl(x509crl, id, encoding);
  }

  /**
   * Decodes the response bytes exactly as newOCSPRef does, with the same two messages.
   */
  public EncapsulatedOCSPValue newEncapsulatedOCSPValue(byte[] ocspResponse, String id,
      String encoding) {
    OCSPResponse ocspResp;
    try {
      // Parsing happens first, so no EncapsulatedOCSPValueImpl is created for undecodable input.
      ocspResp = new OCSPResponse(ocspResponse);
    }
    catch (UnknownResponseException e) {
      // An unsupported response type is reported with its own message.
      throw new IllegalArgumentException(
          "Argument 'ocspResponse' is of an unsupported OCSPResponse type. " +
              e.getMessage());
      
    }
    catch (CodingException e) {
      // DER decoding errors get their own message, ending with the underlying exception's text.
      throw new IllegalArgumentException(
          "Argument 'ocspResponse' is not a valid DER encoded OCSPResponse. " +
              e.getMessage());
    }
    // Only the parsed response, id and encoding reach the Impl.
    return new EncapsulatedOCSPValueImpl(ocspResp, id, encoding);
  }

  public OtherValue newOtherValue(List content) {
    // Wraps arbitrary revocation content.
    return new OtherValueImpl(content);
  }

  public ArchiveTimeStamp newArchiveTimeStamp(List includes,
      CanonicalizationMethod canonicalizationMethod, String id, String tokenId) {
    // newArchiveTimeStamp builds ArchiveTimeStamp141Impl, while newArchiveTimeStamp132 builds
    // ArchiveTimeStamp132Impl. Both return ArchiveTimeStamp, so the method name alone selects the
    // variant.
    return new ArchiveTimeStamp141Impl(includes, (CanonicalizationMethodImpl)canonicalizationMethod, id, tokenId);
  }

  public ArchiveTimeStamp newArchiveTimeStamp(CanonicalizationMethod canonicalizationMethod,
      String id, String tokenId) {
    // Null includes with the ArchiveTimeStamp141Impl class.
    return new ArchiveTimeStamp141Impl(null, (CanonicalizationMethodImpl)canonicalizationMethod, id, tokenId);
  }


  public ArchiveTimeStamp newArchiveTimeStamp132(List includes,
      CanonicalizationMethod canonicalizationMethod, String id, String tokenId)
  {
    // Same arguments as newArchiveTimeStamp, but builds ArchiveTimeStamp132Impl.
    return new ArchiveTimeStamp132Impl(includes, (CanonicalizationMethodImpl)canonicalizationMethod, id, tokenId);
  }

  public ArchiveTimeStamp newArchiveTimeStamp132(CanonicalizationMethod canonicalizationMethod,
      String id, String tokenId) {
    // Null includes with the ArchiveTimeStamp132Impl class.
    return new ArchiveTimeStamp132Impl(null, (CanonicalizationMethodImpl)canonicalizationMethod, id, tokenId);
  }
  
  public DigestAlgAndValue newDigestAlgAndValue(DigestMethod digestMethod, byte[] digestValue) {
    // The method is cast to DigestMethodImpl and the value array is passed as given. The result is
    // what newCRLRef and newOCSPRef cast back to DigestAlgAndValueImpl.
    return new DigestAlgAndValueImpl((DigestMethodImpl)digestMethod, digestValue); 
  }

  public RecomputedDigestValue newRecomputedDigestValue(int order, byte[] digestValue) {
    // This is the only method in the factory that rejects null itself, with a named message,
    // before construction; order is not checked, so any int is accepted.
    if (digestValue == null) {
      throw new NullPointerException("Argument \"digestValue\" must not be null.");
    }
    // The constructor takes the value first and the order second, the reverse of this method:
    // newRecomputedDigestValue(2, d) calls RecomputedDigestValueImpl(d, 2).
    return new RecomputedDigestValueImpl(digestValue, order);
  }

  public RenewedDigests newRenewedDigests(DigestMethod digestMethod, String id) {
    // Without a list, RenewedDigestsImpl starts from the method and id alone; the next overload
    // also supplies recomputed values.
    return new RenewedDigestsImpl((DigestMethodImpl)digestMethod, id);
  }

  public RenewedDigests newRenewedDigests(DigestMethod digestMethod, List recomputedDigestValues, String id) {
    // The list is expected to hold values from newRecomputedDigestValue and is passed uncast.
    return new RenewedDigestsImpl((DigestMethodImpl)digestMethod, recomputedDigestValues, id);
  }

  public UnsignedDataObjectProperty newUnsignedDataObjectProperty(List content) {
    // Wraps the content list as a single unsigned data object property.
    return new UnsignedDataObjectPropertyImpl(content);
  }


  // QualifyingProperties
  // --------------------
  
  public QualifyingProperties newQualifyingProperties(SignedProperties signedProperties,
      UnsignedProperties unsignedProperties, String target, String id)
      throws NullPointerException {
    // Both property containers are cast to their Impl classes; a null unsignedProperties is
    // accepted by the cast, as the overload below shows by passing null explicitly.
    return new QualifyingPropertiesImpl(
        (SignedPropertiesImpl)signedProperties,
        (UnsignedPropertiesImpl)unsignedProperties,
        target,
        id);
  }

  public QualifyingProperties newQualifyingProperties(SignedProperties signedProperties,
      String target, String id) {
    // Signed-only qualifying properties: null takes the place of the unsigned part.
    return new QualifyingPropertiesImpl(
        (SignedPropertiesImpl)signedProperties,
        null,
        target,
        id);
  }

  public SignedProperties newSignedProperties(SignedSignatureProperties signedSignatureProperties,
      SignedDataObjectProperties signedDataObjectProperties, String id) {
    // Both children are cast, so they must come from newSignedSignatureProperties and
    // newSignedDataObjectProperties, or be null.
    return new SignedPropertiesImpl(
        (SignedSignaturePropertiesImpl)signedSignatureProperties,
        (SignedDataObjectPropertiesImpl)signedDataObjectProperties,
        id);
  }

  public UnsignedProperties newUnsignedProperties(
      UnsignedSignatureProperties unsignedSignatureProperties,
      UnsignedDataObjectProperties unsignedDataObjectProperties, String id) {
    // The unsigned children are cast in the same way as in newSignedProperties.
    return new UnsignedPropertiesImpl(
        (UnsignedSignaturePropertiesImpl)unsignedSignatureProperties,
        (UnsignedDataObjectPropertiesImpl)unsignedDataObjectProperties,
        id);
  }

  public SignedSignatureProperties newSignedSignatureProperties(SigningTime signingTime,
      SigningCertificate signingCertificate, SignaturePolicyIdentifier signaturePolicyIdentifier,
      SignatureProductionPlace signatureProductionPlace, SignerRole signerRole, String id) {
    // The V1 overload casts each child to its V1 Impl class. The static types of the call's
    // arguments decide whether this overload or the V2 one below is used.
    return new SignedSignaturePropertiesImpl(
        (SigningTimeImpl)signingTime,
        (SigningCertificateImpl)signingCertificate,
        (SignaturePolicyIdentifierImpl)signaturePolicyIdentifier,
        (SignatureProductionPlaceImpl)signatureProductionPlace,
        (SignerRoleImpl)signerRole,
        id);
  }

  public SignedSignatureProperties newSignedSignatureProperties(SigningTime signingTime,
      SigningCertificateV2 signingCertificate, SignaturePolicyIdentifier signaturePolicyIdentifier,
      SignatureProductionPlaceV2 signatureProductionPlace, SignerRoleV2 signerRole, String id) {
    // The V2 overload pairs SigningCertificateV2, SignatureProductionPlaceV2 and SignerRoleV2;
    // signing time and policy identifier use the same Impl classes as V1.
    return new SignedSignaturePropertiesImpl(
        (SigningTimeImpl)signingTime,
        (SigningCertificateV2Impl)signingCertificate,
        (SignaturePolicyIdentifierImpl)signaturePolicyIdentifier,
        (SignatureProductionPlaceV2Impl)signatureProductionPlace,
        (SignerRoleV2Impl)signerRole,
        id);
  }

  public SignedDataObjectProperties newSignedDataObjectProperties(List dataObjectFormats,
      List commitmentTypeIndications, List allDataObjectsTimeStamps,
      List individualDataObjectsTimeStamps, String id) {
    // The four lists and id go through uncast and in the same order.
    return new SignedDataObjectPropertiesImpl(
        dataObjectFormats,
        commitmentTypeIndications,
        allDataObjectsTimeStamps,
        individualDataObjectsTimeStamps,
        id);
  }

  public UnsignedSignatureProperties newUnsignedSignatureProperties(List counterSignatures,
      List signatureTimeStamps, CompleteCertificateRefs certificateRefs,
      CompleteRevocationRefs completeRevocationRefs,
      AttributeCertificateRefs attributeCertificateRefs,
      AttributeRevocationRefs attributeRevocationRefs, List refsTimeStamps,
      CertificateValues certificateValues, RevocationValues revocationValues,
      AttrAuthoritiesCertValues attrCertificateValues,
      AttributeRevocationValues attributeRevocationValues, List archiveTimeStamps, String id) {
    // The V1 form passes 13 arguments, casting each single-valued child to its V1 Impl class; the
    // list arguments are passed uncast.
    return new UnsignedSignaturePropertiesImpl(
        counterSignatures,
        signatureTimeStamps,
        (CompleteCertificateRefsImpl)certificateRefs,
        (CompleteRevocationRefsImpl)completeRevocationRefs,
        (AttributeCertificateRefsImpl)attributeCertificateRefs,
        (AttributeRevocationRefsImpl)attributeRevocationRefs,
        refsTimeStamps,
        (CertificateValuesImpl)certificateValues,
        (RevocationValuesImpl)revocationValues,
        (AttrAuthoritiesCertValuesImpl)attrCertificateValues,
        (AttributeRevocationValuesImpl)attributeRevocationValues,
        archiveTimeStamps,
        id);
  }

  public UnsignedSignatureProperties newUnsignedSignatureProperties(List counterSignatures,
      List signatureTimeStamps, CompleteCertificateRefsV2 certificateRefs,
      CompleteRevocationRefs completeRevocationRefs,
      AttributeCertificateRefsV2 attributeCertificateRefs,
      AttributeRevocationRefs attributeRevocationRefs, List refsTimeStamps,
      CertificateValues certificateValues, RevocationValues revocationValues,
      AttrAuthoritiesCertValues attrCertificateValues,
      AttributeRevocationValues attributeRevocationValues, List archiveTimeStamps,
      SignaturePolicyStore signaturePolicyStore, String id) {
    // The V2 form passes 14 arguments. signaturePolicyStore is the second-last parameter, but in
    // the constructor call it comes before archiveTimeStamps. Keep this order when either
    // signature changes.
    return new UnsignedSignaturePropertiesImpl(
        counterSignatures,
        signatureTimeStamps,
        (CompleteCertificateRefsV2Impl)certificateRefs,
        (CompleteRevocationRefsImpl)completeRevocationRefs,
        (AttributeCertificateRefsV2Impl)attributeCertificateRefs,
        (AttributeRevocationRefsImpl)attributeRevocationRefs,
        refsTimeStamps,
        (CertificateValuesImpl)certificateValues,
        (RevocationValuesImpl)revocationValues,
        (AttrAuthoritiesCertValuesImpl)attrCertificateValues,
        (AttributeRevocationValuesImpl)attributeRevocationValues,
        (SignaturePolicyStoreImpl)signaturePolicyStore,
        archiveTimeStamps,
        id);
  }

  public UnsignedSignatureProperties newUnsignedSignatureProperties(List counterSignatures,
      String id) {
    // Eleven nulls plus counterSignatures and id make thirteen arguments, the same count as the
    // V1 overload's call. Every optional element is left unset, so only the counter signatures and the
    // id reach the result. Adding or dropping a null changes which constructor the call binds to.
    return new UnsignedSignaturePropertiesImpl(
        counterSignatures,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        id);
  }

  public UnsignedDataObjectProperties newUnsignedDataObjectProperties(
      List unsignedDataObjectProperties, String id) {
    // The list of unsigned data object properties and the id go through unchanged.
    return new UnsignedDataObjectPropertiesImpl(unsignedDataObjectProperties, id);
  }

  public QualifyingPropertiesReference newQualifyingPropertiesReference(String uri,
      List transforms, String id) {
    // The transforms go through Utils.copyList with TransformImpl.class before reaching the
    // constructor, instead of being passed directly like the lists elsewhere in this class.
    return new QualifyingPropertiesReferenceImpl(uri, Utils.copyList(transforms, TransformImpl.class), id);
  }

  public TimeStampValidationData newTimeStampValidationData(List certificates, List crlValues,
      List ocspValues, List otherValues, String id, String uri) {
    // The last two parameters are id then uri, but the constructor takes uri then id:
    // newTimeStampValidationData(c, crl, ocsp, other, "ts1", "#x") calls
    // TimeStampValidationDataImpl(c, crl, ocsp, other, "#x", "ts1").
    return new TimeStampValidationDataImpl(certificates, crlValues, ocspValues, otherValues, uri, id);
  }

  public TimeStampValidationData newTimeStampValidationData(
      CertificateValues certificateValues,
      RevocationValues revocationValues, String id, String uri) {
    // Swaps id and uri in the same way as the list-based overload. Here the values containers are
    // passed under their interface types, without casts.
    return new TimeStampValidationDataImpl(certificateValues, revocationValues, uri, id);
  }
}
