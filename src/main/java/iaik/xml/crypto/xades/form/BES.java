/*
 * Validates a XAdES signature at the BES level and records each outcome as a VALID, INVALID,
 * INCOMPLETE or INFO sub-result on one shared result object, throwing only for errors it cannot
 * record. validate drives the run. It first runs XMLDSig core validation and indexes the
 * ds:KeyInfo certificates and CRLs. It then fixes the signing time and checks that SignedInfo
 * covers SignedProperties, or KeyInfo when no SigningCertificate is present. Next it matches
 * CertIDs to a signing certificate and path-validates that certificate. Last come
 * DataObjectFormat, CommitmentTypeIndication, SignerRole, the data object time stamps and counter
 * signatures. Later steps read fields set by earlier ones (key, KeyInfo index, signingTime_), so
 * the call order in validate matters, and nothing is reset between runs.
 */
package iaik.xml.crypto.xades.form;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.attr.AttributeCertificate;
import iaik.x509.extensions.CRLNumber;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.alg.transform.C14NTransformService;
import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.dsig.ReferenceImpl;
import iaik.xml.crypto.dsig.TransformImpl;
import iaik.xml.crypto.dsig.keyinfo.KeyInfoImpl;
import iaik.xml.crypto.pki.CertificatePathValidationResult;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.utils.KeySelectorImpl;
import iaik.xml.crypto.utils.MatchDistinguishedName;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.utils.X509KeySelectorResult;
import iaik.xml.crypto.xades.AllDataObjectsTimeStamp;
import iaik.xml.crypto.xades.CRLIdentifier;
import iaik.xml.crypto.xades.CRLRef;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.CertifiedRole;
import iaik.xml.crypto.xades.ClaimedRole;
import iaik.xml.crypto.xades.CommitmentTypeIndication;
import iaik.xml.crypto.xades.CounterSignature;
import iaik.xml.crypto.xades.DataObjectFormat;
import iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp;
import iaik.xml.crypto.xades.IssuerSerial;
import iaik.xml.crypto.xades.SignatureProductionPlace;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignerRole;
import iaik.xml.crypto.xades.SigningCertificate;
import iaik.xml.crypto.xades.SigningTime;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.impl.dom.properties.SignedPropertiesImpl;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import iaik.xml.crypto.xades.timestamp.impl.TSPTimeStampTokenImpl;
import iaik.xml.filter.impl.dsig.Traverser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.crypto.Data;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Protected hook methods (getNow, findCertificateBy, allowSkipKeyInfo, allowSkipSignedProperties,
 * retrieveTSACertificate and others) let subclasses widen lookups or loosen checks. Every finding
 * lands in besResult_.
 */
public class BES extends Form {

  /**
   * A TreeMap from time-stamp Date to an array of time stamps. Several stamps that carry the same
   * instant are kept side by side instead of overwriting each other. Keys iterate in ascending
   * time order, so the last key is the latest stamp time.
   */
  protected static class SortedDateToXAdESTimeStampMapWithOverflow extends TreeMap {

    private static final long serialVersionUID = -8891210913701231681L;

    public SortedDateToXAdESTimeStampMapWithOverflow() {
      super();
    }

    /**
     * Blocked so that every stored value stays an XAdESTimeStamp[]; the casts in putTS and getTS
     * depend on that.
     */
    public Object put(Object key, Object value) {
      throw new UnsupportedOperationException("use #putTS(Date key, Object value) instead");
    }

    /**
     * Blocked for the same reason as put; read through getTS, which returns the array or null.
     */
    public Object get(Object key) {
      throw new UnsupportedOperationException("use getTS(Date key) instead");
    }

    /**
     * Keys the stamp by the generation time carried in its own token.
     */
    public XAdESTimeStamp[] putTS(XAdESTimeStamp value) {
      return putTS(value.getTimeStampToken().getTime(), value);
    }

    /**
     * Appends to the array already stored under the key. Example: with [a] stored at time T,
     * putTS(T, b) stores [a, b] and returns the previous value [a]. For a new key it stores [b]
     * and returns null.
     */
    public XAdESTimeStamp[] putTS(Date key, XAdESTimeStamp value) {
      XAdESTimeStamp[] old = (XAdESTimeStamp[]) super.get(key);
      if (old != null) {
        XAdESTimeStamp[] tmp = new XAdESTimeStamp[old.length + 1];
        System.arraycopy(old, 0, tmp, 0, old.length);
        tmp[old.length] = value;
        return (XAdESTimeStamp[]) super.put(key, tmp);
      }
      else {
        return (XAdESTimeStamp[]) super.put(key, new XAdESTimeStamp[]{value});
      }
    }

    /**
     * Returns null when no stamp was stored for that exact instant.
     */
    public XAdESTimeStamp[] getTS(Date key) {
      return (XAdESTimeStamp[]) super.get(key);
    }

    /**
     * Like TreeMap.lastKey, this throws NoSuchElementException when the map is empty, so callers
     * check isEmpty first.
     */
    public Date lastKeyTS() {
      return (Date) super.lastKey();
    }

  }

  /**
   * The message constants below are used as sub-result texts; the checks attach them to VALID or
   * INVALID outcomes.
   */
  public static final String dsig_core_validation = "XMLDSig core validation successful, other XAdES and PKI checks follow";
  public static final String dsig_core_validation_failed = "XMLDSig core validation failed";
  public static final String dsSignedInfo_does_not_cover_xadesSignedProperties =
    "ds:SignedInfo does not cover xadesSignedProperties\n" +
    "In a XAdES-BES the signature value SHALL be computed in the usual way of XMLDSIG over the data object(s) to be signed and on the whole set of signed properties when present (SignedProperties element).";
  public static String dsSignedInfo_does_cover_xadesSignedProperties =
    "The XAdES-BES signature covers the whole set of signed properties (SignedProperties element).";

  public static final String neither_SigingCert_nor_secured_KeyInfo =
    "A XAdES-BES signature MUST, in consequence, contain at least one of the following elements: SigningCertificate, ds:KeyInfo/ds:X509Data/ds:X509Certificate containing the signing certificate";
  public static final String no_SigningCertificate =
    "If SigningCertificate element is not present in the signature, then the following restriction applies: ";
  public static final String no_dsKeyInfo_dsX509Data_dsX509Certificate =
    "the ds:KeyInfo element MUST include a ds:X509Data containing the signing certificate;";
  public static final String dsSignedInfo_does_not_cover_dsKeyInfo =
    "the ds:SignedInfo element MUST contain a ds:Reference element referencing ds:KeyInfo, so that the latter is included in the signature value computation. In this way, the signing certificate is secured by the signature.;";
  public static final String dsSignedInfo_does_cover_dsKeyInfo =
    "the ds:SignedInfo element contains a ds:Reference element referencing ds:KeyInfo, so that the latter is included in the signature value computation. In this way, the signing certificate is secured by the signature.";
  public static final String signingCertificate_not_valid = "SigningCertificate not valid";
  public static final String signing_cert_does_not_secure_key = "none of the SigningCertificate's entries secures the actual key used for verification.";
  public static final String DataObjectFormat_dsReference_does_not_refer_to_dsObject =
    "DataObjectFormat should refer to a ds:Reference that in turn refers to a ds:Object, the verifier should "
      + "check that attributes MimeType and Encoding are equal in both elements.";
  public static final String DataObjectFormat_dsReference_does_not_refer_to_anything =
    "DataObjectFormat referring to a ds:Reference that in turn refers nothing.";

  /**
   * Key selector used only by coreValidate's second selection. Of the candidate results it returns
   * the first X509KeySelectorResultImpl, so the caller gets a result carrying the KeyInfo
   * certificates and CRLs. If no candidate is of that type, it returns null.
   */
  public class BESKeySelectorImpl extends KeySelectorImpl {

    protected KeySelectorResult select(KeyInfoHints hints, KeySelectorResult[] results) {
      for (int i = 0; i < results.length; i++) {
        if (results[i] instanceof X509KeySelectorResultImpl) {
          return results[i];
        }
      }
      return null;
    }
  }

  protected List certValues_;
  protected List revocationValues_;
  protected List ocspValues_;
  protected List attrCerts_;
  protected List attrRevocation_;
  protected List attrOCSP_;
  /**
   * The one result object every check appends to. It is created in the constructor and returned by
   * validate and getResult.
   */
  private XAdESFormValidationResult besResult_;
  /**
   * Set by checkSigningTime. The time-stamp ordering checks, checkCertifiedRole and the
   * signing-time PKI check read it, so it must be set before they run.
   */
  protected Date signingTime_;
  /**
   * Taken once through getNow during field initialization, so all "current time" comparisons in a
   * validation use the same instant. Because this runs before any subclass constructor body, an
   * override of getNow cannot rely on subclass fields.
   */
  protected Date verificationTransactionTime_ = getNow();
  /**
   * The result the core validation's key selector returned. checkCertificate compares CertID
   * certificates against its key.
   */
  private KeySelectorResult keySelectorResultUsedForVerification_;
  /**
   * Starts as an empty result with a null key, so getCertificates and getCRLs calls work even when
   * coreValidate fails before replacing it.
   */
  protected X509KeySelectorResult dsKeyInfokeySelectorResult_ = new KeySelectorImpl.X509KeySelectorResultImpl(null, new ArrayList(), new ArrayList());
  /**
   * Maps "serial\issuer" strings built by getIssuerSerial to KeyInfo certificates. A second
   * certificate with the same key replaces the first.
   */
  protected SortedMap issuerSerialToKeyInfoCertificates_ = new TreeMap();
  /**
   * Maps "issuer\thisUpdate-millis\crlNumber" strings built by getCRLIdentifier to KeyInfo CRLs.
   */
  protected SortedMap crlIdToCrls_ = new TreeMap();
  /**
   * Key that core validation actually used. The no-SigningCertificate branch of validate compares
   * it with the KeyInfo key.
   */
  protected Key keyUsedForVerification_;
  /**
   * The certificate chosen as signing certificate, set from a CertID match or from a KeyInfo
   * certificate whose public key equals the verification key. It stays null when nothing matched.
   * Its first value is kept; later matches only add INVALID results.
   */
  protected Object signingCertificteUsedForVerification_;

  /**
   * Runs XMLDSig core validation, then selects again from ds:KeyInfo with BESKeySelectorImpl to
   * index its certificates and CRLs. That index lets CertIDs and CRLRefs be matched later. An
   * XMLSignatureException from either step is recorded as INCOMPLETE instead of being thrown. The
   * fields assigned after the failing call then stay null; dsKeyInfokeySelectorResult_ then holds
   * no key, certificates or CRLs, as it does when the KeyInfo has no X.509 data.
   */
  protected void coreValidate(XAdESSignature xadesSignature, XMLValidateContext validateContext) throws XMLSignatureException {
    // The core validation result is recorded only after the KeyInfo index is built. If indexing
    // throws, the outer catch records INCOMPLETE instead of VALID or INVALID.
    try {
      boolean coreValidation = xadesSignature.validate(validateContext);
      // Read after validate so the key and result are the ones the validate context's selector
      // actually chose.
      keyUsedForVerification_ = xadesSignature.getKeySelectorResult().getKey();
      keySelectorResultUsedForVerification_ = xadesSignature.getKeySelectorResult();
      if (keySelectorResultUsedForVerification_ instanceof X509KeySelectorResult) {
        ((X509KeySelectorResult) keySelectorResultUsedForVerification_).getCertificates();
        ((X509KeySelectorResult) keySelectorResultUsedForVerification_).getCRLs();
      }
      // Extend our KeySelectorImpl so as to ensure a X509Certificate is returned for further processing
      // We need X509KeySelectorResult in order to further check CertIDs
      try {
        // A second, separate selection over the same KeyInfo. It is needed because the context's
        // selector may return a result without the certificate and CRL lists. The cast accepts
        // null, which is handled below.
        dsKeyInfokeySelectorResult_ = (X509KeySelectorResult) new BESKeySelectorImpl().select(xadesSignature.getKeyInfo(),
          KeySelector.Purpose.VERIFY, xadesSignature.getSignedInfo().getSignatureMethod(), validateContext);
        if (dsKeyInfokeySelectorResult_ == null) {
          // The fallback carries the verification key itself. In validate this makes the key
          // comparison succeed with an empty certificate list, which leads to the "KeyInfo must
          // include the signing certificate" INVALID result.
          dsKeyInfokeySelectorResult_ = new KeySelectorImpl.X509KeySelectorResultImpl(keyUsedForVerification_, new ArrayList(), new ArrayList());
        }
        Iterator iter = dsKeyInfokeySelectorResult_.getCertificates().iterator();
        while (iter.hasNext()) {
          X509Certificate cert = (X509Certificate) iter.next();
          // Building the key can throw XMLSignatureException. That ends the whole method as
          // INCOMPLETE, and indexing stops partway.
          issuerSerialToKeyInfoCertificates_.put(getIssuerSerial(cert), cert);
        }
        Iterator iter1 = dsKeyInfokeySelectorResult_.getCRLs().iterator();
        while (iter1.hasNext()) {
          X509CRL crl = (X509CRL) iter1.next();
          crlIdToCrls_.put(getCRLIdentifier(crl), crl);
        }
      }
      catch (KeySelectorException e) {
        // Wrapped so the outer catch treats a selection failure like any other core validation
        // failure.
        throw new XMLSignatureException(e);
      }
      if (coreValidation) {
        besResult_.addSubResult("VALID", "CoreValidation", dsig_core_validation);
      }
      else {
        besResult_.addSubResult("INVALID", "CoreValidation", dsig_core_validation_failed);
      }
    }
    catch (XMLSignatureException e) {
      besResult_.addSubResult("INCOMPLETE", "CoreValidation", dsig_core_validation_failed + " cannot proceed checking");
    }
  }

  /**
   * @param cert
   * @return The key to find the cert again.
   * @throws XMLSignatureException
   *           if an exception occurs.
   */
  protected String getIssuerSerial(X509Certificate cert) throws XMLSignatureException {
    // Example: serial 4660 with issuer "CN=CA,C=AT" gives "4660\CN=CA,C=AT". The cast requires the
    // issuer DN to be this library's Name type; another certificate implementation raises
    // ClassCastException.
    try {
      return cert.getSerialNumber().toString() + "\\" + ((Name) cert.getIssuerDN()).getRFC2253String();
    }
    catch (RFC2253NameParserException e) {
      throw new XMLSignatureException("Could not generate a comparison Key", e);
    }
  }

  private String getIssuerSerial(IssuerSerial issuerSerial) {
    // Uses the issuer name text exactly as it appears in the CertID. A lookup hits only when it
    // equals the RFC 2253 form built from the certificate, character for character; otherwise
    // checkCertID falls back to URI or other lookups.
    return issuerSerial.getSerialNumber().toString() + "\\" + issuerSerial.getIssuerName();
  }

  protected X509Certificate getKeyInfoKeySelectorResultCertificateBy(CertID certId) {
    // Returns null when no KeyInfo certificate has the same serial-and-issuer string.
    return (X509Certificate) issuerSerialToKeyInfoCertificates_.get(getIssuerSerial(certId.getIssuerSerial()));
  }

  protected static BigInteger getCrlNumber(X509CRL crl) throws XMLSignatureException {
    // Stays null when the CRL carries no CRLNumber extension. The cast to the library's X509CRL
    // type is required to read the extension.
    BigInteger number = null;
    try {
      CRLNumber crlNumber = (CRLNumber) ((iaik.x509.X509CRL) crl).getExtension(CRLNumber.oid);
      if (crlNumber != null) {
        number = crlNumber.getCRLNumber();
      }
      return number;
    }
    catch (X509ExtensionInitException e) {
      throw new XMLSignatureException(e);
    }
  }

  protected String getCRLIdentifier(X509CRL crl) throws XMLSignatureException {
    try {
      // Example: issuer "CN=CA", thisUpdate at 1000 ms, CRL number 7 gives "CN=CA\1000\7". A
      // missing number is appended as the text "null".
      return new StringBuilder().append(((Name) crl.getIssuerDN()).getRFC2253String()).append("\\").append(
        crl.getThisUpdate().getTime()).append("\\").append(getCrlNumber(crl)).toString();
    }
    catch (RFC2253NameParserException e) {
      throw new XMLSignatureException("Could not generate a comparison Key", e);
    }
  }

  protected String getCRLIdentifier(CRLIdentifier crlId) {
    // Must produce the same format as the X509CRL variant to hit crlIdToCrls_. A CRLIdentifier
    // without a number also yields "null" there, so it matches a CRL without a CRLNumber
    // extension.
    return new StringBuilder().append(crlId.getIssuer()).append("\\").append(crlId.getIssuerTime().getTime()).append("\\").append(
      crlId.getNumber()).toString();
  }

  protected X509CRL getKeyInfoKeySelectorResultCrlBy(CRLRef crlRef) {
    // Returns null when no indexed CRL has the same identifier string.
    return (X509CRL) crlIdToCrls_.get(getCRLIdentifier(crlRef.getCRLIdentifier()));
  }

  /**
   * Certificates collected by findAdditionalCertsPeerToExternalSigningCertificate while walking
   * issuer files. They are passed ahead of the KeyInfo certificates to path validation.
   */
  protected List signingCertifictesUsedForVerification_ = new ArrayList();

  /**
   * Hook passed through as the useSupplementalDataOnly flag of the certificate path validator. It
   * returns false here.
   */
  protected boolean getUseSupplementalDataOnly() {
    return false;
  }

  /**
   * Certificates gathered from issuer files come first, then the KeyInfo certificates. Duplicates
   * are not removed. The KeyInfo certificates are those coreValidate selected.
   */
  protected X509Certificate[] getSigningCertificteSupplementalCertificates() {
    // An empty list here yields a zero-length array, not null, so the path validator always gets
    // an array.
    List signingCertificteSupplementalCertificates = new ArrayList();
    signingCertificteSupplementalCertificates.addAll(signingCertifictesUsedForVerification_);
    signingCertificteSupplementalCertificates.addAll(dsKeyInfokeySelectorResult_.getCertificates());
    return (X509Certificate[]) signingCertificteSupplementalCertificates
      .toArray(new X509Certificate[signingCertificteSupplementalCertificates.size()]);
  }

  protected X509CRL[] getSigningCertificteSupplementalCrls() {
    // Only the CRLs indexed from ds:KeyInfo; an empty list gives a zero-length array.
    List crls = dsKeyInfokeySelectorResult_.getCRLs();
    return (X509CRL[]) crls.toArray(new X509CRL[crls.size()]);
  }

  protected OCSPResponse[] getSigningCertificteSupplementalOcsps() {
    // Hook returning no OCSP responses here; subclasses can supply their own.
    return new OCSPResponse[0];
  }

  public Object[] getSigningCertificteSupplementalOthers() {
    // Hook returning no other revocation data here.
    return new Object[0];
  }

  /**
   * Records the path validation result per checking instant. A later check at the same Date
   * replaces the earlier entry, and failed validations are not stored.
   */
  protected Map checkingTimeToPkiResult_ = new HashMap();
  protected SortedDateToXAdESTimeStampMapWithOverflow allDataObjectsTime_ = new SortedDateToXAdESTimeStampMapWithOverflow();
  protected SortedDateToXAdESTimeStampMapWithOverflow individualDataObjectsTime_ = new SortedDateToXAdESTimeStampMapWithOverflow();
  /**
   * These two maps are left null here; getLatestDataObjectTime reads only the two maps above.
   */
  protected SortedDateToXAdESTimeStampMapWithOverflow signatureTimeStampTime_ = null;
  protected SortedDateToXAdESTimeStampMapWithOverflow archiveTimeStampTime_ = null;
  protected XAdESCertificatePathValidator certificatePathValidator_;

  protected Date getLatestDataObjectTime() {
    // Returns the later of the two latest data object time stamp times. Example: latest individual
    // stamp at 10:00 and latest all-objects stamp at 10:05 give 10:05. Returns null when both maps
    // are empty.
    Date latestDataObjectTime = null;
    if (!individualDataObjectsTime_.isEmpty()) {
      latestDataObjectTime = (Date) individualDataObjectsTime_.lastKey();
    }
    if (!allDataObjectsTime_.isEmpty()) {
      Date latestAllDataObjectsTime = (Date) allDataObjectsTime_.lastKey();
      if (latestDataObjectTime == null || latestAllDataObjectsTime.after(latestDataObjectTime)) {
        latestDataObjectTime = latestAllDataObjectsTime;
      }
    }
    return latestDataObjectTime;
  }

  /**
   * Creates a new XAdES-BES-Form to validate a XAdES signature.
   *
   * @param certificatePathValidator
   *          A certificate path validator to validate the certificates in the XAdES signature; may be <code>null</code>, in which case no
   *          certificate path validation is performed.
   */
  public BES(XAdESCertificatePathValidator certificatePathValidator) {
    // The result object is named "BES"; every sub-result of this instance is attached to it.
    besResult_ = new XAdESFormValidationResult("BES");
    // May be null; certificatePKIvalidation then returns without recording any PKI result.
    certificatePathValidator_ = certificatePathValidator;
  }

  /**
   * Return the result object.
   *
   * @return the result object.
   */
  public XAdESFormValidationResult getResult() {
    // The same object validate returns. It keeps accumulating if validate runs again on this
    // instance.
    return besResult_;
  }

  /**
   * Validates the xadesSignature.
   *
   * @param xadesSignature
   *          The XAdES signature to validate; must not be <code>null</code>
   *
   * @param validateContext
   *          The {@link XMLValidateContext}.
   *
   * @throws XMLSignatureException
   *           on exceptional error.
   * @throws URIReferenceException
   *           if a URI reference cannot be dereferenced.
   * @throws TransformException
   *           if a transform fails.
   * @return The result.
   */
  public XAdESFormValidationResult validate(XAdESSignature xadesSignature, XMLValidateContext validateContext)
    throws XMLSignatureException, URIReferenceException, TransformException {

    // Explicit check, so a null signature fails before coreValidate touches the validate context.
    if (xadesSignature == null) {
      throw new NullPointerException("XAdES-Signature is null");
    }

    // Must run first: it sets keyUsedForVerification_, keySelectorResultUsedForVerification_ and
    // the KeyInfo index that the SigningCertificate checks below read.
    coreValidate(xadesSignature, validateContext);

    SignedProperties signedProperties = null;
    try {
      // A missing QualifyingProperties shows up as a NullPointerException. It ends validation with
      // INCOMPLETE, and none of the later checks run.
      signedProperties = xadesSignature.getQualifyingProperties().getSignedProperties();
    }
    catch (NullPointerException e) {
      besResult_.addSubResult("INCOMPLETE", "SignedProperties", "No signed properties present in the signature!");
      return besResult_;
    }
    SigningTime signingTime = null;
    try {
      // A missing SignedSignatureProperties or SigningTime leaves signingTime null;
      // checkSigningTime then assumes the verification time.
      signingTime = signedProperties.getSignedSignatureProperties().getSigningTime();
    }
    catch (NullPointerException e) {
    }
    // Must precede the time-stamp and certified-role checks, which compare against signingTime_.
    checkSigningTime(signingTime);
    ArrayList references = new ArrayList();
    // A working copy, so the coverage checks can remove the references they claim through the list
    // iterator without changing SignedInfo's own list.
    references.addAll(xadesSignature.getSignedInfo().getReferences());

    SigningCertificate signingCertificate = null;
    if (signedProperties != null) {
      // Removes the reference that covers SignedProperties from the copy. The later KeyInfo search
      // therefore only considers references not already claimed.
      isQualifyingPropertiesSignedPropertiesReferenced(references.listIterator(), signedProperties, validateContext);
      try {
        signingCertificate = signedProperties.getSignedSignatureProperties().getSigningCertificate();
      }
      catch (NullPointerException e) {
      }
    }

    if (signingCertificate != null) {
      // With a SigningCertificate present, the signing certificate comes from CertID matching, and
      // KeyInfo coverage is not checked.
      checkSigningCertificates(signingCertificate.getCertIDs(), validateContext);
    }
    else if (signingCertificate == null) {
      // KeyInfo certificates are used only when core validation used the same key the BES selector
      // found in KeyInfo (Key.equals).
      if (keyUsedForVerification_ != null && keyUsedForVerification_.equals(dsKeyInfokeySelectorResult_.getKey())) {
        List dsKeyInfoCertList = dsKeyInfokeySelectorResult_.getCertificates();

        Iterator iter = dsKeyInfoCertList.iterator();
        while (iter.hasNext()) {
          X509Certificate cert = (X509Certificate) iter.next();
          // The first KeyInfo certificate holding the verification key becomes the signing
          // certificate; any further one adds an INVALID result.
          if (cert.getPublicKey().equals(keyUsedForVerification_)) {
            if (signingCertificteUsedForVerification_ == null) {
              signingCertificteUsedForVerification_ = cert;
            }
            else {
              besResult_.addSubResult("INVALID", "SigningCertificate",
                                      no_SigningCertificate);
            }
          }
        }
        if (signingCertificteUsedForVerification_ == null) {
          besResult_.addSubResult("INVALID", "CoreValidation", no_SigningCertificate
                                                                  + "\n" + no_dsKeyInfo_dsX509Data_dsX509Certificate);
        }
        else {
          besResult_.addSubResult("VALID", "CoreValidation",
                                  "the ds:KeyInfo element includes a ds:X509Data containing the signing certificate");
        }
      }
      else {
        // Core validation used a key other than the KeyInfo one, for example from a custom
        // selector, so the KeyInfo certificates cannot be tied to the signature.
        besResult_.addSubResult("INVALID", "SigningCertificate", no_SigningCertificate
                                                                    + "\n"
                                                                    + no_dsKeyInfo_dsX509Data_dsX509Certificate
                                                                    + "\nThe key used for verification (" + keyUsedForVerification_ + ")"
                                                                    + "however does not match "
                                                                    + "the key that would have been selected from the KeyInfo ("
                                                                    + dsKeyInfokeySelectorResult_.getKey() + ")");
      }

      // Checked whether or not a KeyInfo certificate was found, because without SigningCertificate
      // the KeyInfo must be covered by a reference.
      isKeyInfoReferenced(references.listIterator(), xadesSignature.getKeyInfo(), validateContext);

    }

    // Path validation at the signing time. If no signing certificate was found, the end entity is
    // null; certificatePKIvalidation then catches its own type error and records INVALID, provided
    // a validator is set.
    certificatePKIvalidation(signingCertificteUsedForVerification_, getSigningCertificteSupplementalCertificates(), getSigningCertificteSupplementalCrls(),
      getSigningCertificteSupplementalOcsps(), getSigningCertificteSupplementalOthers(), getUseSupplementalDataOnly(), null);

    DataObjectFormat[] dataObjectFormats = null;
    try {
      // A missing SignedDataObjectProperties leaves the array null, and checkDataObjectFormats
      // then returns at once. The same pattern repeats for the properties below.
      List dataObjectFormatsList = signedProperties.getSignedDataObjectProperties().getDataObjectFormats();
      dataObjectFormats = new DataObjectFormat[dataObjectFormatsList.size()];
      dataObjectFormatsList.toArray(dataObjectFormats);
    }
    catch (NullPointerException e) {
    }
    // Receives SignedInfo's full reference list, not the copy trimmed by the coverage checks.
    checkDataObjectFormats(dataObjectFormats, xadesSignature.getSignedInfo().getReferences(), validateContext);

    CommitmentTypeIndication[] commitmentTypeIndications = null;
    try {
      List commitmentTypeIndicationsList = signedProperties.getSignedDataObjectProperties().getCommitmentTypeIndications();
      commitmentTypeIndications = new CommitmentTypeIndication[commitmentTypeIndicationsList.size()];
      commitmentTypeIndicationsList.toArray(commitmentTypeIndications);
    }
    catch (NullPointerException e) {
    }
    checkCommitmentTypeIndications(commitmentTypeIndications, xadesSignature.getSignedInfo().getReferences(), validateContext);
    SignerRole signerRole = null;
    try {
      signerRole = signedProperties.getSignedSignatureProperties().getSignerRole();
    }
    catch (NullPointerException e) {
    }
    checkSignerRole(signerRole);
    SignatureProductionPlace signatureProductionPlace = null;
    try {
      signatureProductionPlace = signedProperties.getSignedSignatureProperties().getSignatureProductionPlace();
    }
    catch (NullPointerException e) {
    }
    checkSignatureProductionPlace(signatureProductionPlace);

    IndividualDataObjectsTimeStamp[] individualDataObjectsTimeStamps = null;
    try {
      List individualDataObjectsTimeStampsList = signedProperties.getSignedDataObjectProperties().getIndividualDataObjectsTimeStamps();
      individualDataObjectsTimeStamps = new IndividualDataObjectsTimeStamp[individualDataObjectsTimeStampsList.size()];
      individualDataObjectsTimeStampsList.toArray(individualDataObjectsTimeStamps);
    }
    catch (NullPointerException e) {
    }
    checkIndividualDataObjectsTimeStamps(individualDataObjectsTimeStamps, validateContext);

    AllDataObjectsTimeStamp[] allDataObjectsTimeStamps = null;
    try {
      List allDataObjectsTimeStampsList = signedProperties.getSignedDataObjectProperties().getAllDataObjectsTimeStamps();
      allDataObjectsTimeStamps = new AllDataObjectsTimeStamp[allDataObjectsTimeStampsList.size()];
      allDataObjectsTimeStampsList.toArray(allDataObjectsTimeStamps);
    }
    catch (NullPointerException e) {
    }
    checkAllDataObjectsTimeStamps(allDataObjectsTimeStamps, validateContext);

    UnsignedProperties unsignedProperties = null;
    try {
      // Unsigned properties are optional. A null here makes the counter-signature lookup below
      // throw a NullPointerException, which is caught, so no counter signature is checked.
      unsignedProperties = xadesSignature.getQualifyingProperties().getUnsignedProperties();
    }
    catch (NullPointerException e) {
    }
    CounterSignature[] counterSignatures = null;
    try {
      List counterSignaturesList = unsignedProperties.getUnsignedSignatureProperties().getCounterSignatures();
      counterSignatures = new CounterSignature[counterSignaturesList.size()];
      counterSignaturesList.toArray(counterSignatures);
    }
    catch (NullPointerException e) {
    }
    checkCounterSignatures(counterSignatures, validateContext);

    return besResult_;
  }

  /**
   * To be overridden when external checks has found that this signature is incomplete.
   *
   * @param validationIndicator
   */
  public void addExternalIncompleteReason(String validationIndicator) {
  }

  protected void checkAllDataObjectsTimeStamps(AllDataObjectsTimeStamp[] allDataObjectsTimeStamps, XMLValidateContext validateContext) throws XMLSignatureException {
    // Returns at once for null or empty input, recording nothing.
    if (allDataObjectsTimeStamps == null || allDataObjectsTimeStamps.length == 0) {
      return;
    }
    for (int i = 0; i < allDataObjectsTimeStamps.length; i++) {
      AllDataObjectsTimeStamp allDataObjectsTimeStamp = allDataObjectsTimeStamps[i];
      checkAllDataObjectsTimeStamp(allDataObjectsTimeStamp, validateContext);
    }
  }

  protected void checkAllDataObjectsTimeStamp(AllDataObjectsTimeStamp allDataObjectsTimeStamp, XMLValidateContext validateContext)
    throws XMLSignatureException {
    // Token validation and PKI validation are recorded separately; an invalid stamp still goes
    // through the time checks below and is still stored.
    boolean valid = allDataObjectsTimeStamp.validate(validateContext);
    if (valid) {
      besResult_.addSubResult("VALID", "AllDataObjectsTimeStamp", "AllDataObjectsTimeStamp successfully validated");
    }
    else {
      besResult_.addSubResult("INVALID", "AllDataObjectsTimeStamp", "allDataObjectsTimeStamp validation failed");
    }
    timeStampTokenPKIvalidation(allDataObjectsTimeStamp);
    TimeStampToken timeStampToken = allDataObjectsTimeStamp.getTimeStampToken();
    Date allDataObjectsTime = timeStampToken.getTime();
    // Both checks can fire for the same stamp. Each uses Date.after, so a stamp exactly equal to
    // the compared time passes.
    Date currentTime = assumedCurrentTime();
    if (allDataObjectsTime.after(currentTime)) {
      besResult_.addSubResult("INVALID", "AllDataObjectsTimeStamp", allDataObjectsTimeStamp + "\n"
                                                                       + "AllDataObjectsTime (" + allDataObjectsTime + "; ms " + allDataObjectsTime.getTime() + ") must be previous to the "
                                                                       + "time when the verification is being made (" + currentTime + "; ms " + currentTime.getTime() + ")");
    }
    // Requires signingTime_ to be set already; Date.after(null) would throw NullPointerException.
    if (allDataObjectsTime.after(signingTime_)) {
      besResult_.addSubResult("INVALID", "AllDataObjectsTimeStamp", "AllDataObjectsTime (" + allDataObjectsTime + "; ms "
                                                                       + allDataObjectsTime.getTime() + ") must be previous to the" + "SigningTime (" + signingTime_ + "; ms " + signingTime_.getTime()
                                                                       + ")");
    }
    // Stored even when a check above failed, so getLatestDataObjectTime also sees invalid stamps.
    allDataObjectsTime_.putTS(allDataObjectsTime, allDataObjectsTimeStamp);
  }

  protected void checkCounterSignatures(CounterSignature[] counterSignatures, XMLValidateContext validateContext) throws XMLSignatureException {
    // Returns at once for null or empty input.
    if (counterSignatures == null || counterSignatures.length == 0) {
      return;
    }
    for (int i = 0; i < counterSignatures.length; i++) {
      CounterSignature counterSignature = counterSignatures[i];
      checkCounterSignature(counterSignature, validateContext);
    }
  }

  protected void checkCounterSignature(CounterSignature counterSignature, XMLValidateContext validateContext) throws XMLSignatureException {
    XMLSignature signature = counterSignature.getSignature();
    // Validated with the same context as the parent signature, so its key selector and
    // dereferencer also serve the counter signature.
    boolean valid = signature.validate(validateContext);
    if (!valid) {
      // reason for invalid CounterSignature
      StringBuffer error = new StringBuffer();

      // Try to figure out where the core validation failed
      // first check the signature itself:
      error.append("Signature failed core validation\n");
      // On failure, the signature value and each reference are validated again to build a
      // per-reference status report, including the digest input of failing references.
      boolean sv = signature.getSignatureValue().validate(validateContext);
      error.append("signature validation status: " + sv + "\n");

      // check the validation status of each Reference
      Iterator i = signature.getSignedInfo().getReferences().iterator();
      for (int j = 0; i.hasNext(); j++) {
        Reference ref = (Reference) i.next();
        boolean refValid = ref.validate(validateContext);
        error.append("ref[" + j + "] validity status: " + refValid + "\n");
        if (!refValid) {
          error.append("digest input:\n");
          InputStream digestInput = ref.getDigestInputStream();
          byte[] buf = new byte[1024];
          try {
            int count;
            // The stream is null unless reference caching is enabled in the context.
            while (digestInput != null && (count = digestInput.read(buf)) != -1)
              error.append(new String(buf, 0, count));
          }
          catch (IOException e) {
            // A read error while collecting digest input aborts the whole validation instead of
            // being recorded.
            throw new XMLSignatureException("Error reporting digest input of invalid signature", e);
          }
          error.append("\n\n");
        }
      }

      // Only this fixed message is recorded for a failed counter signature.
      besResult_.addSubResult("INVALID", "CounterSignature", "Validation of counter signature failed!");
      return;
    }
    besResult_.addSubResult("VALID", "CounterSignature", counterSignature + " successfully validated");
  }

  protected void checkIndividualDataObjectsTimeStamps(IndividualDataObjectsTimeStamp[] individualDataObjectsTimeStamps,
                                                      XMLValidateContext validateContext) throws XMLSignatureException {
    // Returns at once for null or empty input.
    if (individualDataObjectsTimeStamps == null || individualDataObjectsTimeStamps.length == 0) {
      return;
    }
    for (int i = 0; i < individualDataObjectsTimeStamps.length; i++) {
      IndividualDataObjectsTimeStamp individualDataObjectsTimeStamp = individualDataObjectsTimeStamps[i];
      checkIndividualDataObjectsTimeStamp(individualDataObjectsTimeStamp, validateContext);
    }
  }

  protected void checkIndividualDataObjectsTimeStamp(IndividualDataObjectsTimeStamp individualDataObjectsTimeStamp,
                                                     XMLValidateContext validateContext) throws XMLSignatureException {
    // Follows the same pattern as checkAllDataObjectsTimeStamp: validity, PKI at the token time,
    // ordering against the verification time and signingTime_, then storage regardless of outcome.
    boolean valid = individualDataObjectsTimeStamp.validate(validateContext);
    if (valid) {
      besResult_.addSubResult("VALID", "IndividualDataObjectsTimeStamp", "individualDataObjectsTimeStamp successfully validated");
    }
    else {
      besResult_.addSubResult("INVALID", "IndividualDataObjectsTimeStamp", "individualDataObjectsTimeStamp validation failed");
    }
    timeStampTokenPKIvalidation(individualDataObjectsTimeStamp);
    TimeStampToken timeStampToken = individualDataObjectsTimeStamp.getTimeStampToken();
    Date individualDataObjectsTime = timeStampToken.getTime();
    Date currentTime = assumedCurrentTime();
    if (individualDataObjectsTime.after(currentTime)) {
      besResult_.addSubResult("INVALID", "IndividualDataObjectsTimeStamp", "IndividualDataObjectsTime ; ms "
                                                                              + individualDataObjectsTime.getTime() + ") must be previous to the "
                                                                              + "time when the verification is being made (" + currentTime + "; ms " + currentTime.getTime() + ")");
    }
    if (individualDataObjectsTime.after(signingTime_)) {
      besResult_.addSubResult("INVALID", "IndividualDataObjectsTimeStamp", "individualDataObjectsTime ; ms "
                                                                              + individualDataObjectsTime.getTime() + ") must be previous to the" + "SigningTime (" + signingTime_ + "; ms "
                                                                              + signingTime_.getTime() + ")");
    }
    // Stored even when invalid, so these times feed getLatestDataObjectTime.
    individualDataObjectsTime_.putTS(individualDataObjectsTime, individualDataObjectsTimeStamp);
  }

  /**
   * Hook; records nothing here.
   */
  protected void checkSignatureProductionPlace(SignatureProductionPlace signatureProductionPlace) {
  }

  protected void checkSignerRole(SignerRole signerRole) throws XMLSignatureException {
    if (signerRole == null) {
      return;
    }

    List certifiedRoles = signerRole.getCertifiedRoles();
    List claimedRoles = signerRole.getClaimedRoles();
    // Empty lists count as present and pass this check; only both being null is INVALID.
    if (certifiedRoles == null && claimedRoles == null) {
      besResult_.addSubResult("INVALID", "SignerRole", signerRole + " contains a sequence of roles that " + "the signer can play. At least one of the two elements "
                                                            + "ClaimedRoles or CertifiedRoles MUST be present.");
      return;
    }
    if (claimedRoles != null) {
      Iterator iter = claimedRoles.iterator();
      while (iter.hasNext()) {
        ClaimedRole claimedRole = (ClaimedRole) iter.next();
        checkClaimedRole(claimedRole);
      }
    }
    if (certifiedRoles != null) {
      Iterator iter = certifiedRoles.iterator();
      while (iter.hasNext()) {
        CertifiedRole certifiedRole = (CertifiedRole) iter.next();
        try {
          // Parses the encoded attribute certificate. A parse failure aborts validation with an
          // exception instead of a recorded result.
          AttributeCertificate attributeCertificate = new AttributeCertificate(certifiedRole.getAttributeCertificate());
          checkCertifiedRole(attributeCertificate);
        }
        catch (CertificateException e) {
          throw new XMLSignatureException("Could not process attribute Certificate", e);
        }
      }
    }
  }

  /**
   * Hook; records nothing here.
   */
  protected void checkClaimedRole(ClaimedRole claimedRole) {

  }

  protected void checkCertifiedRole(AttributeCertificate attributeCertificate) {
    try {
      // Validity is judged at signingTime_, not at the verification time. A not-yet-valid or
      // expired certificate adds INVALID, and a valid one adds nothing.
      attributeCertificate.checkValidity(signingTime_);
    }
    catch (CertificateNotYetValidException e) {
      besResult_.addSubResult("INVALID", "SignerRole", "The Attribute Certificate is not yet valid");
    }
    catch (CertificateExpiredException e) {
      besResult_.addSubResult("INVALID", "SignerRole", " The attributeCertificate is expired");
    }
  }

  protected void checkSigningCertificates(List certIDs, XMLValidateContext validateContext) throws XMLSignatureException {
    // Each CertID is checked in turn; checkCertificate sets signingCertificteUsedForVerification_
    // on the first one whose certificate holds the verification key.
    Iterator iter = certIDs.iterator();
    while (iter.hasNext()) {
      CertID certId = (CertID) iter.next();
      checkCertificate(certId, getKeyInfoKeySelectorResultCertificateBy(certId), validateContext);
    }
    // Reached with no CertID certificate matching the verification key, including when certIDs is
    // empty.
    if (signingCertificteUsedForVerification_ == null) {
      besResult_.addSubResult("INVALID", "SigningCertificate", signing_cert_does_not_secure_key);
    }
  }

  protected iaik.x509.X509CRL dereferenceUriFromCrl() {
    // Returns null here.
    return null;
  }

  protected iaik.x509.X509Certificate dereferenceUriFromCertID(CertID certId, XMLValidateContext validateContext)
    throws URIReferenceException, CertificateException, IOException, TransformException {
    iaik.x509.X509Certificate retVal = null;
    // Prefers the context's dereferencer so resolution follows the caller's configuration;
    // otherwise a default instance is used.
    URIDereferencer dereferencer = (validateContext.getURIDereferencer() != null) ? validateContext.getURIDereferencer()
      : new URIDereferencerImpl();
    final String b64_alg = "http://www.w3.org/2000/09/xmldsig#base64";
    Data data = null;
    // The cast requires the CertID implementation to also be a URIReference.
    data = dereferencer.dereference((URIReference) certId, validateContext);

    // A node-set result, for example a same-document element holding base64 text, goes through the
    // base64 transform to get octets. Octet results are parsed directly, and any other Data type
    // yields null.
    if (data instanceof NodeSetData) {
      Provider provider = null;
      try {
        // Looks up a delegation provider for the base64 transform first;
        // TransformService.getInstance without a provider is the fallback when that provider lacks
        // it or is absent.
        provider = XSecProvider.getDelegationProvider("TransformService." + b64_alg, null);
      }
      catch (NoSuchAlgorithmException e) {
        // Wraps the lookup failure so its cause is still reachable through getCause.
        throw new TransformException() {

          public Throwable getCause() {
            return e;
          }
        };
      }

      TransformService service;

      if (provider != null) {
        try {
          service = TransformService.getInstance(b64_alg, "DOM", provider);
        }
        catch (NoSuchAlgorithmException e0) {
          try {
            service = TransformService.getInstance(b64_alg, "DOM");
          }
          catch (NoSuchAlgorithmException e) {
            throw new TransformException("Delegation provider not registered, any more.", e);
          }
        }
      }
      else {
        try {
          service = TransformService.getInstance(b64_alg, "DOM");
        }
        catch (NoSuchAlgorithmException e) {
          throw new TransformException("Delegation provider not registered, any more.", e);
        }
      }

      // Transform is always base64
      data = service.transform(data, validateContext);
    }
    if (data instanceof OctetStreamData) {
      // Bytes that do not parse as a certificate raise CertificateException, which checkCertID
      // records as INFO.
      retVal = new iaik.x509.X509Certificate(((OctetStreamData) data).getOctetStream());
    }
    return retVal;
  }

  protected X509Certificate checkCertID(CertID certId, XMLValidateContext validateContext) throws XMLSignatureException {
    // Certificate sources in order: without a URI, the KeyInfo match, then findCertificateBy; with
    // a URI, the dereferenced certificate, then the KeyInfo match if dereferencing yielded
    // nothing.
    X509Certificate cert = null;
    X509Certificate keySelectorResultCert = getKeyInfoKeySelectorResultCertificateBy(certId);
    if (certId.getURI() == null) {
      if (keySelectorResultCert == null) {
        cert = findCertificateBy(certId, validateContext);
      }
      else {
        cert = keySelectorResultCert;
      }
    }
    else {
      try {
        // Each dereferencing failure adds INFO and leaves cert null, so the KeyInfo fallback below
        // can still supply a certificate.
        cert = dereferenceUriFromCertID(certId, validateContext);
      }
      catch (URIReferenceException e) {
        besResult_.addSubResult("INFO", "SigningCertificate", "Failed to dereference URI '" + certId.getURI());
      }
      catch (CertificateException e) {
        besResult_.addSubResult("INFO", "SigningCertificate", "Failed to dereference URI '" + certId.getURI() + "'. Problem with certificate");
      }
      catch (TransformException e) {
        besResult_.addSubResult("INFO", "SigningCertificate", "Failed to dereference URI '" + certId.getURI());
      }
      catch (IOException e) {
        besResult_.addSubResult("INFO", "SigningCertificate", "Failed to dereference URI '" + certId.getURI() + "'. Problem with certificate");
      }
      if (cert != null) {
        // When both exist and differ, the dereferenced certificate is still used for the checks
        // below, and the discrepancy is recorded as INVALID.
        if (keySelectorResultCert != null && !cert.equals(keySelectorResultCert)) {
          besResult_.addSubResult("INVALID", "SigningCertificate", "the digest does match the certificate dereferenced from " + certId.getURI()
                                                                      + " but has discrepancies with cert from the KeyInfo");
        }
      }
      else {
        if (keySelectorResultCert != null) {
          cert = keySelectorResultCert;
        }
      }
    }
    if (cert == null) {
      // No certificate means no digest check for this CertID, and checkCertificate cannot take it
      // as the signing certificate.
      besResult_.addSubResult("INFO", "SigningCertificate", "nwas not able to retrieve a cert from the KeySelectorResult (ds:KeyInfo) or "
                                                               + "via uri and now defaults to other lookup AIA etc ...");
      return null;
    }
    else {
      // Issuer names are compared as distinguished names, not as strings.
      if (!MatchDistinguishedName.equals(cert.getIssuerDN(), certId.getIssuerSerial().getIssuerName())) {
        besResult_.addSubResult("INVALID", "SigningCertificate", "Certificate IssuerDN " + cert.getIssuerDN().getName() + " != "
                                                                    + certId.getIssuerSerial().getIssuerName() + "\n" + certId + "\ndoes not match\n"
        );
      }
      BigInteger numberRef = certId.getIssuerSerial().getSerialNumber();
      BigInteger number = cert.getSerialNumber();
      // A CertID without a serial number skips this comparison.
      if (numberRef != null && !numberRef.equals((number))) {
        besResult_.addSubResult("INVALID", "SigningCertificate", "Cerificate serial number does not match\n" + number + " != " + numberRef + "\n"
                                                                    + certId + "\ndoes not match\n" + cert);
      }
      // The digest check decides VALID or INVALID for the CertID. The certificate is returned
      // either way, so a mismatch still lets it become the signing certificate.
      return validateCertAgainstCertID(cert, certId, validateContext);
    }
  }

  protected X509Certificate validateCertAgainstCertID(X509Certificate cert, CertID certId, XMLValidateContext validateContext)
    throws XMLSignatureException {
    try {
      // The certificate's encoding is wrapped as octet-stream data typed "application/pkix-cert"
      // so the CertID can digest it and compare with its stored digest value.
      boolean valid = certId.validate(validateContext, new OctetStreamData(new ByteArrayInputStream(cert.getEncoded()), validateContext
        .getBaseURI(), "application/pkix-cert"));
      if (valid) {
        besResult_.addSubResult("VALID", "SigningCertificate", "The certId successfully secures the certificate");
        return cert;
      }
      else {
        besResult_.addSubResult("INVALID", "SigningCertificate", "the digest does not match the certificate");
        return cert;
      }
    }
    catch (CertificateEncodingException e) {
      besResult_.addSubResult("INCOMPLETE", "SigningCertificate", "certId could not be checked");
      // Only an encoding failure returns null, which keeps the certificate out of signing
      // certificate selection.
      return null;
    }
  }

  protected void checkCertificate(CertID certId, X509Certificate dsKeyInfoCert, XMLValidateContext validateContext) throws XMLSignatureException {
    // Compares encoded public key bytes, so keys held by different Key implementations still match
    // when their encodings are equal.
    X509Certificate cert = checkCertID(certId, validateContext);
    // Without a verification result from core validation, no CertID can select the signing
    // certificate.
    if (cert != null && keySelectorResultUsedForVerification_ != null) {
      if (Arrays.equals(cert.getPublicKey().getEncoded(), keySelectorResultUsedForVerification_.getKey().getEncoded())) {
        if (signingCertificteUsedForVerification_ == null) {
          signingCertificteUsedForVerification_ = cert;
        }
        else {
          besResult_.addSubResult("INVALID", "SigningCertificate",
                                  "More than one certificate referred to by a CertIDmatch the key used for verification");
        }
      }
    }
  }

  private void findAdditionalCertsPeerToExternalSigningCertificate(String certFileName, X509Certificate chainCert)
    throws XMLSignatureException {
    // Walks up the issuer chain until a self-signed certificate, or stops earlier when the
    // issuer's file is missing. Each certificate loaded is appended to
    // signingCertifictesUsedForVerification_.
    while (chainCert.getIssuerDN() != null && !chainCert.getIssuerDN().equals(chainCert.getSubjectDN())) {
      File certFile = new File(certFileName);
      String chainCertDN = chainCert.getIssuerDN().getName();
      // Takes the text between "CN=" and the first comma. Example: "CN=V3TestCA,O=Org" yields
      // "V3TestCA", and the step below trims it to "TestCA". An issuer DN with no comma makes
      // substring throw StringIndexOutOfBoundsException.
      chainCertDN = chainCertDN.substring(chainCertDN.indexOf("CN=") + 3, chainCertDN.indexOf(','));
      if (chainCertDN.startsWith("V3")) {
        chainCertDN = chainCertDN.substring(2);
      }
      File chainCertFile = null;
      try {
        // The parent is made into a URL, so certFileName must be URL-shaped. Example:
        // "file:/certs/ee.crt" has parent "file:/certs", giving the file "/certs/TestCA.crt". A
        // plain path without a scheme raises MalformedURLException.
        chainCertFile = new File(new URL(certFile.getParent() + '/'
                                                                         + chainCertDN + ".crt").getFile());
      }
      catch (MalformedURLException e) {
        throw new XMLSignatureException("Problem with certificate" + chainCertFile, e);
      }
      if (!chainCertFile.exists()) {
        break;
      }
      try {
        chainCert = new iaik.x509.X509Certificate(new FileInputStream(chainCertFile));
      }
      catch (CertificateException e) {
        throw new XMLSignatureException("Problem with certificate" + chainCertFile, e);
      }
      catch (FileNotFoundException e) {
        throw new XMLSignatureException("Problem with certificate" + chainCertFile, e);
      }
      catch (IOException e) {
        throw new XMLSignatureException("Problem with certificate" + chainCertFile, e);
      }
      signingCertifictesUsedForVerification_.add(chainCert);
    }
  }

  /**
   * Hook to find a certificate that is neither in the ds:KeyInfo nor referenced by URI.
   *
   * @param certId
   * @param validateContext
   *
   * @return The certificate or <code>null</code> if it could not be found.
   *
   * @throws XMLSignatureException
   *           on exceptional error.
   */
  protected X509Certificate findCertificateBy(CertID certId, XMLValidateContext validateContext) throws XMLSignatureException {
    // Builds a filter for ".crt" and ".cer" names.
    new FilenameFilter() {
      public boolean accept(File dir, String name) {
        if (!name.endsWith(".crt") && !name.endsWith(".cer")) {
          return false;
        }
        return true;
      }
    };
    // Returns null here, so a CertID with no URI and no KeyInfo match gets the INFO result and no
    // certificate in checkCertID.
    return null;
  }

  protected void certificatePKIvalidation(Object signingCertificteUsedForVerification, X509Certificate[] signingCertifictesUsedForVerification,
                                          X509CRL[] crls, OCSPResponse[] ocsps, Object[] others, boolean useSupplementalDataOnly,
                                          boolean[] eeCertUsage) throws XMLSignatureException {
    // The BES form checks only at signing time.
    certificatePKIvalidationAtSigningTime(signingCertificteUsedForVerification, signingCertifictesUsedForVerification, crls, ocsps, others,
      useSupplementalDataOnly, eeCertUsage);
  }

  protected void certificatePKIvalidationAtSigningTime(Object signingCertificteUsedForVerification,
                                                       X509Certificate[] signingCertifictesUsedForVerification, X509CRL[] crls, OCSPResponse[] ocsps,
                                                       Object[] others, boolean useSupplementalDataOnly, boolean[] eeCertUsage) throws XMLSignatureException {
    // Checks at signingTime_, which checkSigningTime must have set; the eeCertUsage argument is
    // passed on as null.
    certificatePKIvalidation(signingTime_, signingCertificteUsedForVerification, signingCertifictesUsedForVerification, crls, ocsps, others,
      useSupplementalDataOnly, null);
  }

  protected static Date minDate(Date[] dates) {
    // A null element is skipped once a date has been found. Example: {10:00, null, 09:00} gives
    // 09:00, and an empty array gives null. If the first element is null, the first non-null date
    // after it is taken.
    Date date = null;
    for (int i = 0; i < dates.length; i++) {
      if (date == null || (dates[i] != null && dates[i].before(date))) {
        date = dates[i];
      }
    }
    return date;
  }

  protected static Date maxDate(Date[] dates) {
    // Mirror of minDate taking the latest date, with the same null handling; an empty array gives
    // null.
    Date date = null;
    for (int i = 0; i < dates.length; i++) {
      if (date == null || (dates[i] != null && dates[i].after(date))) {
        date = dates[i];
      }
    }
    return date;
  }

  protected void certificatePKIvalidationAtUpperBoundary(Object signingCertificteUsedForVerification,
                                                         X509Certificate[] signingCertifictesUsedForVerification, X509CRL[] crls, OCSPResponse[] ocsps,
                                                         Object[] others, boolean useSupplementalDataOnly, boolean[] eeCertUsage) throws XMLSignatureException {
    // Checks at the earlier of the verification time and the signing certificate's notAfter.
    // Example: a certificate that expired five days before verification is checked as of its
    // expiry, where it was last valid.
    Date worstTime = assumedCurrentTime();
    if (signingCertificteUsedForVerification != null) {
      if (signingCertificteUsedForVerification instanceof X509Certificate) {
        worstTime = minDate(new Date[]{worstTime, ((X509Certificate) signingCertificteUsedForVerification).getNotAfter()});
      }
    }
    certificatePKIvalidation(worstTime, signingCertificteUsedForVerification, signingCertifictesUsedForVerification, crls, ocsps, others,
      useSupplementalDataOnly, null);

  }

  protected void certificatePKIvalidation(Date checkingTime, Object endEntity, X509Certificate[] supplementalCertificates, X509CRL[] supplementalCRLs,
                                          OCSPResponse[] supplementalOCSPResponses, Object[] others, boolean useSupplementalDataOnly, boolean[] eeCertUsage)
    throws XMLSignatureException {
    // Without a validator, no PKI sub-result is recorded at all.
    if (certificatePathValidator_ == null) {
      return;
    }
    CertificatePathValidationResult pkiResult = null;
    try {
      if (endEntity instanceof X509Certificate) {
        pkiResult = certificatePathValidator_.validateCertificate(checkingTime, (X509Certificate) endEntity, supplementalCertificates,
          supplementalCRLs, supplementalOCSPResponses, others, useSupplementalDataOnly, eeCertUsage);
      }
      else if (endEntity instanceof CertID) {
        pkiResult = certificatePathValidator_.validateCertificate(checkingTime, (CertID) endEntity, supplementalCertificates, supplementalCRLs,
          supplementalOCSPResponses, others, useSupplementalDataOnly, eeCertUsage);
      }
      else {
        // Thrown into the catch below, so a null or other end entity ends as INVALID rather than
        // propagating.
        throw new XMLSignatureException("EndEntity is neither a X509 certificate nor a XAdES CertID.");
      }
      checkingTimeToPkiResult_.put(checkingTime, pkiResult);
    }
    catch (Exception e) {
      // ignored
    }
    // VALID needs both a valid certificate and a valid key usage.
    if (pkiResult != null && pkiResult.isCertificateValid() && pkiResult.isKeyUsageValid()) {
      besResult_.addSubResult("VALID", "SigningCertificate", "PKI verification at " + checkingTime + " of endEntity was successful");
    }
    else {
      besResult_.addSubResult("INVALID", "SigningCertificate", "PKI verification at " + checkingTime + " of endEntity failed");
    }
  }

  protected void checkIfCertificatesAreNotFromStore(X509Certificate[] caCerts, List certificateChain) {
    // Records INVALID only when no chain is given; a non-null chain records nothing.
    List caCertsList = Arrays.asList(caCerts);
    if (certificateChain != null) {
      int i = 0;
      for (Iterator iter = certificateChain.iterator(); iter.hasNext();) {
        Object c = iter.next();
        if (i > 0) {
          caCertsList.contains(c);
        }
        i++;
      }
    }
    else {
      besResult_.addSubResult("INVALID", "SigningCertificate", "No Certificate validation result");
    }
  }

  protected void checkCommitmentTypeIndications(CommitmentTypeIndication[] commitmentTypeIndications, List references,
                                                XMLValidateContext validateContext) {
    // Returns at once when there are no indications.
    if (commitmentTypeIndications == null || commitmentTypeIndications.length == 0) {
      return;
    }
    // sort references to ensure you can find reference on basis of NodeSet
    Map nodeToRef = new HashMap();
    for (Iterator iter = references.iterator(); iter.hasNext();) {
      ReferenceImpl ref = (ReferenceImpl) iter.next();
      nodeToRef.put(ref.getNode(), ref);
    }
    URIDereferencer dereferencer = (validateContext.getURIDereferencer() != null) ? validateContext.getURIDereferencer()
      : new URIDereferencerImpl();

    for (int i = 0; i < commitmentTypeIndications.length; i++) {
      CommitmentTypeIndication commitmentTypeIndication = commitmentTypeIndications[i];

      // An indication for all signed data objects needs no ObjectReference resolution.
      if (!commitmentTypeIndication.isAllSignedDataObjects()) {
        URIReference[] urireferences = null;
        try {
          // A missing ObjectReference list surfaces as a NullPointerException, which is recorded
          // as INVALID, and the next indication is taken.
          List urireferencesList = commitmentTypeIndications[i].getObjectReferences();
          urireferences = new URIReference[urireferencesList.size()];
          urireferencesList.toArray(urireferences);
        }
        catch (NullPointerException e) {
          besResult_.addSubResult("INVALID", "CommitmentTypeIndication", commitmentTypeIndications[i]
                                                                                                      + "MUST have at least one ObjectReference. ");
          continue;
        }
        ReferenceImpl[] refs = new ReferenceImpl[urireferences.length];
        for (int j = 0; j < urireferences.length; j++) {
          URIReference urireference = urireferences[j];
          NodeSetData refRef = null;
          try {
            // A result that is not a node set, such as an external octet stream, fails the cast
            // and is recorded as INVALID.
            refRef = (NodeSetData) dereferencer.dereference(urireference, validateContext);
          }
          catch (ClassCastException e) {
            besResult_.addSubResult("INVALID", "CommitmentTypeIndication", "A CommitmentTypeIndication has an ObjectReference ("
                                                                                                        + urireference.getURI()
                                                                                                        + ") "
                                                                                                        + "attribute that MUST refer to a ds:Reference element of the "
                                                                                                        + "ds:Signature, but it dereferences outside the document");
            continue;
          }
          catch (URIReferenceException e) {
            besResult_.addSubResult("INVALID", "CommitmentTypeIndication", "A CommitmentTypeIndication has an ObjectReference ("
                                                                                                        + urireference.getURI()
                                                                                                        + ") "
                                                                                                        + "attribute that MUST "
                                                                                                        + "reference the ds:Reference element of the ds:Signature "
                                                                                                        + "corresponding with the data object qualified by this property.");
            continue;
          }
          // The first node of the set is taken as the reference element. An empty set makes next()
          // throw NoSuchElementException, which is not caught here.
          Node refNode = (Node) refRef.iterator().next(); // will always find
          // first element of
          // the dereferencing

          if (!nodeToRef.containsKey(refNode)) {
            besResult_.addSubResult("INVALID", "CommitmentTypeIndication", "A CommitmentTypeIndication has an ObjectReference ("
                                                                                                        + urireference.getURI()
                                                                                                        + ") "
                                                                                                        + "attribute that MUST "
                                                                                                        + "reference the ds:Reference element of the ds:Signature "
                                                                                                        + "corresponding with the data object qualified by this property, but it dereferences "
                                                                                                        );
          }
          else {
            ReferenceImpl ref = (ReferenceImpl) nodeToRef.get(refNode);
            // Entries for failed ObjectReferences stay null in refs.
            refs[j] = ref;
          }
        }
        // The hook's boolean result is not used here.
        checkCommitmentTypeIndication(commitmentTypeIndication, refs, validateContext);
      }
    }

  }

  protected boolean checkCommitmentTypeIndication(CommitmentTypeIndication commitmentTypeIndication, ReferenceImpl[] refs,
                                                  XMLValidateContext validateContext) {
    // Hook returning true; no further checks are made here.
    return true;
  }

  /**
   * This function should be overridden when external handling or an already checked signature, that can assured the presents of Reference that
   * encompasses all DataObjectFormats
   *
   * @param dataObjectFormats
   * @param references
   * @return
   */
  protected boolean dataObjectFormatsPreChecks(DataObjectFormat[] dataObjectFormats, List references) {
    // Returning false skips all DataObjectFormat checks, as happens when there are none.
    if (dataObjectFormats == null || dataObjectFormats.length == 0) {
      return false;
    }
    return true;
  }

  /**
   * Receives the SignedInfo references that no DataObjectFormat claimed.
   */
  protected void dataObjectFormatPostChecks(List references) {

  }

  protected void checkDataObjectFormats(DataObjectFormat[] dataObjectFormats, List references, XMLValidateContext validateContext)
    throws URIReferenceException, TransformException {
    // With no formats, even dataObjectFormatPostChecks is skipped.
    if (!dataObjectFormatsPreChecks(dataObjectFormats, references)) {
      return;
    }
    // Every reference a format resolves to is removed from this copy; the leftovers go to
    // dataObjectFormatPostChecks.
    LinkedList modifiableList = new LinkedList(references);
    // sort references to ensure you can find reference on basis of NodeSet
    Map nodeToRef = new HashMap();
    for (Iterator iter = references.iterator(); iter.hasNext();) {
      ReferenceImpl ref = (ReferenceImpl) iter.next();
      nodeToRef.put(ref.getNode(), ref);
    }
    URIDereferencer dereferencer = (validateContext.getURIDereferencer() != null) ? validateContext.getURIDereferencer()
      : new URIDereferencerImpl();

    for (int i = 0; i < dataObjectFormats.length; i++) {
      // (ObjectReference)
      // check that such a referenced exists
      URIReference urireference = dataObjectFormats[i].getObjectReference();
      Node refNode;
      if (urireference == null) { // Mandatory, not checked by schema
        besResult_.addSubResult("INVALID", "DataObjectFormat", "ObjectReference is mandatory for dataObjectFormats");
        continue;
      }
      NodeSetData refRef = null;
      try {
        refRef = (NodeSetData) dereferencer.dereference(urireference, validateContext);
      }
      catch (ClassCastException e) {
        besResult_.addSubResult("INVALID", "DataObjectFormat", "dataObjectFormats has a mandatory ObjectReference ("
                                                                    + urireference.getURI()
                                                                    + ") attribute and MUST reference the ds:Reference element of the "
                                                                    + "ds:Signature, but it dereferences outside the document");
        continue;
      }
      catch (URIReferenceException e) {
        besResult_.addSubResult("INVALID", "DataObjectFormat", "dataObjectFormats has a mandatory ObjectReference (" + urireference.getURI()
                                                                    + ") attribute and MUST reference the ds:Reference element of the "
                                                                    + "ds:Signature corresponding with the data object qualified by this property.");
        continue;
      }
      // A null node set maps to a null reference, which is then reported as INVALID below.
      refNode = refRef == null ? null : (Node) refRef.iterator().next(); // will always find first element of the dereferencing
      ReferenceImpl ref = refNode == null ? null : (ReferenceImpl) nodeToRef.get(refNode);
      // Removing null is harmless when the format did not resolve; the list then stays unchanged.
      modifiableList.remove(ref);
      if (ref == null) {
        besResult_.addSubResult("INVALID", "DataObjectFormat", "dataObjectFormats has a mandatory ObjectReference (" + urireference.getURI()
                                                                    + ") attribute and MUST reference the ds:Reference element of the "
                                                                    + "ds:Signature corresponding with the data object qualified by this property.");
      }
      else {
        // and that Object reference by the ds:Reference element is a ds:Object and that MimeType and Encoding match
        String mimeType = dataObjectFormats[i].getMIMEType();
        String encoding = dataObjectFormats[i].getEncoding();
        // The target element is examined only when the format states a MimeType or Encoding to
        // compare.
        if (mimeType != null || encoding != null) {
          // The reference is trimmed to the last transform in its selected set, so the data is
          // read at the point where it is still an XML node set if possible.
          Data data = includeAllTransformationsUpToTheFirstThatOutputsOctetStreamData(ref).dereference(validateContext);
          // If the trimmed chain already gives octets, the untransformed dereferenced data is used
          // instead, taken from the reference's cache when present.
          if (data instanceof OctetStreamData) {
            // we cannot see if this resource (and possibly the sub transforms) has been dereferenced in prior steps, but it it has not we get it:
            if (ref.getDereferencedData() == null) {
              data = ref.dereferenceButDontTransform(validateContext);
            }
            else {
              data = ref.getDereferencedData();
            }
          }
          if (data instanceof NodeSetData) {
            NodeSetData nodeSetData = (NodeSetData) data;
            Element dsObj = null;
            try {
              // A first node that is not an element gives null. An empty set is recorded as
              // INCOMPLETE, and the attribute comparison is skipped.
              Node n = (Node) nodeSetData.iterator().next();
              dsObj = (Element) n;
            }
            catch (ClassCastException e) {
              dsObj = null;
            }
            catch (NoSuchElementException e) {
              besResult_.addSubResult("INCOMPLETE", "DataObjectFormat", DataObjectFormat_dsReference_does_not_refer_to_anything);
              dsObj = null;
            }
            // The comparison applies only when the data is a ds:Object element in the XMLDSig
            // namespace.
            if (dsObj != null && ("http://www.w3.org/2000/09/xmldsig#".equals(dsObj.getNamespaceURI()))
              && "Object".equals(dsObj.getLocalName())) {
              Attr mimeTypeAttr = dsObj.getAttributeNodeNS(null, "MimeType");
              // An absent attribute defaults to the declared value and so counts as equal.
              // Example: format "text/xml" with no MimeType attribute passes, while an attribute
              // "text/plain" gives INVALID.
              String mimeTypeAttrVal = (mimeTypeAttr != null) ? mimeTypeAttr.getValue() : mimeType;
              if (mimeType != null && !mimeType.equals(mimeTypeAttrVal)) {
                besResult_.addSubResult("INVALID", "DataObjectFormat", "dataObjectFormats has a mandatory ObjectReference (" + urireference.getURI()
                                                                            + ") and " + "If  it refers to a ds:Reference that in turn refers " + "to a ds:Object, the verifier should check "
                                                                            + "that the MimeType attribute is equal in both elements.");
              }
              Attr encodingAttr = dsObj.getAttributeNodeNS(null, "Encoding");
              // Same rule as for MimeType: a missing Encoding attribute is not a mismatch.
              String encodingAttrVal = (encodingAttr != null) ? encodingAttr.getValue() : encoding;
              if (encoding != null && !encoding.equals(encodingAttrVal)) {
                besResult_.addSubResult("INVALID", "DataObjectFormat", "dataObjectFormats has a mandatory ObjectReference (" + urireference.getURI()
                                                                            + ") and " + "If  it refers to a ds:Reference that in turn refers " + "to a ds:Object, the verifier should check "
                                                                            + "that Encoding attribute is equal in both elements.");
              }
            }
          }
        }
        // 2nd At least one of Description, ObjectIdentifier and MimeType SHALL be present
        if (mimeType == null && dataObjectFormats[i].getDescription() == null && dataObjectFormats[i].getObjectIdentifier() == null) {
          besResult_.addSubResult("INCOMPLETE", "DataObjectFormat",
                                  "dataObjectFormats at least one element of Description, ObjectIdentifier and MimeType MUST be present within the property.");
        }
        // Called only for formats whose reference resolved.
        checkDataObjectFormatAdditionalRules(dataObjectFormats[i], ref, validateContext);
        if (!nodeToRef.containsKey(refNode)) {
          besResult_.addSubResult("INVALID", "DataObjectFormat", "dataObjectFormat contains a mandatory ObjectReference (" + urireference.getURI()
                                                                      + ") attribute that "
                                                                      + "MUST reference the ds:Reference element of the ds:Signature "
                                                                      + "corresponding with the data object qualified by this property.");
        }
      }
    }
    dataObjectFormatPostChecks(modifiableList);
  }

  /**
   * Hook to add additional rules.
   *
   * @param dataObjectFormat
   * @param ref
   * @param validateContext
   */
  protected void checkDataObjectFormatAdditionalRules(DataObjectFormat dataObjectFormat, ReferenceImpl ref, XMLValidateContext validateContext) {
  }

  protected Date getNow() {
    // Hook for the verification instant. It is read once at field initialization into
    // verificationTransactionTime_.
    return new Date();
  }

  /**
   * Default the time to assume, if no signing time is validated If any earlier time can be assumed that from assumedCurrentTime it shall be
   * made
   *
   * @return
   */
  protected Date assumeSigningTime() {
    // Defaults to the verification time. Later this is the latest time the signature can be known
    // to have existed.
    return assumedCurrentTime();
  }

  /**
   * Time used for properties of the signature that are not assured otherwise this MUST be the time when the verification is being made.
   * Whenever this time is used for assurance we can still only garantue that the certificate was alive sometime. No CRLs or OCSP will be
   * checked or at least not before the current time.
   *
   * @return
   */
  protected Date assumedCurrentTime() {
    // Returns the instant captured at construction, so repeated calls in one validation agree.
    return verificationTransactionTime_;
  }

  protected void checkSigningTime(SigningTime signingTime) {
    // Without a SigningTime property the verification time is assumed. The future-time check below
    // then compares equal instants and records VALID.
    if (signingTime == null) {
      signingTime_ = assumeSigningTime();
    }
    else {
      signingTime_ = signingTime.getDate();
    }
    Date currentTime = assumedCurrentTime();
    // A signing time equal to the verification time is not "after" it and counts as past.
    if (signingTime_.after(currentTime)) {
      besResult_.addSubResult("INVALID", "SigningTime", signingTime + " is in the future; current time is " + currentTime);
    }
    else {
      besResult_.addSubResult("VALID", "SigningTime", (signingTime != null ? signingTime : signingTime_)
                                                           + " is in the past; current time is " + currentTime);
    }
  }

  private void isKeyInfoReferenced(ListIterator refIter, KeyInfo keyInfo, XMLValidateContext validateContext) throws XMLSignatureException {
    // Looks for a reference whose trimmed output node set contains the KeyInfo element. If none
    // does, nothing is recorded here.
    loop: while (refIter.hasNext()) {
      ReferenceImpl ref = (ReferenceImpl) refIter.next();

      // Trimming stops the chain at its last canonicalization, base64 or XSLT transform. Later
      // transforms, such as a filter that removes KeyInfo children, do not count toward coverage.
      ref = includeAllTransformationsUpToTheFirstThatOutputsOctetStreamData(ref);
      Data transformedData;
      try {
        // Dereferencing or transform failures abort validation instead of being recorded.
        transformedData = ref.dereference(validateContext);
      }
      catch (TransformException e) {
        throw new XMLSignatureException("Could not transform", e);
      }
      catch (URIReferenceException e) {
        throw new XMLSignatureException("Could not dereference", e);
      }
      // Requires the KeyInfo implementation to be KeyInfoImpl.
      Node keyInfoNode = ((KeyInfoImpl) keyInfo).getNode();
      if (transformedData instanceof DOMNodeSetData) {
        for (Iterator iterator1 = ((DOMNodeSetData) transformedData).iterator(); iterator1.hasNext();) {
          org.w3c.dom.Node o1 = (org.w3c.dom.Node) iterator1.next();
          if (o1.equals(keyInfoNode)) {
            org.w3c.dom.Node o2 = null;
            // Check all nodes of KeyInfo if it is evil that will fail:
            for (java.util.Iterator iterator2 = new Traverser(keyInfoNode, true, true); iterator2.hasNext();) {
              // Walks the KeyInfo subtree and the node set in step. A set node is held until a
              // subtree node equals it, so a subtree node allowed by allowSkipKeyInfo is passed
              // over without using up a set node.
              o1 = ((o1 == null) && iterator1.hasNext()) ? (org.w3c.dom.Node) iterator1.next() : o1;
              // Takes the next subtree node on every pass; o2 is cleared at the end of both
              // branches.
              o2 = (o2 == null) ? ((org.w3c.dom.Node) iterator2.next()) : null;
              if (o2.equals(o1)) {
                o1 = null;
                o2 = null;
              }
              else {
                // A subtree node missing from the set, for example one removed by an XPath filter,
                // fails coverage unless the hook allows skipping it.
                if (!allowSkipKeyInfo(o2)) {
                  besResult_.addSubResult("INVALID", "CoreValidation", "Reference does not reference the Node of the KeyInfo "
                                                                            + "maybe a bad transform has bee used");
                  return;
                }
                o2 = null;
              }
            }
            // Claims this reference in the working copy; the iterator's last returned element is
            // the original reference, not the trimmed copy.
            refIter.remove(); // It is done
            besResult_.addSubResult("VALID", "CoreValidation", dsSignedInfo_does_cover_dsKeyInfo);
            break loop;
          }
        }
      }
    }
  }

  /**
   * Returns a reference with its transforms cut off after the selected XML aware or octet stream producing transform, or the reference itself
   * if it has no transforms. The following transforms are considered:
   * http://www.w3.org/2001/10/xml-exc-c14n#WithComments
   * http://www.w3.org/2001/10/xml-exc-c14n#
   * http://www.w3.org/2000/09/xmldsig#base64
   * http://www.w3.org/TR/2001/REC-xml-c14n-20010315#
   * http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments
   * http://www.w3.org/TR/1999/REC-xslt-19991116
   *
   * @param ref
   * @return
   */
  private ReferenceImpl includeAllTransformationsUpToTheFirstThatOutputsOctetStreamData(ReferenceImpl ref) {
    // Keeps transforms up to the last one that is a canonicalization, base64 or XSLT transform.
    // Example: [enveloped, c14n, xpath] keeps [enveloped, c14n]. If none match, only the first
    // transform is kept.
    List transforms = ref.getTransforms();
    if (transforms == null || transforms.size() == 0) {
      // nothing to do
    }
    else {
      int i = 0;
      for (int j = 0; j < transforms.size(); j++) {
        TransformImpl transf = (TransformImpl) transforms.get(j);
        // startsWith also admits the "#WithComments" variants of both canonicalization URIs.
        if (transf.getAlgorithm().startsWith(CanonicalizationMethod.INCLUSIVE)
          || transf.getAlgorithm().startsWith(CanonicalizationMethod.EXCLUSIVE)
          || transf.getAlgorithm().equals("http://www.w3.org/2000/09/xmldsig#base64")
          || transf.getAlgorithm().equals("http://www.w3.org/TR/1999/REC-xslt-19991116")) {
          i = j;
        }
      }
      transforms = transforms.subList(0, i + 1);
      // Rebuilt from URI, digest method, the kept transforms, type and id, so dereferencing it
      // does not touch the original reference.
      ref = new ReferenceImpl(ref.getURI(), (DigestMethodImpl) ref.getDigestMethod(), transforms, ref.getType(), ref.getId());
    }
    return ref;
  }

  protected boolean allowSkipKeyInfo(org.w3c.dom.Node node) {
    // Hook returning false, so any KeyInfo node missing from the referenced set fails coverage.
    return false;
  }

  private void isQualifyingPropertiesSignedPropertiesReferenced(ListIterator refIter, SignedProperties signedProperties,
                                                                XMLValidateContext validateContext) throws XMLSignatureException {
    // Only references typed as SignedProperties are considered. The first that fully covers the
    // SignedProperties node ends the search; reaching the end records INVALID.
    while (refIter.hasNext()) {
      ReferenceImpl ref = (ReferenceImpl) refIter.next();
      if (ref.getType() != null) {
        if (ref.getType().equals("http://uri.etsi.org/01903#SignedProperties")) {
          java.util.List transforms = ref.getTransforms();
          // A trailing canonicalization transform is dropped so dereferencing yields a node set to
          // compare instead of canonical octets.
          if (transforms.size() > 0) {
            // Check last transform:
            TransformImpl transf = ((TransformImpl) transforms.get(transforms.size() - 1));
            TransformService tfs = transf.getTransformService();
            if (tfs != null && tfs instanceof C14NTransformService) {
              transforms = transforms.subList(0, transforms.size() - 1);
              ref = new ReferenceImpl(ref.getURI(), (DigestMethodImpl) ref.getDigestMethod(), transforms, ref.getType(), ref
                .getId());
            }
          }
          Data transformedData;
          try {
            // Dereferencing or transform failures abort validation instead of being recorded.
            transformedData = ref.dereference(validateContext);
          }
          catch (TransformException e) {
            throw new XMLSignatureException("Could not transform", e);
          }
          catch (URIReferenceException e) {
            throw new XMLSignatureException("Could not dereference", e);
          }
          // Requires the SignedProperties implementation to be SignedPropertiesImpl.
          Node signedPropertiesNode = ((SignedPropertiesImpl) signedProperties).getNode();
          if (transformedData instanceof DOMNodeSetData) {
            for (Iterator iterator1 = ((DOMNodeSetData) transformedData).iterator(); iterator1.hasNext();) {
              org.w3c.dom.Node o1 = (org.w3c.dom.Node) iterator1.next();
              if (o1.equals(signedPropertiesNode)) {
                org.w3c.dom.Node o2 = null;
                // Check all nodes of the SignedProperties if it is evil that will fail:
                for (java.util.Iterator iterator2 = new Traverser(signedPropertiesNode, true, true); iterator2.hasNext();) {
                  // Same lockstep walk as in isKeyInfoReferenced: set nodes are held until a
                  // subtree node matches, and allowed subtree nodes are passed over.
                  o1 = ((o1 == null) && iterator1.hasNext()) ? (org.w3c.dom.Node) iterator1.next() : o1;
                  o2 = (o2 == null) ? ((org.w3c.dom.Node) iterator2.next()) : null;
                  if (o2.equals(o1)) {
                    o1 = null;
                    o2 = null;
                  }
                  else {
                    if (allowSkipSignedProperties(o2)) {
                      o2 = null;
                    }
                    else {
                      // A mismatch ends the search at once; later references of the same type are
                      // not tried.
                      besResult_.addSubResult("INVALID", "QualifyingProperties",
                        "A reference does not reference the Node of the SignedProperties! Maybe a bad transform has bee used");
                      return;
                    }
                  }
                }
                refIter.remove(); // It is done
                besResult_.addSubResult("VALID", "QualifyingProperties", dsSignedInfo_does_cover_xadesSignedProperties);
                return;
              }
            }
          }
        }
      }
    }
    // Reached when no SignedProperties-typed reference covered the node, including when there is
    // no such reference.
    besResult_.addSubResult("INVALID", "QualifyingProperties", dsSignedInfo_does_not_cover_xadesSignedProperties);
  }

  /**
   * Hook returning false, so every SignedProperties node must appear in the referenced set.
   */
  protected boolean allowSkipSignedProperties(org.w3c.dom.Node node) {
    return false;
  }

  protected void timeStampTokenPKIvalidation(XAdESTimeStamp timeStamp) throws XMLSignatureException {
    TimeStampToken tsToken = timeStamp.getTimeStampToken();
    // Do PKI control on tsToken
    X509Certificate tsaCertificate = tsToken.getTSACertificate();
    X509Certificate[] tsaCertificates = null;
    if (tsToken instanceof TSPTimeStampTokenImpl) {
      tsaCertificates = ((TSPTimeStampTokenImpl) tsToken).getTimeStampToken().getCertificates();
    }
    // Both hooks may replace what the token supplied, for example by looking the TSA up elsewhere.
    tsaCertificate = retrieveTSACertificate(tsaCertificate, timeStamp);
    tsaCertificates = retrieveTSACertificates(tsaCertificates, timeStamp);
    if (tsaCertificate != null) {
      // The TSA certificate is path-validated at the token's own time, with no CRLs or OCSP
      // responses supplied. Without a TSA certificate nothing is recorded.
      certificatePKIvalidation(tsToken.getTime(), tsaCertificate, tsaCertificates, null, null, null, false, null);
    }
  }

  protected X509Certificate retrieveTSACertificate(X509Certificate tsaCertificate, XAdESTimeStamp timeStamp) {
    // Returns the certificate it was given unchanged.
    timeStamp.getTimeStampToken().getTSAIdentifier();
    return tsaCertificate;
  }

  protected X509Certificate[] retrieveTSACertificates(X509Certificate[] tsaCertificates, XAdESTimeStamp timeStamp) {
    // Returns the certificates it was given unchanged.
    return tsaCertificates;
  }

  /**
   * gets all files in the same directory and its parent if it is local file system.
   *
   * @param struct
   * @param filter
   * @param validateContext
   * @return
   */
  protected static File[] getColocatedFiles(DOMStructure struct, FilenameFilter filter, XMLValidateContext validateContext) {
    // Collects files matching the filter from two places. The first is the document's base URI,
    // used as a file path and listed only if it names a directory. The second is the directory of
    // the validate context node's base URI when that is a file: URL.
    Node node = struct.getNode();
    String documentBaseURI = node.getOwnerDocument().getBaseURI();
    File[] files = null;
    if (documentBaseURI != null) {
      File baseDir = new File(documentBaseURI);
      files = baseDir.listFiles(filter);
    }
    // listFiles returns null for a non-directory or unreadable path; an empty array is used
    // instead.
    if (files == null) {
      files = new File[0];
    }
    if (validateContext instanceof DOMValidateContext) {
      URL baseUrl;
      try {
        // An unparsable base URI leaves baseUrl null and skips the second source.
        baseUrl = new URL(((DOMValidateContext) validateContext).getNode().getBaseURI());
      }
      catch (MalformedURLException e) {
        baseUrl = null;
      }
      if (baseUrl != null && baseUrl.toExternalForm().startsWith("file:")) {
        File parentDir = new File(baseUrl.getFile());
        // Example: base "file:/data/sig.xml" names a file, so its parent "/data" is listed.
        if (!parentDir.isDirectory()) {
          parentDir = parentDir.getParentFile();
        }
        if (parentDir != null) {
          File[] colocatedFiles = parentDir.listFiles(filter);
          // Files from the context directory come first, then those from the document base;
          // duplicates are kept.
          File[] allFiles = new File[files.length + colocatedFiles.length];
          System.arraycopy(colocatedFiles, 0, allFiles, 0, colocatedFiles.length);
          System.arraycopy(files, 0, allFiles, colocatedFiles.length, files.length);
          files = allFiles;
        }
      }
    }
    return files;
  }

}
