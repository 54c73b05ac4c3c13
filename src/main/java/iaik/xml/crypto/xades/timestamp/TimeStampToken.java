package iaik.xml.crypto.xades.timestamp;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.xml.crypto.OctetStreamData;

/**
 * A time-stamp token, as delivered by a time-stamp authority.
 */
public interface TimeStampToken {

  /**
   * Returns the time of the time-stamp.
   * @return the time, or <code>null</code> if the token carries none.
   */
  public abstract Date getTime();

  /**
   * Returns the accuracy of the time, in milliseconds.
   * @return the accuracy, or -1 if the token does not tell.
   */
  public abstract long getAccuracy();

  /**
   * Returns the serial number of the token.
   * @return the serial number, or <code>null</code> if the token carries none.
   */
  public abstract BigInteger getSerialNumber();

  /**
   * Returns the name of the time-stamp authority.
   * @return the name of the authority, or <code>null</code> if the token carries none.
   */
  public abstract String getTSAIdentifier();

  /**
   * Returns the certificate of the time-stamp authority, if the token carries it.
   * @return the signing certificate, or <code>null</code>.
   */
  public abstract X509Certificate getTSACertificate();

  /**
   * Checks the signature of the token with the given certificate.
   * @param cert the certificate of the time-stamp authority.
   * @return <code>true</code> if the signature is valid, <code>false</code> otherwise.
   * @throws TimeStampTokenException if the token cannot be checked.
   */
  public abstract boolean validateSignature(X509Certificate cert) throws TimeStampTokenException;

  /**
   * Checks that the message imprint of the token is the digest of the given data.
   * @param data the time-stamped data.
   * @return <code>true</code> if the imprint matches, <code>false</code> otherwise.
   * @throws TimeStampTokenException if the digest cannot be computed.
   */
  public abstract boolean validateHashValue(OctetStreamData data) throws TimeStampTokenException;

}
