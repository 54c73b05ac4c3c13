package iaik.xml.crypto.pki.xades;

import iaik.logging.TransactionId;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.pki.CertificatePathValidationException;
import iaik.xml.crypto.pki.CertificatePathValidationResult;
import iaik.xml.crypto.pki.CertificatePathValidator;
import iaik.xml.crypto.xades.CertID;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Interface to validate certificates and certificate chains for XAdES. It offers methods to 
 * validate X.509 certificates and X.509 certificate chains - like the CertificatePathValidator 
 * interface - but it additionally supports validation of CertID objects. A CertId is a 
 * special XAdES construct that contains an IssuerSerial and a digest of the actual X509 
 * certificate to be validated.  
 * 
 * @see CertificatePathValidator
 *
 */
public interface XAdESCertificatePathValidator extends CertificatePathValidator {

  /**
   * This validates the given certificate.
   * 
   * @param concernedDate the date the caller of this method is interested in the certificate validity
   * @param endEntity the X509 certificate to be validated 
   * @param additionalCerts optional additional X509 certificates supplied by the caller for validation   
   * @param additionalCRLs optional certificate revocation lists supplied by the caller for certificate revocation checking
   * @param additionalOCSPResponse optional certificate revocation data represented by OCSP responses supplied by the caller for certificate revocation checking
   * @param otherData - not used for X509 certificate validation.
   * @param onlySupplied true, if the supplied data shall only be used for validation (if any is supplied with the parameters)
   * @param usages the desired key usages of the subject's public key given in the end entity certificate, where the usages mean
   *   [0] -> "digitalSignature",
   *   [1] -> "nonRepudiation",
   *   [2] -> "keyEncipherment",
   *   [3] -> "dataEncipherment",
   *   [4] -> "keyAgreement",
   *   [5] -> "keyCertSign",
   *   [6] -> "cRLSign",
   *   [7] -> "encipherOnly",
   *   [8] -> "decipherOnly"
   *   or set to null in order to do not check the usages 
   * @return the CertificatePathValidationResult holding detailed information about the validation of the certificate
   * @throws CertificatePathValidationException if any error occurred during the validation of the certificate (not including plain path validation errors of the certificate by the implementing class)
   */
  public CertificatePathValidationResult validateCertificate(Date concernedDate, X509Certificate endEntity, X509Certificate[] additionalCerts, X509CRL[] additionalCRLs, OCSPResponse[] additionalOCSPResponse, Object[] otherData, boolean onlySupplied, boolean[] usages) throws CertificatePathValidationException;
  

  /**
   * This validates the given certificate.
   * 
   * @param concernedDate the date the caller of this method is interested in the certificate validity
   * @param endEntity the certId to be validated 
   * @param additionalCerts optional additional X509 certificates supplied by the caller for validation   
   * @param additionalCRLs optional certificate revocation lists supplied by the caller for certificate revocation checking
   * @param additionalOCSPResponse optional certificate revocation data represented by OCSP responses supplied by the caller for certificate revocation checking
   * @param otherData - not used for X509 certificate validation.
   * @param onlySupplied true, if the supplied data shall only be used for validation (if any is supplied with the parameters)
   * @param usages the desired key usages of the subject's public key given in the end entity certificate, where the usages mean
   *   [0] -> "digitalSignature",
   *   [1] -> "nonRepudiation",
   *   [2] -> "keyEncipherment",
   *   [3] -> "dataEncipherment",
   *   [4] -> "keyAgreement",
   *   [5] -> "keyCertSign",
   *   [6] -> "cRLSign",
   *   [7] -> "encipherOnly",
   *   [8] -> "decipherOnly"
   *   or set to null in order to do not check the usages 
   * @return the CertificatePathValidationResult holding detailed information about the validation of the certificate
   * @throws CertificatePathValidationException if any error occurred during the validation of the certificate (not including plain path validation errors of the certificate by the implementing class)
   */
  public CertificatePathValidationResult validateCertificate(Date concernedDate, CertID endEntity, X509Certificate[] additionalCerts, X509CRL[] additionalCRLs, OCSPResponse[] additionalOCSPResponse, Object[] otherData, boolean onlySupplied, boolean[] usages) throws CertificatePathValidationException;
  

  /**
   * This validates the given certificate chain. The certificate chain can be (but does not need to be) terminated by the root CA certificate or at least one of its sub CA certificates.
   * 
   * @param concernedDate the date the caller of this method is interested in the certificate chain validity
   * @param certificateChain the X509 certificate chain to be validated - only the first certificate must be a valid end entity certificate, not any of the other certificates
   * @param additionalCerts optional additional X509 certificates supplied by the caller for validation   
   * @param additionalCRLs optional certificate revocation lists supplied by the caller for certificate revocation checking
   * @param additionalOCSPResponse optional certificate revocation data represented by OCSP responses supplied by the caller for certificate revocation checking
   * @param otherData - not used for X509 certificate validation.
   * @param onlySupplied true, if the supplied data shall only be used for validation (if any is supplied with the parameters)
   * @param usages the desired key usages of the subject's public key given in the end entity certificate, where the usages mean
   *   [0] -> "digitalSignature",
   *   [1] -> "nonRepudiation",
   *   [2] -> "keyEncipherment",
   *   [3] -> "dataEncipherment",
   *   [4] -> "keyAgreement",
   *   [5] -> "keyCertSign",
   *   [6] -> "cRLSign",
   *   [7] -> "encipherOnly",
   *   [8] -> "decipherOnly"
   *   or set to null in order to do not check the usages 
   * @param tid the transaction ID for logging purposes
   * @return the CertificatePathValidationResult holding detailed information about the validation of the certificate
   * @throws CertificatePathValidationException if any error occurred during the validation of the certificate chain (not including plain path validation errors of the certificate by the implementing class)
   */	
  public CertificatePathValidationResult validateCertificateChain(Date concernedDate, boolean check, X509Certificate[] certificateChain, X509Certificate[] additionalCerts, X509CRL[] additionalCRLs, OCSPResponse[] additionalOCSPResponse, Object[] otherData, boolean onlySupplied, boolean[] usages, TransactionId tid) throws CertificatePathValidationException;
	
}
