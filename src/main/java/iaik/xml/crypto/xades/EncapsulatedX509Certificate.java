package iaik.xml.crypto.xades;

import java.security.cert.X509Certificate;

/**
 * <code>EncapsulatedX509Certificate</code> element
 * as specified by ETSI TS 101 903.
 * An encapsulated X.509 certificate.
 */
public interface EncapsulatedX509Certificate extends EncapsulatedPKIData {

  /**
   * Returns the certificate.
   * @return the certificate.
   */
  public abstract X509Certificate getX509Certificate();

}
