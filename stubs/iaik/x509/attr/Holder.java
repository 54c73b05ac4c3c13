// Stand-in for the holder type the outside class iaik.x509.attr.AttributeCertificate returns: only the members this project calls; BouncyCastle's AttributeCertificateHolder matches.
package iaik.x509.attr;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

/**
 * The holder of an attribute certificate.
 */
public class Holder {

  private final AttributeCertificateHolder holder_;

  Holder(AttributeCertificateHolder holder) {
    holder_ = holder;
  }

  /**
   * True when the holder designates the certificate: by its issuer and serial number
   * (baseCertificateID) or by its subject (entityName).
   */
  public boolean identifiesCert(X509Certificate cert) throws CertificateEncodingException {
    return holder_.match(new JcaX509CertificateHolder(cert));
  }
}
