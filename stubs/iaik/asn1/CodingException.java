// Stand-in for the outside class iaik.asn1.CodingException: only the members this project calls; a checked exception for ASN.1 data that cannot be decoded or encoded.
package iaik.asn1;

/**
 * Thrown when ASN.1 data cannot be decoded or encoded.
 */
public class CodingException extends Exception {

  public CodingException(String message) {
    super(message);
  }

  public CodingException(String message, Throwable cause) {
    super(message, cause);
  }
}
