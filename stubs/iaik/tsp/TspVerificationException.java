// Stand-in for the outside class iaik.tsp.TspVerificationException: a time-stamp token failed its signature or certificate check.
package iaik.tsp;

public class TspVerificationException extends Exception {

  public TspVerificationException(String message, Throwable cause) {
    super(message, cause);
  }
}
