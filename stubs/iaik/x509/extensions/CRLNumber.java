// Stand-in for the outside class iaik.x509.extensions.CRLNumber: only the members this project calls; iaik.x509.X509CRL reads the value with BouncyCastle.
package iaik.x509.extensions;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;

/**
 * The CRL number extension (RFC 5280 5.2.3).
 */
public class CRLNumber {

  /** The extension's OID, 2.5.29.20. */
  public static final ASN1ObjectIdentifier oid = Extension.cRLNumber;

  private final BigInteger number_;

  public CRLNumber(BigInteger number) {
    number_ = number;
  }

  public BigInteger getCRLNumber() {
    return number_;
  }
}
