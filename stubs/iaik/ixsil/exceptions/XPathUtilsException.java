// Stand-in for the outside class iaik.ixsil.exceptions.XPathUtilsException: only the members this project calls; a plain checked exception.
package iaik.ixsil.exceptions;

public class XPathUtilsException extends Exception {

  private static final long serialVersionUID = 1L;

  public XPathUtilsException(String message, Throwable cause) {
    super(message, cause);
  }
}
