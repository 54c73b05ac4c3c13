// Stand-in for the outside class iaik.asn1.DerCoder: only the members this project calls; BouncyCastle's ASN.1 classes encode and decode.
package iaik.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * DER encoding and decoding of single ASN.1 values.
 */
public final class DerCoder {

  private DerCoder() {
  }

  /**
   * The DER encoding of the value.
   */
  public static byte[] encode(ASN1Object obj) {
    try {
      return obj.toASN1Primitive().getEncoded(ASN1Encoding.DER);
    } catch (IOException e) {
      throw new IllegalStateException("Cannot DER encode value: " + e.getMessage(), e);
    }
  }

  /**
   * Decodes exactly one ASN.1 value; trailing bytes are an error.
   */
  public static ASN1Object decode(byte[] der) throws CodingException {
    try {
      ASN1Primitive value = ASN1Primitive.fromByteArray(der);
      if (value == null) {
        throw new CodingException("No ASN.1 value in the data");
      }
      return new ASN1Object(value);
    } catch (IOException | RuntimeException e) {
      throw new CodingException("Cannot decode ASN.1 data: " + e.getMessage(), e);
    }
  }
}
