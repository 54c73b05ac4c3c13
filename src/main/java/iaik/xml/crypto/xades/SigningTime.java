package iaik.xml.crypto.xades;

import java.util.Date;

import javax.xml.crypto.XMLStructure;

/**
 * <code>SigningTime</code> element
 * as specified by ETSI TS 101 903.
 * The time at which the signer claims to have made the signature.
 */
public interface SigningTime extends XMLStructure {

  /**
   * Returns the claimed signing time.
   * @return the signing time.
   */
  public abstract Date getDate();

}
