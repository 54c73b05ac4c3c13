// Stand-in for the outside class iaik.asn1.ASN1Object: only the members this project calls; the value is a BouncyCastle ASN1Primitive.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * One decoded ASN.1 value.
 */
public class ASN1Object {

  private final ASN1Primitive value_;

  public ASN1Object(ASN1Encodable value) {
    value_ = value.toASN1Primitive();
  }

  /**
   * The BouncyCastle form of this value.
   */
  public ASN1Primitive toASN1Primitive() {
    return value_;
  }
}
