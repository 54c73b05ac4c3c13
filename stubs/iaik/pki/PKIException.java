// Stand-in for the outside class iaik.pki.PKIException: a checked exception for setup failures of the PKI layer (not for failed paths).
package iaik.pki;

/**
 * Thrown when the PKI layer cannot do its work at all, e.g. a certificate file of the directory
 * cert store cannot be read or the JDK's PKIX service is missing. A certification path that
 * fails validation is not an exception; it is an invalid {@link PKIResult}.
 */
public class PKIException extends Exception {

  public PKIException(String message) {
    super(message);
  }

  public PKIException(String message, Throwable cause) {
    super(message, cause);
  }
}
