package iaik.xml.crypto.xades;

import java.security.cert.X509CRL;

/**
 * <code>EncapsulatedCRLValue</code> element
 * as specified by ETSI TS 101 903.
 * An encapsulated CRL.
 */
public interface EncapsulatedCRLValue extends EncapsulatedPKIData {

  /**
   * Returns the CRL.
   * @return the CRL.
   */
  public abstract X509CRL getCRL();

}
