// Stand-in for the logger type (not named by the project) of the field log_ of iaik.xml.crypto.pki.impl.CertificatePathValidatorImpl: logging is java.util.logging's (info -> INFO, debug -> FINE).
package iaik.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes log records through a <code>java.util.logging.Logger</code> of the given name. Each
 * message is prefixed with its transaction id in square brackets when one is given.
 */
public class Log {

  private final Logger logger_;

  public Log(String name) {
    logger_ = Logger.getLogger(name);
  }

  /**
   * Logs at <code>Level.INFO</code>.
   */
  public void info(TransactionId tid, Object message, Throwable t) {
    log(Level.INFO, tid, message, t);
  }

  /**
   * Logs at <code>Level.FINE</code>.
   */
  public void debug(TransactionId tid, Object message, Throwable t) {
    log(Level.FINE, tid, message, t);
  }

  private void log(Level level, TransactionId tid, Object message, Throwable t) {
    if (!logger_.isLoggable(level)) {
      return;
    }
    String text = (tid != null) ? "[" + tid + "] " + message : String.valueOf(message);
    logger_.logp(level, logger_.getName(), null, text, t);
  }
}
