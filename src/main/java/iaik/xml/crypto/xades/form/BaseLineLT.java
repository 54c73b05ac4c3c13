package iaik.xml.crypto.xades.form;

import iaik.logging.TransactionId;
import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.PKIException;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.utils.Util;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.pki.CertificatePathValidationException;
import iaik.xml.crypto.pki.CertificatePathValidationResult;
import iaik.xml.crypto.pki.impl.CertificatePathValidationResultImpl;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.AttributeCertificateRefs;
import iaik.xml.crypto.xades.AttributeRevocationRefs;
import iaik.xml.crypto.xades.CompleteCertificateRefs;
import iaik.xml.crypto.xades.CompleteRevocationRefs;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedCRLValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.EncapsulatedX509CertificateImpl;
import iaik.xml.crypto.xades.impl.dom.properties.OtherCertificateImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * 
 * This class implements the BaseLine-LT form of the ETSI TS 101 903
 * specification.
 * <br> A XAdES-BES signature is a BaseLine-LT XAdESSignature if the following
 * QualifyingProperties requirements have been fulfilled and the certificate
 * validation has been successful:
 * <p>
 * I.e.:
 * <ul>
 * <li>Contain all requirements stated by BesSignature</li>
 * <li>Contains a CertificateValues property that contains
 * all the necessary certificate info.</li>
 * <li>Contains a RevocationValues property that contains
 * all the necessary revocation info.</li>
 * </ul>
 * </p>
 * 
 */

public class BaseLineLT extends BaseLineT
{
  /**
   * This attribute stores the {@link UnsignedSignatureProperties} of the XAdES
   * signature.
   */
  private UnsignedSignatureProperties unsignedProps_ = null;

  /**
   * The result of this BaseLineLT class (decorator pattern).
   */
  private XAdESFormValidationResult ltResult_;

  /**
   * True if a certificate path validation has to be done with additional
   * information (e.g. trustanchor) that may not be found within the XML
   * signature.
   */
  private boolean additionalPKICheck_ = false;

  /**
   * Cleared by coreValidate when the unsigned properties, CertificateValues or RevocationValues
   * cannot be read, or an OtherCertificate is found. validate then returns before any LT check is
   * added.
   */
  private boolean certsPresent_ = true;
  
  /**
   * Creates a default instance of BaseLineLT.
   * 
   * @param certificatePathValidator
   *          instance of a XAdESCertificatePathValidator that is used to
   *          validate the signer's certificate chain.
   * @throws PKIException
   */
  public BaseLineLT(XAdESCertificatePathValidator certificatePathValidator)
      throws PKIException
  {
    super(certificatePathValidator);
    ltResult_ = new XAdESFormValidationResult("LT");
    // super.getResult() is required here because the override returns ltResult_, so calling
    // getResult() would make the LT result its own child.
    ltResult_.setChild(super.getResult());
  }// end BaseLineLT(...)


  /**
   * Returns the outermost result of this form, with the T result (and below it the B result)
   * nested as its child.
   */
  @Override
  public XAdESFormValidationResult getResult()
  {
    return ltResult_;
  }


  /**
   * Creates a default instance of BaseLineLT. Using this constructor an
   * additional certificate path validation may be done. This is reasonable if
   * the verifier already holds trusted certificates/CRLs or a valid trust
   * anchor that may be used to build a certificate chain that is not given in
   * the XML signature.
   * 
   * @param certificatePathValidator
   *          instance of a XAdESCertificatePathValidator that is used to
   *          validate the signer's certificate chain.
   * @param additionalPKICheck
   *          If this parameter is true then an additional certificate path
   *          validation is done. This is reasonable if the verifier already
   *          holds trusted certificates/CRLs or a valid trust anchor that may
   *          be used to build a certificate chain that is not given in the XML
   *          signature.
   * @throws PKIException
   */
  public BaseLineLT(XAdESCertificatePathValidator certificatePathValidator,
      boolean additionalPKICheck) throws PKIException
  {
    super(certificatePathValidator);
    ltResult_ = new XAdESFormValidationResult("LT");
    // Same result nesting as the one-argument constructor; only the PKI-check flag differs.
    ltResult_.setChild(super.getResult());
    this.additionalPKICheck_ = additionalPKICheck;
  }// end BaseLineLT(...)


  /**
   * Checks if the CompleteCertificateRefs property is present.
   * 
   */
  protected void checkCompleteCertificateRefs()
  {
    // For this form the refs property must be absent: absence is reported VALID, presence INVALID.
    // The same rule holds for the other refs checks below.
    CompleteCertificateRefs refs = unsignedProps_
        .getCompleteCertificateRefs();
    if (refs == null)
    {
      ltResult_.addSubResult("VALID", "CompleteCertificateRefs",
          "No completeCertificateRef Property could be found!");
    }
    else
    {
      ltResult_.addSubResult("INVALID", "CompleteCertificateRefs",
          "CompleteCertificateRef Property SHALL not be present");
    }
  }// end checkCompleteCertificateRefs()


  /**
   * Checks if the CompleteRevocationRefs property is present.
   * 
   */
  protected void checkCompleteRevocationRefs()
  {
    CompleteRevocationRefs refs = unsignedProps_.getCompleteRevocationRefs();

    if (refs == null)
    {
      ltResult_.addSubResult("VALID", "CompleteRevocationRefs",
          "No completeRevocationRefs Property could be found!");
    }
    else
    {
      ltResult_.addSubResult("INVALID", "CompleteRevocationRefs",
          "CompleteRevocationRefs Property SHALL not be present");
    }
  }// end checkCompleteRevocationRefs()


  /**
   * Checks if the AttributeCertificateRefs property is present.
   * 
   */
  protected void checkAttributeCertificateRefs()
  {
    AttributeCertificateRefs refs = unsignedProps_
        .getAttributeCertificateRefs();
    if (refs == null)
    {
      ltResult_.addSubResult("VALID", "AttributeCertificateRefs",
          "No attributeCertificateRefs Property could be found!");
    }
    else
    {
      ltResult_.addSubResult("INVALID", "AttributeCertificateRefs",
          "AttributeCertificateRefs Property SHALL not be present");
    }
  }// end checkAttributeCertificateRefs()


  /**
   * Checks if the AttributeRevocationRefs property is present.
   * 
   */
  protected void checkAttributeRevocationRefs()
  {
    AttributeRevocationRefs refs = unsignedProps_
        .getAttributeRevocationRefs();
    if (refs == null)
    {
      ltResult_.addSubResult("VALID", "AttributeRevocationRefs",
          "No attributeRevocationRefs Property could be found!");
    }
    else
    {
      ltResult_.addSubResult("INVALID", "AttributeRevocationRefs",
          "AttributeRevocationRefs Property SHALL not be present");
    }
  }// end checkAttributeRevocationRefs()


  /**
   * Checks if the SigAndRefsTimeStamp OR RefsOnlyTimestamps property exists.
   * 
   */
  protected void checkRefsTimeStamp()
  {
    @SuppressWarnings("rawtypes")
    List refs = unsignedProps_.getRefsTimeStamps();
    // One list holds both timestamp kinds, so both names always get an entry from the same
    // emptiness test.
    if (refs.isEmpty())
    {
      ltResult_.addSubResult("VALID", "SigAndRefsTimeStamp",
          "No sigAndRefsTimeStamps could be found!");
      ltResult_.addSubResult("VALID", "RefsOnlyTimeStamp",
          "No refsOnlyTimestamps could be found!");
    }
    else
    {
      ltResult_.addSubResult("INVALID", "SigAndRefsTimeStamp",
          "SigAndRefsTimeStamps SHALL not be present");
      ltResult_.addSubResult("INVALID", "RefsOnlyTimeStamp",
          "RefsOnlyTimestamps SHALL not be present!");
    }
  }// end checkRefsTimeStamp()


  /**
   * Needs unsignedProps_ from coreValidate; validate calls this only while certsPresent_ is true.
   * All five checks always run, so every offending property gets its own entry.
   */
  protected void checkUnsignedProperties()
  {
    checkCompleteCertificateRefs();
    checkCompleteRevocationRefs();
    checkAttributeCertificateRefs();
    checkAttributeRevocationRefs();
    checkRefsTimeStamp();
  }


  /**
   * Checks if all certificateValues and revocationValues are present
   */
  protected void checkValues(XAdESSignature xadesSignature)
  {

    // The validator takes typed arrays; an element of another type would throw
    // ArrayStoreException, which lands in the catch below.
    X509Certificate[] chain = (X509Certificate[]) certValues_
        .toArray(new X509Certificate[certValues_.size()]);
    X509CRL[] crl = (X509CRL[]) revocationValues_
        .toArray(new X509CRL[revocationValues_.size()]);
    OCSPResponse[] ocsp = (OCSPResponse[]) ocspValues_
        .toArray(new OCSPResponse[ocspValues_.size()]);

    if (chain == null)
    {
      ltResult_
          .addSubResult("INVALID","CertificatesValues",
          "The union of the certificates in the property CertificatesValues " +
          "and ds:KeyInfo should contain all certificates that are used " +
          "to build a certificate path to the trust anchor, but there are no certificates.");
      return;
    }

    // Tags the log entries of this path check.
    TransactionId tid = new TransactionIdImpl("CHAIN_LT");
    CertificatePathValidationResult pki_result = null;
    /*
     * Check if all values are present that are necessary to build a certificate
     * path to the trust anchor.
     */
    try
    {

      // Builds the chain for the signing certificate from the collected certificates; any failure
      // here falls to the catch and is reported as a PKI error.
      chain = Util.createCertificateChain(
          (X509Certificate) signingCertificteUsedForVerification_, chain);

      // Validation at signingTime_ uses only the CRLs and OCSP responses carried in the signature.
      pki_result = certificatePathValidator_.validateCertificateChain(
          signingTime_, false, chain,
          getSigningCertificteSupplementalCertificates(), crl, ocsp, null,
          true, null, tid);

      // One successful path check marks both CertificatesValues and RevocationValues VALID.
      if (pki_result.isCertificateValid())
      {
        ltResult_.addSubResult("VALID","CertificatesValues",
                "All Certificates for signing are in CertificatesValues ");
        ltResult_.addSubResult("VALID","RevocationValues",
                "All RevocationValues for signing are in RevocationValues ");
        return;
      } 
      else if (additionalPKICheck_)
      {
        // With the extra check enabled, a failed embedded-only check is retried by
        // checkWithEverything, and only its outcome is reported.
        this.checkWithEverything(crl, ocsp);
        return;
      }

      // Only a revocation failure whose status is Unknown counts as incomplete values; any other
      // failure reason returns without an entry.
      if (!pki_result.getFailedReason().equals("REVOCATION"))
        return;
      // Assumes the Impl result type and an invalid PKI result; a ClassCastException is caught
      // below and reported as a PKI error.
      CertificatePathValidationResultImpl resultImpl = (CertificatePathValidationResultImpl) pki_result;
      ValidationResultInvalid invalidResult = (ValidationResultInvalid)resultImpl.getPkiResult().getValidationResult();
      if (!invalidResult.getCertificateStatus().getStatusCode().equals("Unknown"))
        return;
        doIncompleteValues();
        return;
    }
    catch (Exception e)
    {
    }
    // Reached only after an exception, because every normal path returns earlier.
    ltResult_.addSubResult("INVALID","CoreValidation",
            "During PKI certificate check an error occurred");
  }// end checkValues(...)


  private void doIncompleteValues() 
  {
    ltResult_.addSubResult("INCOMPLETE","CertificatesValues",
    "Either not all Certificates for signing are in CertificateValues or not all revocation values are present in RevocationValues");
  }
  
  /**
   * Validates the signing certificate alone with the validator's own context. Exceptions propagate
   * to checkValues, which reports them as a PKI error.
   */
  private void checkWithEverything(X509CRL[] crl, OCSPResponse[] ocsp) throws CertificatePathValidationException
  {
    CertificatePathValidationResult pki_result = certificatePathValidator_
        .validateCertificate(signingTime_, (X509Certificate) signingCertificteUsedForVerification_,
            getSigningCertificteSupplementalCertificates(), crl, ocsp, null, false, null);

    if (pki_result.isCertificateValid())
    {

      ltResult_.addSubResult("VALID", "CertificatesValues",
          "All certificates for signing are in CertificateValues.");
      ltResult_.addSubResult("VALID", "RevocationValues", "All revocation information for signing are in RevocationValues .");
    }
    else
    {
    	// && binds tighter than ||: CHAINING counts at any index, while the two date failures
    	// count only at fail index 1. Other failures add no entry.
    	if ((pki_result.getFailedReason().equals("CHAINING")
    			|| pki_result.getFailIndex() == 1
    					&& (pki_result.getFailedReason().equals("CERTIFICATE NOT YET VALID")
    							|| pki_result.getFailedReason().equals("CERTIFICATE EXPIRED"))))
    	{
        doIncompleteValues(); 

    	}
    }

   }

  
  /**
   * Validates the corresponding XAdESSignature conforming to BaseLine-LT
   * definition.
   * 
   * @param xadesSignature
   *          The corresponding XAdESSignature.
   * @param validateContext
   *          The corresponding XMLValidateContext.
   * @return the BaseLine-LT validation result.
   * @throws URIReferenceException
   * @throws TransformException
   * @throws XMLSignatureException
   */
  @Override
  public XAdESFormValidationResult validate(XAdESSignature xadesSignature,
      XMLValidateContext validateContext) throws XMLSignatureException,
      URIReferenceException, TransformException
  {

    // Runs the T and B checks first; their entries stay in the child results of ltResult_.
    super.validate(xadesSignature, validateContext);

    // coreValidate has already recorded why the values are missing, so no LT entries are added.
    if (!certsPresent_)
      return ltResult_;
    
    checkUnsignedProperties();
    checkValues(xadesSignature);

    if (additionalPKICheck_)
      ltResult_
          .addSubResult(
          		"INFO","CoreValidation",
              "The PKI-Check was done with additional information (with trustanchor)");
    else
      ltResult_
          .addSubResult("INFO","CoreValidation",
              "The PKI-Check was done with only CertificatesValues and RevocationValues");

    try
    {
      // The sets merge signer and attribute-authority values, so an element present in both is
      // passed once, as decided by its equals and hashCode.
      Set<X509Certificate> unionCerts = new HashSet<X509Certificate>();
      unionCerts.addAll(certValues_);
      unionCerts.addAll(attrCerts_);

      Set<X509CRL> unionRevocation = new HashSet<X509CRL>();
      unionRevocation.addAll(revocationValues_);
      unionRevocation.addAll(attrRevocation_);
      
      Set<OCSPResponse> unionOCSP = new HashSet<OCSPResponse>();
      unionOCSP.addAll(ocspValues_);
      unionOCSP.addAll(attrOCSP_);
      
      // Any exception here, including one from attribute lists that coreValidate did not fill,
      // becomes a single INVALID CoreValidation entry.
      FormUtil.checkAttributeCertificates(xadesSignature, this, unionCerts, unionRevocation, unionOCSP);
    }
    catch (Exception e)
    {
      ltResult_.addSubResult("INVALID","CoreValidation",
              "During attribute certificate check an error occurred");
    }

    return ltResult_;
  }// end validate()


  /**
   * Helper function to collect all certificates of the CertificateValues
   * property and of ds:KeyInfo. All certificates that are of the type
   * {@link EncapsulatedX509Certificate} are converted to
   * {@link X509Certificate}. If the property is not present, the
   * {@link NullPointerException} is rethrown.
   * 
   * @return A ArrayList containing {@link X509Certificate}.
   * @throws XMLSignatureException
   *           if an OtherCertificate is found.
   */
  @SuppressWarnings("rawtypes")
  private List getCertsFromKeyInfoAndValues() throws XMLSignatureException
  {

    ArrayList allCerts = null;
    try
    {
      // A missing CertificateValues or KeyInfo result throws NullPointerException; it is recorded
      // and rethrown so coreValidate clears certsPresent_.
      allCerts = new ArrayList(unsignedProps_
          .getCertificateValues().getCertificates());
      allCerts.addAll(dsKeyInfokeySelectorResult_.getCertificates());
    }
    catch (NullPointerException e)
    {
      ltResult_.addSubResult("INCOMPLETE","CertificatesValues", 
              "CertificateValues have to be present.");
      throw e;
    }
    // Replaced in place, so order is kept: CertificateValues first, then KeyInfo. Entries of any
    // other type stay unchanged.
    for (int i = 0; i < allCerts.size(); i++)
    {
      Object cert = allCerts.get(i);
      if (cert instanceof EncapsulatedX509Certificate)
        allCerts.set(i, ((EncapsulatedX509Certificate) cert)
            .getX509Certificate());
      else if (cert instanceof OtherCertificateImpl)
      {
        ltResult_.addSubResult("INVALID","CertificatesValues", 
                "OtherCertificate not supported");
        // coreValidate catches this and clears certsPresent_ without adding another entry.
        throw new XMLSignatureException("Not supported");
      }
    }
    return allCerts;
  }// end getCertsFromKeyInfoAndValues()

  /**
   * Helper function to collect all CRLs of the RevocationValues property and
   * of ds:KeyInfo. All CRLs that are of the type {@link EncapsulatedCRLValue}
   * are converted to {@link X509CRL}. If the property is not present, the
   * {@link NullPointerException} is rethrown.
   * 
   * @return A ArrayList containing {@link X509CRL}.
   */
  private List getRevocationFromKeyInfoAndValues()
  {

    ArrayList revocationValues = null;
    try
    {
      // As with certificates, a missing property is recorded and the NullPointerException
      // rethrown.
      revocationValues = new ArrayList(unsignedProps_
          .getRevocationValues().getCRLValues());
      revocationValues.addAll(dsKeyInfokeySelectorResult_.getCRLs());
    }
    catch (NullPointerException e)
    {
    	ltResult_.addSubResult("INCOMPLETE","RevocationValues",
                "RevocationValues have to be present.");
      throw e;
    }
    for (int i = 0; i < revocationValues.size(); i++)
    {
      Object revocationValue = revocationValues.get(i);
      if (revocationValue instanceof EncapsulatedCRLValue)
        revocationValues.set(i, ((EncapsulatedCRLValue) revocationValue).getCRL());
    }
    return revocationValues;
  }// end getRevocationFromKeyInfoAndValues()

  /**
   * Helper function to extract all OCSPResponses given in the OCSPValues 
   * property of the UnsignedSignatureProperties. 
   * 
   * @return A List containing {@link OCSPResponse}.
   */
  @SuppressWarnings("rawtypes")
  private List getOCSPFromValues() throws XMLSignatureException
  {
    // Not guarded: coreValidate calls this only after getRevocationFromKeyInfoAndValues has shown
    // RevocationValues to be present.
    return toOCSPResponses(new ArrayList(unsignedProps_
        .getRevocationValues().getOCSPValues()));
  }// end getOCSPFromValues()

  /**
   * Replaces each {@link EncapsulatedOCSPValue} of the given list by its
   * {@link OCSPResponse}.
   *
   * @return the given list.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private static List toOCSPResponses(List ocspValues) throws XMLSignatureException
  {
    for (int i = 0; i < ocspValues.size(); i++)
    {
      try
      {
        ocspValues.set(i, new OCSPResponse(((EncapsulatedOCSPValue) ocspValues.get(i)).getOCSPResponse()));
      }
      catch (Exception e)
      {
        throw new XMLSignatureException(e);
      }
    }
    return ocspValues;
  }// end toOCSPResponses()

  @SuppressWarnings("rawtypes")
  private List getAttrAuthoritiesCertValues() throws XMLSignatureException
  {
    // A missing property yields an empty list, not an error.
    List attrCerts = new ArrayList();
    try
    {
      attrCerts.addAll(unsignedProps_
          .getAttrAuthoritiesCertValues().getCertificates());
    }
    catch (NullPointerException e)
    {
      return attrCerts;
    }
    for (int i = 0; i < attrCerts.size(); i++)
    {
      Object currentAttr = attrCerts.get(i);
      if (currentAttr instanceof EncapsulatedX509CertificateImpl)
      {
        attrCerts.set(i, ((EncapsulatedX509Certificate) currentAttr)
            .getX509Certificate());
      }
      else
      {
        // Entries other than EncapsulatedX509CertificateImpl are dropped, not rejected. For [a, x,
        // b], x is removed and b, now at index 1, is visited next.
        attrCerts.remove(i);
        // the next element has moved to index i
        i--;
        ltResult_.addSubResult("AttrauthoritiesCertValues",
            "AttrauthoritiesCertValues", "OtherCertificate are not supported!");
      }
    }
    return attrCerts;
  }// end getAttrAuthoritiesCertValues


  @SuppressWarnings({"rawtypes" })
  private List getAttributeRevocation()
  {
    ArrayList attributeRevocationValues;
    try
    {
      // A missing property adds an INFO entry and yields an empty list.
      attributeRevocationValues = new ArrayList(unsignedProps_
          .getAttributeRevocationValues().getCRLValues());
    } 
    catch (NullPointerException e)
    {
      ltResult_.addSubResult("INFO","AttributeRevocationValues",
                "No attribute revocation values in AttributeRevocationValues");
      return new ArrayList();
    }
    for (int i = 0; i < attributeRevocationValues.size(); i++)
    {
      Object currentRevocation = attributeRevocationValues.get(i);
      // Only Impl instances are converted; other entries stay as they are.
      if (currentRevocation instanceof EncapsulatedCRLValueImpl)
      {
        attributeRevocationValues.set(i, ((EncapsulatedCRLValue) currentRevocation)
            .getCRL());
      }
    }
    return attributeRevocationValues;
  }// end getAttributeRevocation()


  @SuppressWarnings({"rawtypes" })
  private List getAttributeOCSP() throws XMLSignatureException
  {
    ArrayList attributeOCSP;
    try
    {
      // Reads the same property again, so a missing one gives a second INFO entry under the same
      // name.
      attributeOCSP = new ArrayList(unsignedProps_
          .getAttributeRevocationValues().getOCSPValues());
    }
    catch (NullPointerException e)
    {
      ltResult_.addSubResult("INFO","AttributeRevocationValues",
                "No OCSP in AttributeRevocationValues");
      return new ArrayList();
    }
    return toOCSPResponses(attributeOCSP);
  }// end getAttributeOCSP()
  
  /**
   * Checks all core aspects of the signature. Specific to the Form all
   * validation has to be done in this function.
   * 
   * @param xadesSignature
   *          The corresponding XAdESSignature.
   * @param validateContext
   *          The corresponding XMLValidateContext.
   */
  @Override
  protected void coreValidate(XAdESSignature xadesSignature,
      XMLValidateContext validateContext) throws XMLSignatureException
  {
    // Runs the parent core checks first; the LT values below are read only after them.
    super.coreValidate(xadesSignature, validateContext);
    try
    {
      // Order matters: RevocationValues must be read before the OCSP values, and a missing
      // QualifyingProperties or UnsignedProperties also ends in the NullPointerException branch.
      unsignedProps_ = xadesSignature.getQualifyingProperties()
          .getUnsignedProperties().getUnsignedSignatureProperties();
      certValues_ = getCertsFromKeyInfoAndValues();
      revocationValues_ = getRevocationFromKeyInfoAndValues();
      ocspValues_ = getOCSPFromValues();
      attrCerts_ = getAttrAuthoritiesCertValues();
    }
    catch(XMLSignatureException e)
    {
    	certsPresent_ = false;
    	return;
    }
    catch (NullPointerException e)
    {
      // Helpers that failed with NullPointerException have already added a specific INCOMPLETE
      // entry; this adds the general one.
      ltResult_.addSubResult("INCOMPLETE","CoreValidation",
              "UnsignedSignatureProperties have to be present!");
      certsPresent_ = false;
      return;
    }

    // Kept outside the try because both catch their own NullPointerException and return empty
    // lists.
    attrRevocation_ = getAttributeRevocation();
    attrOCSP_ = getAttributeOCSP();
    
  }// end coreValidate()

}// end class BaseLineLT
