// Stand-in for the outside class iaik.xml.crypto.pki.CertificatePathValidationException: a checked exception for validations that cannot be done (not for failed paths).
package iaik.xml.crypto.pki;

/**
 * Thrown when a certificate path validation cannot be done at all. A path that fails validation
 * is reported by an invalid {@link CertificatePathValidationResult} instead.
 */
public class CertificatePathValidationException extends Exception {

  public CertificatePathValidationException(String message) {
    super(message);
  }

  public CertificatePathValidationException(String message, Throwable cause) {
    super(message, cause);
  }
}
