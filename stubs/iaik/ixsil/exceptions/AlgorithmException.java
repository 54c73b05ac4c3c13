// Stand-in for the outside class iaik.ixsil.exceptions.AlgorithmException: only the members this project calls; a plain checked exception.
package iaik.ixsil.exceptions;

public class AlgorithmException extends Exception {

  private static final long serialVersionUID = 1L;

  public AlgorithmException(String message, Throwable cause) {
    super(message, cause);
  }
}
