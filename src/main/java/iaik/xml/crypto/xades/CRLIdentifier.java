package iaik.xml.crypto.xades;

import java.math.BigInteger;
import java.util.Date;

import javax.xml.crypto.XMLStructure;

/**
 * <code>CRLIdentifier</code> element
 * as specified by ETSI TS 101 903.
 * Identifies a CRL by issuer, issue time and number.
 */
public interface CRLIdentifier extends XMLStructure {

  /**
   * Returns the URI where the CRL can be found.
   * @return the URI, or <code>null</code> if there is none.
   */
  public abstract String getURI();

  /**
   * Returns the issuer of the CRL, as an RFC 2253 string.
   * @return the issuer name.
   */
  public abstract String getIssuer();

  /**
   * Returns the time at which the CRL was issued.
   * @return the issue time.
   */
  public abstract Date getIssuerTime();

  /**
   * Returns the CRL number.
   * @return the CRL number, or <code>null</code> if absent.
   */
  public abstract BigInteger getNumber();

}
