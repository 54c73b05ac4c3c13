package iaik.xml.crypto.xades;

import java.math.BigInteger;

import javax.xml.crypto.XMLStructure;

/**
 * <code>IssuerSerialV2</code> element
 * as specified by ETSI TS 101 903.
 * The Base64 DER encoding of an ESS <code>IssuerSerial</code> (RFC 5035).
 */
public interface IssuerSerialV2 extends XMLStructure {

  /**
   * Returns the issuer distinguished name, as an RFC 2253 string.
   * @return the issuer name, or <code>null</code> if the encoding names none.
   */
  public abstract String getIssuerName();

  /**
   * Returns the serial number of the certificate.
   * @return the serial number.
   */
  public abstract BigInteger getSerialNumber();

}
