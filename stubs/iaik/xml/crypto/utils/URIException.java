// Stand-in for the outside class iaik.xml.crypto.utils.URIException: only the members this project calls; a plain checked exception.
package iaik.xml.crypto.utils;

public class URIException extends Exception {

  private static final long serialVersionUID = 1L;

  public URIException(String message) {
    super(message);
  }

  public URIException(String message, Throwable cause) {
    super(message, cause);
  }
}
