package iaik.xml.crypto.xades.timestamp;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Checked exception for token errors. The cause is held in cause_ rather than passed to the
 * superclass, so getCause reads it there, and each printStackTrace overload prints it once
 * through getCause.
 */
public class TimeStampTokenException extends Exception {

  private static final long serialVersionUID = 1905935237923659713L;
  
  private Throwable cause_;
  
  public TimeStampTokenException() {
    super();
  }
  
  public TimeStampTokenException(String message) {
    super(message);
  }
  
  public TimeStampTokenException(String message, Throwable cause) {
    super(message);
    this.cause_ = cause;
  }
  
  public TimeStampTokenException(Throwable cause) {
    // A null cause gives both a null message and a null getCause().
    super(cause != null ? cause.getMessage() : null);
    this.cause_ = cause;
  }
  
  public void printStackTrace(PrintWriter s) {
    super.printStackTrace(s);
  }
  
  public void printStackTrace(PrintStream s) {
    super.printStackTrace(s);
  }
  
  public void printStackTrace() {
    super.printStackTrace();
  }
  
  public Throwable getCause() {
    return cause_;
  }

}
