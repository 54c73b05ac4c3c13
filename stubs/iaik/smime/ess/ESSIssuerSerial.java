// Stand-in for the outside class iaik.smime.ess.ESSIssuerSerial: only the members this project calls; the value is BouncyCastle's IssuerSerial.
package iaik.smime.ess;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

/**
 * ESS IssuerSerial (RFC 5035): SEQUENCE { issuer GeneralNames, serialNumber INTEGER }.
 */
public class ESSIssuerSerial {

  private final IssuerSerial issuerSerial_;

  /**
   * Issuer as one directoryName.
   */
  public ESSIssuerSerial(Name issuer, BigInteger serialNumber) {
    issuerSerial_ = new IssuerSerial(issuer.toX500Name(), serialNumber);
  }

  /**
   * The certificate's issuer (exactly as encoded in it) and serial number.
   */
  public ESSIssuerSerial(X509Certificate cert) throws CertificateException {
    JcaX509CertificateHolder holder = new JcaX509CertificateHolder(cert);
    issuerSerial_ = new IssuerSerial(holder.getIssuer(), holder.getSerialNumber());
  }

  /**
   * Decodes from an ASN.1 IssuerSerial.
   */
  public ESSIssuerSerial(ASN1Object obj) throws CodingException {
    try {
      issuerSerial_ = IssuerSerial.getInstance(obj.toASN1Primitive());
    } catch (IllegalArgumentException | ClassCastException e) {
      throw new CodingException("Not an ESS IssuerSerial: " + e.getMessage(), e);
    }
  }

  public GeneralNames getIssuer() {
    return new GeneralNames(issuerSerial_.getIssuer());
  }

  public BigInteger getSerialNumber() {
    return issuerSerial_.getSerial().getValue();
  }

  public ASN1Object toASN1Object() {
    return new ASN1Object(issuerSerial_);
  }
}
