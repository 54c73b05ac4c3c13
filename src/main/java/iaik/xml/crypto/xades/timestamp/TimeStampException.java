package iaik.xml.crypto.xades.timestamp;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Checked exception that keeps its cause in its own field, not in the superclass; getCause reads
 * that field, and every printStackTrace overload prints the cause once, through getCause.
 */
public class TimeStampException extends Exception {

  private static final long serialVersionUID = 426930244894296222L;
  
  private Throwable cause_;
  
  public TimeStampException() {
    super();
  }
  
  public TimeStampException(String message) {
    super(message);
  }
  
  public TimeStampException(String message, Throwable cause) {
    super(message);
    this.cause_ = cause;
  }
  
  public TimeStampException(Throwable cause) {
    // The message is copied from the cause, and is null when the cause is null.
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
