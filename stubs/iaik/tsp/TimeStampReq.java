// Stand-in for the outside class iaik.tsp.TimeStampReq: an RFC 3161 request (imprint and certReq only), DER-encoded by BouncyCastle.
package iaik.tsp;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encoding;

public class TimeStampReq {

  private final MessageImprint messageImprint_;
  private boolean certReq_;

  public TimeStampReq(MessageImprint messageImprint) {
    messageImprint_ = messageImprint;
  }

  public void setCertReq(boolean certReq) {
    certReq_ = certReq;
  }

  /** DER TimeStampReq, version 1, no policy, no nonce, no extensions; certReq only when TRUE. */
  public byte[] getEncoded() throws IOException {
    org.bouncycastle.asn1.tsp.TimeStampReq req = new org.bouncycastle.asn1.tsp.TimeStampReq(
        messageImprint_.toASN1(), null, null, certReq_ ? ASN1Boolean.TRUE : null, null);
    return req.getEncoded(ASN1Encoding.DER);
  }
}
