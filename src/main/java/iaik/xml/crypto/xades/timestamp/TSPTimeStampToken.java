package iaik.xml.crypto.xades.timestamp;

/**
 * A time-stamp token of the Time-Stamp Protocol (RFC 3161).
 */
public interface TSPTimeStampToken extends TimeStampToken {

  /**
   * Returns the DER encoding of the token.
   * @return the DER encoding.
   * @throws TimeStampTokenException if the token cannot be encoded.
   */
  public abstract byte[] getDEREncoded() throws TimeStampTokenException;

}
