/*
 * Validates X.509 certificates, X.509 chains and XAdES CertID references by handing them to an
 * IAIK PKI module. The two X.509 methods convert the JCA certificates and CRLs to IAIK types, get
 * a PKIModule for the inherited profile and wrap the module's PKIResult. The CertID method first
 * turns the reference into a real certificate. It scans the directory cert stores known to the
 * PKIFactory's CertInfoStore for certificates whose issuer name and serial number match, keeps one
 * whose digest matches, and passes it to the X.509 overload. All methods share the inherited log_,
 * tid_ and pkiProfile_ fields, and report failures as CertificatePathValidationException.
 */
package iaik.xml.crypto.pki.xades.impl;

import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.pki.PKIConfiguration;
import iaik.pki.PKIException;
import iaik.pki.PKIFactory;
import iaik.pki.PKIModule;
import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.pki.store.certinfo.CertInfoStore;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.certstore.directory.DirectoryCertStoreParameters;
import iaik.utils.CryptoUtils;
import iaik.utils.Util;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.pki.CertificatePathValidationException;
import iaik.xml.crypto.pki.CertificatePathValidationResult;
import iaik.xml.crypto.pki.impl.CertificatePathValidationResultImpl;
import iaik.xml.crypto.pki.impl.CertificatePathValidatorImpl;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.IssuerSerial;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the <code>XAdESCertificatePathValidator</code> interface based on IAIK PKI.
 *
 *
 */
public class XAdESCertificatePathValidatorImpl extends CertificatePathValidatorImpl implements XAdESCertificatePathValidator {

  
  /**
   * Constructor given the concrete <code>PKIConfiguration</code>, the <code>PKIProfile</code> and the transaction id.
   * 
   * @param pkiConfiguration the concrete <code>PKIConfiguration</code>
   * @param pkiProfile the <code>PKIProfile</code>
   * @param tid the transaction id
   * 
   * @throws CertificatePathValidationException if the path validator cannot be created
   */
	public XAdESCertificatePathValidatorImpl(PKIConfiguration pkiConfiguration, PKIProfile pkiProfile, TransactionId tid) throws CertificatePathValidationException {
		// The validation methods below read the inherited pkiProfile_, tid_ and log_ fields rather
		// than keeping their own.
		super(pkiConfiguration, pkiProfile, tid);
	}

	/**
   * Constructor given the concrete <code>PKIProfile</code> and the transaction id.
   * 
   * @param pkiProfile the <code>PKIProfile</code>
   * @param tid the transaction id
   * 
   * @throws CertificatePathValidationException if the path validator cannot be created
   */
  public XAdESCertificatePathValidatorImpl(PKIProfile pkiProfile, TransactionId tid) throws CertificatePathValidationException {
    super(pkiProfile, tid);
  }

	
	/**
   * {@inheritDoc}
   */
	
	public CertificatePathValidationResult validateCertificate(Date concernedDate, X509Certificate endEntity, X509Certificate[] additionalCerts, X509CRL[] additionalCRLs, OCSPResponse[] additionalOCSPResponse, Object[] otherData, boolean onlySupplied, boolean[] usages) throws CertificatePathValidationException {
	  // These null checks run before the try block, so the NullPointerExceptions reach the caller
	  // unwrapped instead of as CertificatePathValidationException.
	  if (endEntity == null) {
	    throw new NullPointerException("Parameter \"endEntity\" must not be null.");
	  }
	  if (concernedDate == null) {
      throw new NullPointerException("Parameter \"concernedDate\" must not be null.");
    }
	  // otherData is only logged when it is non-empty and is never passed on, so validation uses
	  // X.509 data alone.
	  if ((otherData != null) && (otherData.length > 0)) {
	    log_.info(tid_, "Other PKI data than X509 data is not supported.", null);
	  }
	  try {
      // PKIModule works on IAIK types; a CertificateException from any conversion here is rethrown
      // as "Error converting certificate(s)".
      iaik.x509.X509Certificate iaikEndEntityCert = Util.convertCertificate(endEntity);
      
      iaik.x509.X509Certificate[] iaikAdditionalCerts = Util.convertCertificateChain(additionalCerts);
      // convertCRLs maps a null array to null, so absent CRLs stay absent for the module.
      iaik.x509.X509CRL[] iaikAdditionalCrls = convertCRLs(additionalCRLs);

      PKIModule pkiModule = getPKIModule(pkiProfile_);
      
      // The module receives the instance's tid_, and onlySupplied and usages are passed through
      // unchanged.
      PKIResult result = pkiModule.validateCertificate(concernedDate, iaikEndEntityCert, iaikAdditionalCerts, iaikAdditionalCrls, additionalOCSPResponse, onlySupplied, usages, tid_);
      // Any verdict, valid or not, is returned inside the wrapper; only conversion errors and
      // PKIException are thrown.
      return new CertificatePathValidationResultImpl(result);
    } catch (CertificateException certEx) {
      throw new CertificatePathValidationException("Error converting certificate(s): " + certEx.getMessage(), certEx);
    } catch (CRLException crlEx) {
      throw new CertificatePathValidationException("Error converting crl(s): " + crlEx.getMessage(), crlEx);
    } catch (PKIException pkiEx) {
      throw new CertificatePathValidationException("Could not validate certificate: " + pkiEx.getMessage(), pkiEx);
    }
	}

  
  /**
   * Returns the first valid result found. If none is valid, it returns the invalid result of the
   * last certificate that matched. If nothing matched, or no directory store exists, it returns an
   * empty CertificatePathValidationResultImpl. Example: store A holds a matching but invalid
   * certificate and store B holds no match; B sets cpvResult to an empty result, but the final
   * check swaps A's invalid result back in.
   */
  public CertificatePathValidationResult validateCertificate(Date concernedDate, CertID endEntity, X509Certificate[] additionalCerts, X509CRL[] additionalCRLs, OCSPResponse[] additionalOCSPResponse, Object[] otherData, boolean onlySupplied, boolean[] usages) throws CertificatePathValidationException {
    if (endEntity == null) {
      throw new NullPointerException("Parameter \"endEntity\" must not be null.");
    }
    if (concernedDate == null) {
      throw new NullPointerException("Parameter \"concernedDate\" must not be null.");
    }
    // Holds the outcome of the latest store processed; the final selection after the loop may
    // replace it.
    CertificatePathValidationResult cpvResult = null;
    if ((otherData != null) && (otherData.length > 0)) {
      log_.info(tid_, "Other PKI data than X509 data is not supported.", null);
    }
    try {
      
      // The issuer name is later compared by exact string equality with the certificate's RFC 2253
      // form, so any difference in spelling or spacing prevents a match.
      IssuerSerial issuerSerial = endEntity.getIssuerSerial();
      String issuerName = issuerSerial.getIssuerName();
      BigInteger serialNumber = issuerSerial.getSerialNumber();

      String digestAlgorithm = endEntity.getCertDigest().getDigestMethod().getAlgorithm();
      byte[] digestValue = endEntity.getCertDigest().getDigestValue();
      
      // Candidates that match by issuer name and serial number collect here; the list is created
      // once, before the store loop.
      List certificates = new ArrayList();
      
      // Stores come from the global PKIFactory's CertInfoStore, not from this validator's own
      // configuration.
      CertInfoStore certInfoStore = PKIFactory.getInstance().getCertInfoStore();
      Collection certStores = certInfoStore.getCertStores(null);
      Iterator it = certStores.iterator();
      boolean supportedCertStoreFound = false;
      CertificatePathValidationResult nextCpvResult = null;
      while (it.hasNext()) {
        CertStore certStore = (CertStore)it.next();
        
        CertStoreParameters certStoreParameters = certStore.getParameters();
        String type = certStoreParameters.getType();
        if (type.equals("directory")) {
          supportedCertStoreFound = true;
          DirectoryCertStoreParameters dirCertStoreParameters = (DirectoryCertStoreParameters)certStoreParameters;
          String rootDirectory = dirCertStoreParameters.getRootDirectory();
          File certificateRootDir = new File(rootDirectory);
          // iterate through all directories below rootDirectory
          File[] rootFiles = certificateRootDir.listFiles();
          // Only the direct subdirectories of the root are searched, one level deep; plain files
          // in the root itself are ignored.
          for (int i=0; i<rootFiles.length; i++) {
            File rootFile = rootFiles[i];
            if (rootFile.isDirectory()) {
              String name = rootFile.getName();
              if (name.equals("toBeAdded") || name.equals("toBeRemoved") || name.equals("CVS")) {
                continue;
              }
              File[] files = rootFile.listFiles();
              for (int j=0; j<files.length; j++) {
                // Every file in a subdirectory is parsed as a certificate. A file that cannot be
                // parsed throws, and the generic catch below turns that into a failure of the
                // whole call.
                FileInputStream fis = new FileInputStream(files[j]);
                iaik.x509.X509Certificate certificate;
                try {
                  certificate = new iaik.x509.X509Certificate(fis);
                } finally {
                  // The finally block closes the stream even when parsing throws.
                  fis.close();
                }
                // The IAIK certificate's issuer DN is cast to Name so that it can be rendered in
                // the RFC 2253 form used for the comparison.
                String certIssuerName = ((Name)certificate.getIssuerDN()).getRFC2253String();
                BigInteger certSerialNumber = certificate.getSerialNumber();
                if (certIssuerName.equals(issuerName) &&
                    certSerialNumber.equals(serialNumber)
                    ) {
                  certificates.add(certificate);
                }
              } 
            }
          }
          // With no candidates, cpvResult becomes an empty result and the loop moves on to the
          // next store.
          if (certificates.size() == 0) {
            // no certificates were found for the given issuer name and serial number
            log_.debug(tid_, "Could not find a certificate for the given end entity CertID in directory certstore.", null);
            cpvResult = new CertificatePathValidationResultImpl();
          } else {
            // we found at least one certificate for the given issuer name and serial number
            // so check if one of those matches the given digest value
            log_.debug(tid_, "Found " + certificates.size() + " matching IssuerSerial of end entity CertId in directory certstore.", null);
            Iterator certIt = certificates.iterator();
            iaik.x509.X509Certificate matchingCert = null;
            while (certIt.hasNext()) {
              iaik.x509.X509Certificate actualCert = (iaik.x509.X509Certificate)certIt.next();
              byte[] actualCertDigestValue;
              // SHA-1 is compared against the certificate's fingerprint. Any other algorithm URI
              // is mapped to its JCA digest name; DigestMethodImpl throws for URIs it does not know.
              if (digestAlgorithm.equals("http://www.w3.org/2000/09/xmldsig#sha1")) {
                byte[] compareDigestValue = actualCert.getFingerprintSHA();
                // compareBlock returning -1 is treated as equal digests; the first candidate that
                // matches wins and the search stops.
                if (CryptoUtils.compareBlock(compareDigestValue, digestValue) == -1) {
                  matchingCert = actualCert;
                  break;
                }               
              } else {
                new DigestMethodImpl(digestAlgorithm, null);
                // The digest is computed over the certificate's encoded bytes, using the JCA
                // algorithm name mapped from the XML digest URI.
                MessageDigest messageDigest = MessageDigest.getInstance(DigestMethodImpl.getJCAName(digestAlgorithm));
                actualCertDigestValue = messageDigest.digest(actualCert.getEncoded());
                if (CryptoUtils.compareBlock(actualCertDigestValue, digestValue) == -1) {
                  matchingCert = actualCert;
                  break;
                }
              }
            }
                        
            // When candidates exist but none has a matching digest, the result is reset to empty
            // before going on to the next store.
            if (matchingCert == null) {
              log_.debug(tid_, "Could not find a certificate matching digest value of the given end entity CertID in directory certstore.", null);
              cpvResult = new CertificatePathValidationResultImpl();
              continue;  // check next cert store
            } else {
              // call plain X509 validation for the matching certificate
              cpvResult = validateCertificate(concernedDate, matchingCert, additionalCerts, additionalCRLs, additionalOCSPResponse, null, onlySupplied, usages); 
              // The nested call passes null as otherData, so it logs nothing about it; a valid
              // result ends the search at once, and the remaining stores are not scanned.
              if (cpvResult.isCertificateValid()) {
                return cpvResult;
              } else {
                // store still invalid result in variable nextCpvResult and go on with next certstore
                nextCpvResult = cpvResult;
                continue;
              }
            }
          }         
        } else {
          log_.info(tid_, "Cert store of type " + type + " currently not supported.", null);
        }
      }
      // Without any directory store, the result is empty; otherwise an invalid result from a
      // matched certificate takes precedence over an empty "not found" result.
      if (!supportedCertStoreFound) {
        log_.info(tid_, "No supported cert store available.", null);
        cpvResult = new CertificatePathValidationResultImpl();
      } else {
        if (nextCpvResult != null) {
          cpvResult = nextCpvResult;
        }
      }      
    } catch (CertificatePathValidationException cpvEx) {
      // Exceptions from the nested X.509 validation are rethrown as they are, so they are not
      // wrapped a second time.
      throw cpvEx;
    } catch (Exception certEx) {
      // Everything else, such as I/O errors, unknown digest algorithms or runtime exceptions, is
      // wrapped with the "Could not validate certificate" message.
      throw new CertificatePathValidationException("Could not validate certificate: " + certEx.getMessage(), certEx);
    }
    return cpvResult;	
  }
	
  
  
  /**
   * Keeps length and order. Elements that already are IAIK CRLs are reused by cast; the others are
   * re-parsed from their encoded form, which may throw CRLException.
   */
  private iaik.x509.X509CRL[] convertCRLs(X509CRL[] crls) throws CRLException {
    if (crls == null) {
      return null;
    }
    int length = crls.length;
    iaik.x509.X509CRL[] iaikCrls = new iaik.x509.X509CRL[length];
    for (int i=0; i<length; i++) {
      if (crls[i] instanceof iaik.x509.X509CRL) {
        iaikCrls[i] = (iaik.x509.X509CRL)crls[i];
      } else {
        iaikCrls[i] = new iaik.x509.X509CRL(crls[i].getEncoded());
      }
    }      
    return iaikCrls;
  }
  
  
	
	/**
   * {@inheritDoc}
   */
	public CertificatePathValidationResult validateCertificateChain(Date concernedDate, boolean check, X509Certificate[] certificateChain, X509Certificate[] additionalCerts, X509CRL[] additionalCRLs, OCSPResponse[] additionalOCSPResponse, Object[] otherData, boolean onlySupplied, boolean[] usages, TransactionId tid) throws CertificatePathValidationException {
    // Only certificateChain and concernedDate are required; the other arrays may be null and are
    // converted or passed on as they are.
    if (certificateChain == null) {
      throw new NullPointerException("Parameter \"endEntity\" must not be null.");
    }
    if (concernedDate == null) {
      throw new NullPointerException("Parameter \"concernedDate\" must not be null.");
    }
    if ((otherData != null) && (otherData.length > 0)) {
      log_.info(tid_, "Other PKI data than X509 data is not supported.", null);
    }
    try {
      // The conversion keeps the chain's order, so the first element stays the end entity
      // certificate the module validates.
      iaik.x509.X509Certificate[] iaikCertificateChain = Util.convertCertificateChain(certificateChain);
      iaik.x509.X509Certificate[] iaikAdditionalCerts = Util.convertCertificateChain(additionalCerts);
      iaik.x509.X509CRL[] iaikAdditionalCrls = convertCRLs(additionalCRLs);
      
      PKIModule pkiModule = getPKIModule(pkiProfile_);
      
      // The check flag is handed to the module unchanged; this class does not read it itself.
      PKIResult result = pkiModule.validateCertificateChain(concernedDate, check, iaikCertificateChain, iaikAdditionalCerts, iaikAdditionalCrls, additionalOCSPResponse, onlySupplied, usages, tid_);
      return new CertificatePathValidationResultImpl(result);
    } catch (CertificateException certEx) {
      throw new CertificatePathValidationException("Error converting certificate(s): " + certEx.getMessage(), certEx);
    } catch (CRLException crlEx) {
      throw new CertificatePathValidationException("Error converting crl(s): " + crlEx.getMessage(), crlEx);
    } catch (PKIException pkiEx) {
      throw new CertificatePathValidationException("Could not validate certificate: " + pkiEx.getMessage(), pkiEx);
    }
	}

  
}
