package iaik.xml.crypto.xades.form;

import iaik.logging.TransactionId;
import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.PKIException;
import iaik.utils.Util;
import iaik.x509.ocsp.BasicOCSPResponse;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.ResponseBytes;
import iaik.x509.ocsp.UnknownResponseException;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.pki.CertificatePathValidationException;
import iaik.xml.crypto.pki.CertificatePathValidationResult;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.utils.MatchDistinguishedName;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.xades.CRLIdentifier;
import iaik.xml.crypto.xades.CRLRef;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.CompleteRevocationRefs;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.OCSPRef;
import iaik.xml.crypto.xades.OtherRef;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.Data;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

/**
 * This class implements the "-C" level of the XAdES standard.
 */
public class C extends T {
  private XAdESFormValidationResult cResult_;

  /**
   * CertIDs of the CompleteCertificateRefs that could not be resolved to a certificate
   */
  protected List unsatisfiedCertificateRef_ = new ArrayList();

  /**
   * certificates resolved from the CompleteCertificateRefs, mapped to their CertID
   */
  protected java.util.Map certToCompleteCertificateRefsCertId_ = new HashMap();

  /**
   * unsatisfied CrlRefs
   */
  protected List unsatisfiedCrlRef_ = new ArrayList();

  /**
   * satisfied CrlRefs
   */
  protected java.util.Map crlTocompleteRevocationRefsCrlId_ = new HashMap();

  /**
   * unsatisfied OcspRefs
   */
  protected List unsatisfiedOcspRef_ = new ArrayList();

  /**
   * satisfied ocsps
   */
  protected HashMap ocspToCompleteRevocationRefsCrlId_ = new HashMap();

  /**
   * unsaitsfied OtherReferences
   */
  private ArrayList unsatisfiedOtherRef_ = new ArrayList();

  /**
   * satisfied OtherReferences
   */
  private HashMap otherToCompleteRevocationRefsCrlId_;

  /**
   * the EncapsulatedCRLValues
   */
  protected EncapsulatedCRLValue[] encapsulatedCRLValues_;

  /**
   * the EncapsulatedOCSPValues
   */
  protected EncapsulatedOCSPValue[] encapsulatedOCSPValues_;

  /**
   * whether an additional PKI check of the signing certificate is done
   * when the validation of the certificate chain fails
   */
  protected boolean additionalPKICheck_ = false;


  public C(
      XAdESCertificatePathValidator certificatePathValidator)
      throws PKIException {
    super(certificatePathValidator);
    cResult_ = new XAdESFormValidationResult("C");
    cResult_.setChild(super.getResult());
  }


  public C(
      XAdESCertificatePathValidator certificatePathValidator,
      boolean additionalPKICheck)
      throws PKIException {
    super(certificatePathValidator);
    additionalPKICheck_ = additionalPKICheck;
    cResult_ = new XAdESFormValidationResult("C");
    cResult_.setChild(super.getResult());
  }


  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.form.T#getSigningCertificteSupplementalCertificates()
   */
  protected X509Certificate[] getSigningCertificteSupplementalCertificates() {
    Set certs = new HashSet();
    certs.addAll(Arrays.asList(super.getSigningCertificteSupplementalCertificates()));
    certs.addAll(certToCompleteCertificateRefsCertId_.keySet());
    return (X509Certificate[])certs.toArray(
        new iaik.x509.X509Certificate[certs.size()]);
  }


  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.form.T#getSigningCertificteSupplementalCrls()
   */
  protected X509CRL[] getSigningCertificteSupplementalCrls() {
    Set crls = new HashSet();
    crls.addAll(Arrays.asList(super.getSigningCertificteSupplementalCrls()));
    crls.addAll(crlTocompleteRevocationRefsCrlId_.keySet());
    return (X509CRL[])crls.toArray(new iaik.x509.X509CRL[crls.size()]);
  }


  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.form.T#getSigningCertificteSupplementalOcsps()
   */
  protected OCSPResponse[] getSigningCertificteSupplementalOcsps() {
    Set ocsps = new HashSet();
    ocsps.addAll(Arrays.asList(super.getSigningCertificteSupplementalOcsps()));
    ocsps.addAll(ocspToCompleteRevocationRefsCrlId_.keySet());
    return (OCSPResponse[])ocsps.toArray(new OCSPResponse[ocsps.size()]);
  }


  /**
   * Reads in the CertID list of the complete certificate refs from the
   * document
   */
  protected final CertID[] getCompleteCertificateRefs(XAdESSignature xadesSignature) {
      List completeCertificateRefsList = null;
      try {
          completeCertificateRefsList = xadesSignature.getQualifyingProperties().getUnsignedProperties()
                  .getUnsignedSignatureProperties().getCompleteCertificateRefs().getCertRefs();
          return (CertID[]) completeCertificateRefsList
                  .toArray(new CertID[completeCertificateRefsList.size()]);
      } catch (NullPointerException npe) {
          isCompleteCertificateRefsRequired(completeCertificateRefsList);
          return null;
      }
  }
  
  /**
   * Reads List of Revocation Refs from Signature
   * 
   * @param xadesSignature
   * @return CompleteRevocationRefs
   */
  protected final CompleteRevocationRefs getCompleteRevocationRefs(XAdESSignature xadesSignature) {
      CompleteRevocationRefs completeRevocationRefs = null;
      try {
          completeRevocationRefs = xadesSignature.getQualifyingProperties().getUnsignedProperties()
                  .getUnsignedSignatureProperties().getCompleteRevocationRefs();
      } catch (NullPointerException npe) {
          //well, it is OK if we still get null
      }
      isCompleteRevocationRefsRequired(completeRevocationRefs);
      return completeRevocationRefs;
  }
  
  /**
   * Reads in the CRLReference list of the revocation refs
   * 
   * @param xadesSignature
   * @return the CRL References
   */
  protected final CRLRef[] getCrlRefs(XAdESSignature xadesSignature) {
      List crlRefsList = null;
      try {
          crlRefsList = getCompleteRevocationRefs(xadesSignature).getCRLRefs();
          return (CRLRef[]) crlRefsList.toArray(new CRLRef[crlRefsList.size()]);
      } catch (NullPointerException npe) {
          return null;
      }
  }
  
  /**
   * Returns the list of <code>OCSPRef</code>s.
   * 
   * @param xadesSignature
   * @return the OCSP references, or null if there are none
   */
  protected final OCSPRef[] getOcspRefs(XAdESSignature xadesSignature) {
      List ocspRefsList = null;
      try {
          ocspRefsList = getCompleteRevocationRefs(xadesSignature).getOCSPRefs();
          return (OCSPRef[]) ocspRefsList.toArray(new OCSPRef[ocspRefsList.size()]);
      } catch (NullPointerException npe) {
          return null;
      }
  }
  
  /**
   * Returns the list of <code>OtherRef</code>s.
   * 
   * @param xadesSignature
   * @return the other references, or null if there are none
   */
  protected final OtherRef[] getOtherRefs(XAdESSignature xadesSignature) {
      List otherRefsList = null;
	  try {
		  otherRefsList = getCompleteRevocationRefs(xadesSignature).getOtherRefs();
		  return (OtherRef[]) otherRefsList.toArray(new OtherRef[otherRefsList.size()]);
	  } catch (NullPointerException npe) {
		  return null;
	  }
  }
  
  /**
   * Reads A CertID List of the AttributeCertificateRefs from the document
   */
  protected final CertID[] getAttrCertificateRefs(XAdESSignature xadesSignature) {
      List attributeCertificateRefsList = null;
      try {
          attributeCertificateRefsList = xadesSignature.getQualifyingProperties().getUnsignedProperties()
                  .getUnsignedSignatureProperties().getAttributeCertificateRefs().getCertRefs();
          return (CertID[]) attributeCertificateRefsList
                  .toArray(new CertID[attributeCertificateRefsList.size()]);
      } catch (NullPointerException npe) {
    	  cResult_.addSubResult("INFO",
      		      "AttributeCertificateRefs","No AttributeCertificateRefs");
    	  return null;
      }
  }
  
  /**
   * @param xadesSignature
   * @return the CRL references, or null if there are none
   */
  protected final CRLRef[] getAttrCrlRefs(XAdESSignature xadesSignature) {
      List attrCrlRefsList = null;
      try {
          attrCrlRefsList = xadesSignature.getQualifyingProperties().getUnsignedProperties()
                  .getUnsignedSignatureProperties().getAttributeRevocationRefs().getCRLRefs();
          return (CRLRef[]) attrCrlRefsList.toArray(new CRLRef[attrCrlRefsList.size()]);
      } catch (NullPointerException npe) {
    	  cResult_.addSubResult("INFO",
        		"AttributeRevocationRefs","No AttributeRevocationRefs CRLRef");
    	  return null;
      }
  }
  
  /**
   * @param xadesSignature
   * @return the OCSP references, or null if there are none
   */
  protected final OCSPRef[] getAttrOcspRefs(XAdESSignature xadesSignature) {
      List attrOcspRefsList = null;
      try {
          attrOcspRefsList = xadesSignature.getQualifyingProperties().getUnsignedProperties()
                  .getUnsignedSignatureProperties().getAttributeRevocationRefs().getOCSPRefs();
          return (OCSPRef[]) attrOcspRefsList.toArray(new OCSPRef[attrOcspRefsList.size()]);
      } catch (NullPointerException npe) {
    	  cResult_.addSubResult("INFO",
        		"AttributeRevocationRefs","No AttributeRevocationRefs OCSPRef");
    	  return null;
      }
  }
  
  /**
   * @param xadesSignature
   * @return the other references, or null if there are none
   */
  protected final Object[] getAttrOtherRefs(XAdESSignature xadesSignature) {
      List attrOtherRefsList = null;
	try {
	      attrOtherRefsList = xadesSignature.getQualifyingProperties().getUnsignedProperties()
	              .getUnsignedSignatureProperties().getAttributeRevocationRefs().getOtherRefs();
	      return (Object[]) attrOtherRefsList.toArray(new Object[attrOtherRefsList.size()]);
	} catch (NullPointerException npe) {
		  cResult_.addSubResult("INFO",
	        		"AttributeRevocationRefs","No AttributeRevocationRefs OtherRef");
	    return null;
	}
  }

	/**
	 * checks whether the complete certificate refs are present and non-null.
	 * If not, inheriting implementations may invalidate the C-level
	 * signature instead of issuing a warning
	 * @param completeCertificateRefsList
	 */
	protected void isCompleteCertificateRefsRequired(List completeCertificateRefsList) {
		if (completeCertificateRefsList == null || completeCertificateRefsList.size() == 0) {
			cResult_.addSubResult("INCOMPLETE",
					"CompleteCertificateRefs","complete certificate refs are missing or empty!");
		}
	}
	
	/**
	 * checks whether the complete revocation refs are present and non-empty.
	 * If not, inheriting implementations may invalidate the C-level
	 * signature instead of issuing a warning
	 * @param completeRevocationRefs
	 */
	protected void isCompleteRevocationRefsRequired(CompleteRevocationRefs completeRevocationRefs) {
		if (completeRevocationRefs == null || completeRevocationRefs.getCRLRefs().size()+completeRevocationRefs.getOCSPRefs().size() == 0) {
			cResult_.addSubResult("INCOMPLETE",
					"CompleteRevocationRefs","complete certificate refs are missing or empty!");
		}
	}

  /**
   * override the generic validate method to gather the C references
   * to crls and ocsps.
   *
   * @param xadesSignature
   * @param context
   * @exception XMLSignatureException
   */
  protected void coreValidate(
      XAdESSignature xadesSignature,
      XMLValidateContext context)
      throws XMLSignatureException {

    super.coreValidate(xadesSignature, context);
    afterCoreValidation(xadesSignature, context);
  }


  /**
   * after the core validation of the C level verify the refernces to the
   * CRLs, OCSPs for the certificates present in the document
   * @param xadesSignature
   * @param context
   * @throws XMLSignatureException
   */
  protected void afterCoreValidation(
      XAdESSignature xadesSignature,
      XMLValidateContext context)
      throws XMLSignatureException {

    //-----CertificateRefs------
    CertID[] completeCertificateRefs =
    getCompleteCertificateRefs(xadesSignature);
    for (int i = 0; completeCertificateRefs != null
    && i < completeCertificateRefs.length; i++) {
      CertID certID = completeCertificateRefs[i];
      X509Certificate cert = checkCertID(certID, context);
      if (cert == null) {
        unsatisfiedCertificateRef_.add(certID);
      } else {
        this.certToCompleteCertificateRefsCertId_.put(cert, certID);
      }
    }    //for all certificateRefs

    //-----CRLRefs-----
    CRLRef[] crlRefs = getCrlRefs(xadesSignature);
    for (int i = 0; crlRefs != null && i < crlRefs.length; i++) {
      CRLRef crlRef = crlRefs[i];
      X509CRL crl = checkCrlRef(crlRef, xadesSignature, context);
      if (crl == null) {
        unsatisfiedCrlRef_.add(crlRef);
      } else {
        crlTocompleteRevocationRefsCrlId_.put(crl, crlRef);
      }
    }    //for all CrlRefs
    

    //----OCSPRefs-----
    OCSPRef[] ocspRefs = getOcspRefs(xadesSignature);
    for (int i = 0; ocspRefs != null && i < ocspRefs.length; i++) {
      OCSPRef ocspRef = ocspRefs[i];
      OCSPResponse ocsp = checkOCSPRef(ocspRef,xadesSignature,context);
        if (ocsp == null) {
          unsatisfiedOcspRef_.add(ocspRef);
        } else {
          ocspToCompleteRevocationRefsCrlId_.put(ocsp,ocspRef);
        }
    }

    //----OtherReferences-----
      OtherRef[] otherRefs = getOtherRefs(xadesSignature);
      for (int i = 0; otherRefs != null && i < otherRefs.length; i++){
        OtherRef otherRef = otherRefs[i];
        OCSPResponse other = checkOtherRef(otherRef, context);
        if (other == null) {
          unsatisfiedOtherRef_.add(otherRef);
       } else {
          otherToCompleteRevocationRefsCrlId_.put(other, otherRef);
       }
      }
  }


  /**
   *
   * @param unsigned_props
   * @param context
   */
  protected void doCertificateCheck(
      UnsignedSignatureProperties unsigned_props,
      XMLValidateContext context)
      throws
          CertificateException,
          URIReferenceException,
          IOException,
          CertificatePathValidationException {
    //try the normal validation first
    iaik.x509.X509Certificate[] chain =
    Util.convertCertificateChain(this.
        getSigningCertificteSupplementalCertificates());

    X509CRL[] crl = this.getSigningCertificteSupplementalCrls();
    OCSPResponse[] ocsp = this.getSigningCertificteSupplementalOcsps();

    if (chain.length != 0) {
      TransactionId tid = new TransactionIdImpl("CHAIN_C");
      CertificatePathValidationResult pki_result = null;
      chain = Util.createCertificateChain(
          (iaik.x509.X509Certificate) signingCertificteUsedForVerification_, chain);
      pki_result = this.certificatePathValidator_.validateCertificateChain(
          this.signingTime_,
          false,
          chain,
          this.getSigningCertificteSupplementalCertificates(),
          crl,
          ocsp,
          null,
          true,
          null,
          tid);
      if (pki_result.isCertificateValid()) {
        cResult_.addSubResult("VALID",
            "CompleteCertificateRefs",
            "All Certificates for signing are referenced by CompleteCertificateRef");
        cResult_.addSubResult("VALID",
            "CompleteRevocationRefs",
            "All RevocationValues for signing are referenced by CompleteRevocationRef");
        
      } else if (this.additionalPKICheck_) {
        //do a -C PKI check with additional elements
        this.doAdditionalCheck(crl, ocsp);
      } else if (pki_result.getFailedReason().equals("CERTIFICATE EXPIRED")
          || pki_result.getFailedReason().equals("CERTIFICATE NOT YET VALID")) {
        if (pki_result.getFailIndex() == 1) {   //the signing certificate failed, not the TrustAnchor
          this.doIncompleteValues("INCOMPLETE");
        }
      } else if (pki_result.getFailedReason().equals("CHAINING")
          || pki_result.getFailedReason().equals("EXTENSIONS")){
        this.doIncompleteValues("INCOMPLETE");
      }
    } //chain has lenght
  }
  
 
  private void doIncompleteValues(String result){
    cResult_.addSubResult(result,"CompleteCertificateRefs",
          "Not all Certificates for signing are referenced by CompleteCertificateRef");
    cResult_.addSubResult(result,"CompleteRevocationRefs",
          "Not all RevocationValues for signing are referenced by CompleteRevocationRef");
  }

  /**
   * does a "-C" check like the "-T" but with additional elements
   * @param crl
   * @param ocsp
   */
  protected void doAdditionalCheck(
  	  X509CRL[] crl, OCSPResponse[] ocsp) throws CertificatePathValidationException
  {

  	CertificatePathValidationResult pki_result =
  		this.certificatePathValidator_.validateCertificate(
  			this.signingTime_,
  			(iaik.x509.X509Certificate) this.signingCertificteUsedForVerification_,
  			this.getSigningCertificteSupplementalCertificates(),
  			crl,
  			ocsp,
  			null,
  			false,
  			null);

  	if (pki_result.isCertificateValid()) {
  		cResult_.addSubResult("VALID",
  	        "CertificatesValues",
    		"All Certificates for signing are in CertificateValues ");
  		cResult_.addSubResult("VALID",
  	       	"RevocationValues",
  				"All RevocationValues for signing are in RevocationValues ");


  	} else if (pki_result.getFailedReason().equals("CHAINING")) {
  		//NOP

  	} else if (pki_result.getFailIndex() == 1) {
  		//the signing certificate failed, not the TrustAnchor
  		if (pki_result.getFailedReason().equals("CERTIFICATE NOT YET VALID")) {
  			//NOP
  		} else if (pki_result.getFailedReason().equals("CERTIFICATE EXPIRED")){
  			//NOP
  		}
  	}
  }

  /**
   * returns the result of this validation
   *
   * @return the result of this validation
   */
  public XAdESFormValidationResult getResult() {
    return this.cResult_;
  }


  /**
   * Validates the "-C" level: runs the "-T" level validation, checks the
   * certificate path with the referenced certificates and revocation data
   * and reports the revocation references that could not be resolved.
   *
   * @param xadesSignature the XAdESSignature
   * @param context the XMLValidateContext
   * @return the result of this validation
   */
  public XAdESFormValidationResult validate(
      XAdESSignature xadesSignature,
      XMLValidateContext context)
      throws XMLSignatureException, URIReferenceException, TransformException {

    super.validate(xadesSignature, context);
    try {
      if (this.certificatePathValidator_ != null) {
        doCertificateCheck(xadesSignature.getQualifyingProperties().getUnsignedProperties()
            .getUnsignedSignatureProperties(), context);
        if (this.additionalPKICheck_) {
          cResult_.addSubResult("INFO", "CoreValidation",
              "The PKI-Check was done with additional information (with trustanchor)");
        } else {
          cResult_.addSubResult("INFO", "CoreValidation",
              "The PKI-Check was done with only the CertificatesValues and RevocationValues");
        }
      }
    } catch (CertificatePathValidationException e) {
      cResult_.addSubResult("INVALID", "CoreValidation",
          "Certificate path validation failed: " + e.getMessage());
    } catch (CertificateException | IOException e) {
      cResult_.addSubResult("INVALID", "CoreValidation",
          "Certificate path validation failed: " + e.getMessage());
    } catch (NullPointerException e) {
      cResult_.addSubResult("INCOMPLETE", "CoreValidation",
          "UnsignedSignatureProperties are not present");
    }
    checkCompleteCertificateRefs();

    Iterator it = unsatisfiedCrlRef_.iterator();
    while (it.hasNext()) {
      CRLRef crlRef = (CRLRef) it.next();
      cResult_.addSubResult("INVALID", "CompleteRevocationRefs",
          "Failed to dereference CRLRef's URI '" + crlRef.getCRLIdentifier().getURI() + "'"
          + " and retrieval through PKI validation (AIA, Stores) did not yield results as well.");
    }
    Iterator it1 = unsatisfiedOcspRef_.iterator();
    while (it1.hasNext()) {
      OCSPRef ocspRef = (OCSPRef) it1.next();
      cResult_.addSubResult("INVALID", "CompleteRevocationRefs",
          "Failed to dereference OCSPRef's URI '" + ocspRef.getOCSPIdentifier().getURI() + "'"
          + " and retrieval through PKI validation (Stores) did not yield results as well.");
    }
    Iterator it2 = unsatisfiedOtherRef_.iterator();
    while (it2.hasNext()) {
      it2.next();
      cResult_.addSubResult("INVALID", "CompleteRevocationRefs", "Failed to dereference OtherRef");
    }
    return cResult_;
  }

  // no further checks of the complete certificate refs are done here
  private void checkCompleteCertificateRefs() {
  }


  /**
   * dereferences the CRLs of the given CRL refs and returns the signing time.
   *
   * @param crlRefs the CRL refs
   * @param context the XMLValidateContext used for dereferencing
   * @return the signing time
   */
  protected Date getEarliestRetrievalTimeOf(CRLRef[] crlRefs, XMLValidateContext context) {
    URIDereferencer dereferencer = context.getURIDereferencer();
    if (dereferencer == null) {
      dereferencer = new URIDereferencerImpl();
    }
    for (int i = 0; i < crlRefs.length; i++) {
      CRLRef crlRef = crlRefs[i];
      try {
        CRLIdentifier crlId = crlRef.getCRLIdentifier();
        Data crlData = dereferencer.dereference((URIReference) crlId, context);
        if (crlData instanceof OctetStreamData) {
          new iaik.x509.X509CRL(((OctetStreamData) crlData).getOctetStream());
        }
      } catch (Exception e) {
        // CRLs that cannot be retrieved are skipped
      }
    }
    return this.signingTime_;
  }

  protected void checkIfGracePeriodHasPassed(CRLRef[] crlRefs, XMLValidateContext context) {
    getEarliestRetrievalTimeOf(crlRefs, context);
  }

  protected void checkIfGracePeriodHasPassed(OCSPRef[] ocspRefs, XMLValidateContext context) {
  }

  protected void checkIfGracePeriodHasPassed(Object[] otherRefs, XMLValidateContext context) {
  }

  /**
   * @return the grace period
   */
  protected long getGracePeriod() {
    return 10000L;
  }


  /**
   * try to find the CRL for the CRLRef. The following steps depend on
   * whether the CRLIdentifier of the CRLRef has an URI set or not:
   *   URI present:
   *     -1) findCrlValueBy(..)
   *     -2) dereference resource with the URIDereferencer of the context,
   *         base64 transform if a node set is returned
   *     -3) the CRL from the KeySelectorResult (ds:KeyInfo)
   *   URI absent (NULL):
   *     -1) getKeyInfoKeySelectorResultCrlBy(...)
   *     -2) findCrlBy(...)
   *
   * if none is found null is returned. Once found: Checking the
   * IssuerDN, the IssuerTime and CRLNumber fields with the ones in the CrlRef
   * and the digest of the CrlRef.
   *
   * @param crlRef the CRLRef for which a crl is to be found
   * @param xadesSignature the XAdESSignature
   * @param context the XMLValidateContext
   * @return null if a CRL was not found or does not match the CRLRef
   * @throws XMLSignatureException if something went wrong during the validation
   */
  protected X509CRL checkCrlRef(
      CRLRef crlRef,
      XAdESSignature xadesSignature,
      XMLValidateContext context)
      throws
        XMLSignatureException {

    X509CRL crl = null;
    X509CRL keySelectorResultCrl = getKeyInfoKeySelectorResultCrlBy(crlRef);

    if (crlRef.getCRLIdentifier().getURI() == null) {
      if (keySelectorResultCrl == null) {
        crl = findCrlBy(crlRef, xadesSignature, context);
      } else {
        crl = keySelectorResultCrl;
      }
    }
    else { 
      crl = findCrlValueBy(crlRef, xadesSignature, context);
      if (crl == null){
        URIDereferencer dereferencer = context.getURIDereferencer();
        if (dereferencer == null) {
          dereferencer = new URIDereferencerImpl();
        }
        Data data = null;
        try {
          data = dereferencer.dereference((URIReference) crlRef.getCRLIdentifier(), context);
          
          if (data instanceof NodeSetData) {
            TransformService subTransformService = null;
            Provider provider = null;
                           
            try{
              provider = XSecProvider.getDelegationProvider(
                                 "TransformService."+"http://www.w3.org/2000/09/xmldsig#base64", 
                                 null);
            } catch(NoSuchAlgorithmException e){
              throw new TransformException() {
                public Throwable getCause() {
                  return e;
                }
              };  
             }
            
            
            if (provider != null) {
              try {
                subTransformService = TransformService.getInstance(
                  "http://www.w3.org/2000/09/xmldsig#base64", "DOM", provider);
              } catch (NoSuchAlgorithmException e) {
                try {
                  subTransformService = TransformService.getInstance(
                    "http://www.w3.org/2000/09/xmldsig#base64", "DOM");
                } catch (NoSuchAlgorithmException e0) {
                  throw new TransformException(
                    "Delegation provider not registered, any more.", e0);
                }	
              }
            } else {
              try {
                subTransformService = TransformService.getInstance(
                  "http://www.w3.org/2000/09/xmldsig#base64", "DOM");
              } catch (NoSuchAlgorithmException e) {
                throw new TransformException(
                  "Delegation provider not registered, any more.", e);
              }	
            }
            data = subTransformService.transform(data, context);     
           }
          crl = new iaik.x509.X509CRL(((OctetStreamData)data).getOctetStream());
        }
        catch (URIReferenceException re) {
          cResult_.addSubResult(
              "INFO",
              "CompleteRevocationRefs",
              "Failed to dereference URI '"+crlRef.getCRLIdentifier().getURI());
        }
        catch (CRLException ce){
          cResult_.addSubResult(
              "INFO",
              "CompleteRevocationRefs",
              "Failed to dereference URI '"+crlRef.getCRLIdentifier().getURI()
              +"'. Problem with crl");
        }
        catch (TransformException te){
          this.cResult_.addSubResult(
              "INFO",
              "CompleteRevocationRefs",
              "Failed to dereference URI '"+crlRef.getCRLIdentifier().getURI()
              +"'. Problem with crl");
        }
        catch(IOException ieo){
          this.cResult_.addSubResult(
              "INFO",
              "CompleteRevocationRefs",
              "Failed to dereference URI '"+crlRef.getCRLIdentifier().getURI()
              +"'. Problem with crl");
        }
      }      
      if (crl != null) {
        if (keySelectorResultCrl != null && crl.equals(keySelectorResultCrl) == false) {
          cResult_.addSubResult(
              "INVALID",
              "CompleteRevocationRefs","the digest does match the CRL dereferenced" +
            		" from "+crlRef.getCRLIdentifier().getURI()+", but has discrepancies with crl from the KeyInfo");
        } 
      } else {
        crl = keySelectorResultCrl;
      }
    }

    if (crl == null){
      cResult_.addSubResult(
          "INFO",
          "CompleteRevocationRefs",
      "was not able to retrieve a crl from the KeySelectorResult (ds:KeyInfo) or " +
      "via C#findCrlBy() and defaults back to local stores AIA etc ...");
      return null;
    }

    if (MatchDistinguishedName.equals(crl.getIssuerDN(),crlRef.getCRLIdentifier().getIssuer()) == false) {
      cResult_.addSubResult("INVALID",
          "CompleteRevocationRefs",
          "The CRL IsserDN from CRL ref doesn't match the CRL: ( "
          + crlRef.getCRLIdentifier().getIssuer()
          + ", " + crl.getIssuerDN().getName() + ")");
      return null;
    }

    if (crl.getThisUpdate().equals(crlRef.getCRLIdentifier().getIssuerTime()) == false) {
      cResult_.addSubResult("INVALID",
          "CompleteRevocationRefs",
           "CRL IssuerTime from CRL ref doesn't match CRL ("
           + crlRef.getCRLIdentifier().getIssuerTime()
           + ", " + crl.getThisUpdate() + ")");
      return null;
    }

    java.math.BigInteger numberRef = crlRef.getCRLIdentifier().getNumber();
    java.math.BigInteger number = getCrlNumber(crl);
    if (numberRef != null) {
      if (numberRef.equals(number) == false) {
      cResult_.addSubResult("INVALID",
          "CompleteRevocationRefs",
          "CRL contains the CRLNumber extension, but "
          + crlRef.getCRLIdentifier().getURI() + " does not match CRL");
        return null;
      }
    }

    try {
      boolean valid = crlRef.validate(
           context,
           new OctetStreamData(new java.io.ByteArrayInputStream(crl.getEncoded())
               ,context.getBaseURI()
               , "application/pkix-crl")
               );
      if (valid) {
        cResult_.addSubResult("VALID",
            "CompleteRevocationRefs",
            crlRef.getCRLIdentifier().getURI() + " successfully secures the crl");

      } else {
        cResult_.addSubResult("INVALID",
            "CompleteRevocationRefs","CRL ref the digest does not match the crl");
      }
    } catch (CRLException e){
      cResult_.addSubResult("INCOMPLETE","CompleteRevocationRefs",
        crlRef.getCRLIdentifier().getURI() + " could not be checked");
      throw new XMLSignatureException("Cannot Encode CRL for calculating the digest", e);
    }
    return crl;
  }

  /**
   * try to find the OCSP response for the OCSPRef and check the responder id,
   * the produced at time and the digest of the OCSPRef against it.
   *
   * @param ocspRef the OCSPRef
   * @param xadesSignature the XAdESSignature
   * @param context the XMLValidateContext
   * @return the OCSP response, or null if none was found or it does not match the OCSPRef
   * @throws XMLSignatureException
   */
  protected OCSPResponse checkOCSPRef(
      OCSPRef ocspRef,
      XAdESSignature xadesSignature,
      XMLValidateContext context)
      throws
      XMLSignatureException {
  OCSPResponse ocsp = null;
  OCSPResponse keySelectorResultOcsp = null;
  
  if (ocspRef.getOCSPIdentifier().getURI() == null){
      if (keySelectorResultOcsp == null) {
        ocsp = findOcspBy(ocspRef, context, xadesSignature);
      }
    }
    else {
      ocsp = findOCSPValueBy(ocspRef,context, xadesSignature);
      if (ocsp == null) {
        URIDereferencer dereferencer = context.getURIDereferencer();
        if (dereferencer == null) {
          dereferencer = new URIDereferencerImpl();
        }
        Data data = null;
        try {
          data = dereferencer.dereference((URIReference) ocspRef.getOCSPIdentifier(), context);
          if(data instanceof NodeSetData){
            TransformService subTransformService;
            try {
              subTransformService = TransformService.getInstance(
              "http://www.w3.org/2000/09/xmldsig#base64", "DOM");
              data = subTransformService.transform(data, context);
            } catch (NoSuchAlgorithmException e) {
              throw new URIReferenceException(e);
            } catch (TransformException e) {
              throw new URIReferenceException(e);
            }
          }
          
          ocsp = new iaik.x509.ocsp.OCSPResponse(
              ((OctetStreamData)data).getOctetStream());
        }

        catch (URIReferenceException re) {
          cResult_.addSubResult(
              "INFO",
              "CompleteRevocationRefs",
              "Failed to dereference URI '"+ocspRef.getOCSPIdentifier().getURI());
        }
        catch (UnknownResponseException ure) {
          cResult_.addSubResult(
              "INFO",
              "CompleteRevocationRefs",
              "Failed to dereference URI '"+ocspRef.getOCSPIdentifier().getURI());
        }
        catch(IOException ieo){
          this.cResult_.addSubResult(
              "INFO",
              "CompleteRevocationRefs",
              "Failed to dereference URI '"+ocspRef.getOCSPIdentifier().getURI());
        }
        
        if (ocsp != null) {
          if (keySelectorResultOcsp != null && ocsp.equals(keySelectorResultOcsp) == false) {
            cResult_.addSubResult(
                "INVALID",
                "CompleteRevocationRefs","The digest does match OCSP dereferenced" +
                    " from "+ocspRef.getOCSPIdentifier().getURI()+" but has discrepancies with CRL from the KeyInfo");
          } 
        } else {
          ocsp = keySelectorResultOcsp;
        }
       
      }
    }
  
    
    if (ocsp == null){
      cResult_.addSubResult(
          "INFO",
          "CompleteRevocationRefs",
      "It was not able to retrieve a crl from the KeySelectorResult (ds:KeyInfo) or " +
      "via C#findCrlBy() and defaults back to local stores AIA etc ...");
      return null;
    }
    
    //--------responderID------
    iaik.x509.ocsp.ResponseBytes responseBytes = ocsp.getResponseBytes();
      if (!responseBytes.getResponseType().equals(BasicOCSPResponse.responseType)) {
          throw new IllegalArgumentException("Argument 'ocsp', response type must be 'BasicOCSPResponse'");
      }

      // only basicOCSPResponse supported
      BasicOCSPResponse basicOCSPResponse =
          (BasicOCSPResponse)responseBytes.getResponse();
      //pick up Resonder by Name
      String name = ocspRef.getOCSPIdentifier().getResponderId().byName();
      if (name != null && MatchDistinguishedName.equals(
          basicOCSPResponse.getResponderID().getName(), name) == false){
          this.cResult_.addSubResult(
              "INVALID",
              "CompleteRevocationRefs",
          "OCSP ref doesn't match OCSP");
        return null;
      }
      //pick up Responder by Key (SHA-1)
      byte[] keyHash = ocspRef.getOCSPIdentifier().getResponderId().byKey();
      if (keyHash != null && Arrays.equals(
          basicOCSPResponse.getResponderID().getKeyHash(), keyHash) == false) {
          this.cResult_.addSubResult(
              "INVALID",
              "CompleteRevocationRefs",
          "OCSP Ref is invalid");
        return null;
      }

      //Produced At
      if (basicOCSPResponse.getProducedAt().equals(
          ocspRef.getOCSPIdentifier().getProducedAt()) == false){
        this.cResult_.addSubResult(
            "INVALID",
            "CompleteRevocationRefs",
        "OCSP ref does not match basic OCSP response");
      return null;
      }
    
      //Checking for Digest value
      boolean valid = ocspRef.validate(
           context,
           new OctetStreamData(new java.io.ByteArrayInputStream(ocsp.getEncoded())
               ,context.getBaseURI()
               , "application/ocsp-response")
               );
      if ( valid ){
        cResult_.addSubResult("VALID",
            "CompleteRevocationRefs", "OCSP ref nsuccessfully secures the ocsp");
      }
      else { 
        cResult_.addSubResult("INVALID",
            "CompleteRevocationRefs","OCSP ref the digest does not match OCSP");
      }
      return ocsp;
  }

  
  // other references are not resolved
  private OCSPResponse checkOtherRef(OtherRef otherRef, XMLValidateContext context) {
      return null;
  }
    
  
  /** hook to find the OCSPResponse in an EncapsulatedOCSPValues Element
   *  wrt the ocsp ref; this implementation does not search and returns null.
   *
   * @param ocspRef the OCSPRef
   * @param context the XMLValidateContext
   * @param signature the XAdESSignature
   *
   * @return null
   */
  protected OCSPResponse findOCSPValueBy(
      OCSPRef ocspRef,
      XMLValidateContext context,
      XAdESSignature signature)
      throws XMLSignatureException {
    return null;
  }

  /**
   * try to find the OCSP in the local filesystem (files ending with ".ocsp"
   * colocated with the document) that matches the ocspRef.
   *
   * @param ocspRef the OCSPRef the response is matched against
   * @param context the XMLValidateContext is used for determining the base URI
   * from there the ocsp are tried to be retrieved
   * @param signature the XAdESSignature
   *
   * @return the OCSPResponse if found in the local filesystem, else null
   */
  protected OCSPResponse findOcspBy(
      OCSPRef ocspRef,
      XMLValidateContext context,
      XAdESSignature signature)
      throws XMLSignatureException {
    FilenameFilter filter = new FilenameFilter(){
      public boolean accept(File dir, String name) {
        if (name.endsWith(".ocsp")) {
          return true;
        }
        return false;
      }
    };

    File[] files = getColocatedFiles((DOMStructure)ocspRef, filter, context);

    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      OCSPResponse ocsp;
      try {
        FileInputStream in = new FileInputStream(file);
        try {
          ocsp = new OCSPResponse(new BufferedInputStream(in));
        } finally {
          in.close();
        }
      } catch (UnknownResponseException e1) {
        continue;
      } catch (FileNotFoundException e1) {
        continue;
      } catch (IOException e1) {
        continue;
      }
      if (matchOCSPAndRef(ocspRef, ocsp, context)) {
        return ocsp;
      }
    }
    cResult_.addSubResult(
            "INCOMPLETE",
            "CompleteRevocationRefs",
        "Could not find an OCSPResponse");
    return null;
  }


  /**
   * checks whether the specified ocspRef matches the ocsp response
   * @param ocspRef the OCSPRef
   * @param ocsp the OCSPResponse to check
   * @param context the XMLValidateContext
   * @return true if the digest of the ocspRef matches the ocsp response
   */
  protected boolean matchOCSPAndRef(
      OCSPRef ocspRef,
      OCSPResponse ocsp,
      XMLValidateContext context) {
      
      String name;
      byte[] keyHash;
      ResponseBytes responseBytes = ocsp.getResponseBytes();
      if (!responseBytes.getResponseType().equals(BasicOCSPResponse.responseType)) {
        cResult_.addSubResult(
              "INFO",
              "CompleteRevocationRefs",
          "response type must be 'BasicOCSPResponse'");
        return false;
      }

      // only basicOCSPResponse supported
      BasicOCSPResponse basicOCSPResponse =(BasicOCSPResponse)responseBytes.getResponse();

      //pick up Resonder by Name
      name = ocspRef.getOCSPIdentifier().getResponderId().byName();
      if (name != null && MatchDistinguishedName.equals(basicOCSPResponse.getResponderID().getName(), name)) {
        if (!basicOCSPResponse.getProducedAt().equals(ocspRef.getOCSPIdentifier().getProducedAt())){
        }
    }
      //pick up Responder by Key (SHA-1)
      keyHash = ocspRef.getOCSPIdentifier().getResponderId().byKey();
      if (keyHash != null && Arrays.equals(
          basicOCSPResponse.getResponderID().getKeyHash(),keyHash)){
        if (!basicOCSPResponse.getProducedAt().equals(ocspRef.getOCSPIdentifier().getProducedAt())){
        }
      }
      boolean valid;
      try {
        valid = ocspRef.validate(
             context,
             new OctetStreamData(new ByteArrayInputStream(ocsp.getEncoded()))
             );
      } catch (XMLSignatureException e) {
        return false;
      }

      if (valid == false) {
        return false;
      }

      return true;//all test passed
  }

  /** try to find the CRL in the EncapsulatedCRLValues of the document's
   * RevocationValues that matches the CRLRef.
   *
   * @param crlRef the crlRef
   * @param signature the XAdESSignature
   * @param context the XMLValidateContext
   * @return the matching CRL from the RevocationValues, or null
   */
  protected X509CRL findCrlValueBy(
      CRLRef crlRef,
      XAdESSignature signature,
      XMLValidateContext context)
      throws XMLSignatureException {

    if (this.encapsulatedCRLValues_ == null){
      this.encapsulatedCRLValues_ = getCrlValues(signature);
    }

    if (encapsulatedCRLValues_ != null) {
      for (int i = 0; i < encapsulatedCRLValues_.length; i++) {
        EncapsulatedCRLValue crlVal = encapsulatedCRLValues_[i];
        X509CRL crl = crlVal.getCRL();
        if (matchCrlAndRef(crlRef, crl, context)) {
          return crl;
        }
      }
    }

    return null;
  }
  
  /**
   * Returns the <code>EncapsulatedCRLValue</code>s of the RevocationValues
   * 
   * @param xadesSignature
   * @return the encapsulated CRL values, or null if there are none
   */
  protected final EncapsulatedCRLValue[] getCrlValues(XAdESSignature xadesSignature) {
      List crlValuesList = null;
      try {
          crlValuesList = getCompleteRevocationValues(xadesSignature).getCRLValues();
          return (EncapsulatedCRLValue[]) crlValuesList.toArray(
                  new EncapsulatedCRLValue[crlValuesList.size()]);
      } catch (NullPointerException npe) {
          return null;
      }
  }
  
  /**
   * Reads out Revocation Values from XAdESSignature
   * 
   * @param xadesSignature
   * @return Revocation Values
   */
  protected final RevocationValues getCompleteRevocationValues(XAdESSignature xadesSignature) {
      RevocationValues revocationValues = null;
      try {
          revocationValues = xadesSignature.getQualifyingProperties().getUnsignedProperties()
                  .getUnsignedSignatureProperties().getRevocationValues();
      } catch (NullPointerException npe) {
          //well, it is OK if we still get null
      }
      return revocationValues;
  }

  /** try to find the CRL in the local filesystem (files ending with ".crl"
   * colocated with the document or in the directory of the document's base URI)
   * that matches the crlRef.
   *
   * @param crlRef
   * @param signature
   * @param context used for determining the base URI
   * @return the crl or null if none crl was found
   */
  protected X509CRL findCrlBy(
      CRLRef crlRef,
      XAdESSignature signature,
      XMLValidateContext context)
      throws XMLSignatureException {

    FilenameFilter filter = new FilenameFilter() {
      public boolean accept(File dir, String name) {
        if (name.endsWith(".crl")) {
          return true;
        }
        return false;
      }
    };

    File[] files = getColocatedFiles((DOMStructure)crlRef, filter, context);
    if (context instanceof DOMValidateContext) {
      URL baseUrl = null;
      try {
        baseUrl = new URL(((DOMValidateContext)context).getNode().getBaseURI());
      } catch (MalformedURLException e) {
        baseUrl = null;
      }
      if (baseUrl != null && baseUrl.toExternalForm().startsWith("file:")) {
        File parentDir = new File(baseUrl.getFile());
        if (!parentDir.isDirectory()) {
          parentDir = parentDir.getParentFile();
        }
        if (parentDir != null) {
          File[] colocatedFiles = parentDir.listFiles(filter);
          File[] allFiles = new File[files.length + colocatedFiles.length];
          System.arraycopy(colocatedFiles, 0, allFiles, 0, colocatedFiles.length);
          System.arraycopy(files, 0, allFiles, colocatedFiles.length, files.length);
          files = allFiles;
        }
      }
    }

    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      X509CRL crl;
      try {
        FileInputStream in = new FileInputStream(file);
        try {
          crl = new iaik.x509.X509CRL(new BufferedInputStream(in));
        } finally {
          in.close();
        }
      } catch (CRLException e1) {
        continue;
      } catch (FileNotFoundException e1) {
        continue;
      } catch (IOException e1) {
        continue;
      }
      if (matchCrlAndRef(crlRef, crl, context)) {
        return crl;
      }
    }
    cResult_.addSubResult(
            "INCOMPLETE",
            "CompleteRevocationRefs",
        "Could not find a crl for CRL ref");
    return null;
  }

  protected boolean matchCrlAndRef(CRLRef crlRef, X509CRL crl, XMLCryptoContext context)
      throws XMLSignatureException {

    if ((MatchDistinguishedName.equals(crl.getIssuerDN(),crlRef.getCRLIdentifier().getIssuer())
        && crl.getThisUpdate().equals(crlRef.getCRLIdentifier().getIssuerTime())) &&
        	//the CRL number of the ref must be present and equal the one of the crl
	        ((crlRef.getCRLIdentifier().getNumber()!=null) && 
	        	crlRef.getCRLIdentifier().getNumber().equals(getCrlNumber(crl)))) {
	      return true;
	    }
    

    boolean valid;
    try {
      valid = crlRef.validate(
           context,
           new OctetStreamData(new ByteArrayInputStream(crl.getEncoded()),
               context.getBaseURI(),
               "application/pkix-crl"));
    } catch (CRLException e) {
      return false;
    } catch (XMLSignatureException e) {
    	return false;
    }

    if (valid == false) {
      return false;
    }

    return true;//all ok
  }

  
}
