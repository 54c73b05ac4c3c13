// Stand-in for the outside class iaik.utils.RFC2253NameParserException: only the members this project calls; a checked exception for names that are not RFC 2253 text.
package iaik.utils;

/**
 * Thrown when a distinguished name is not valid RFC 2253 text.
 */
public class RFC2253NameParserException extends Exception {

  public RFC2253NameParserException(String message, Throwable cause) {
    super(message, cause);
  }
}
