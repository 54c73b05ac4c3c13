package iaik.xml.crypto.xades.timestamp;

import javax.xml.crypto.OctetStreamData;

/**
 * Gets time-stamp tokens from a time-stamp authority. An extension context holds one
 * under the key <code>"iaik.xml.crypto.xades.timestamp.TimeStampProcessor"</code>.
 */
public interface TimeStampProcessor {

  /**
   * Gets a time-stamp token over the given data.
   * @param data the data to time-stamp.
   * @return the time-stamp token.
   * @throws TimeStampException if the time-stamp authority cannot be reached or refuses the
   * request.
   */
  public abstract TimeStampToken timeStamp(OctetStreamData data) throws TimeStampException;

}
