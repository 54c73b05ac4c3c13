package iaik.xml.crypto.xades;

import java.util.Date;

import javax.xml.crypto.XMLStructure;

/**
 * <code>OCSPIdentifier</code> element
 * as specified by ETSI TS 101 903.
 * Identifies an OCSP response by responder and production time.
 */
public interface OCSPIdentifier extends XMLStructure {

  /**
   * Returns the URI where the OCSP response can be found.
   * @return the URI, or <code>null</code> if there is none.
   */
  public abstract String getURI();

  /**
   * Returns the identifier of the responder.
   * @return the responder id.
   */
  public abstract ResponderID getResponderId();

  /**
   * Returns the time at which the response was produced.
   * @return the production time.
   */
  public abstract Date getProducedAt();

}
