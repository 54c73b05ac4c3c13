// Stand-in for the outside class iaik.x509.ocsp.UnknownResponseException: only the members this project calls; a checked exception for an OCSP response type other than id-pkix-ocsp-basic.
package iaik.x509.ocsp;

/**
 * Thrown when a successful OCSP response carries a response type other than id-pkix-ocsp-basic.
 */
public class UnknownResponseException extends Exception {

  public UnknownResponseException(String message) {
    super(message);
  }
}
