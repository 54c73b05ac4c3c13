// Stand-in for the outside class iaik.tsp.TSTInfo: the fields of a token's TSTInfo, read by BouncyCastle's TimeStampTokenInfo.
package iaik.tsp;

import iaik.asn1.structures.GeneralName;

import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.tsp.TimeStampTokenInfo;

public class TSTInfo {

  private final TimeStampTokenInfo info_;

  TSTInfo(TimeStampTokenInfo info) {
    info_ = info;
  }

  /** The tsa field, or null when the TSTInfo has none. */
  public GeneralName getTsa() {
    return info_.getTsa() == null ? null : new GeneralName(info_.getTsa());
  }

  public BigInteger getSerialNumber() {
    return info_.getSerialNumber();
  }

  public Date getGenTime() {
    return info_.getGenTime();
  }

  /** The accuracy field, or null when the TSTInfo has none. */
  public Accuracy getAccuracy() {
    return info_.getGenTimeAccuracy() == null ? null : new Accuracy(info_.getGenTimeAccuracy());
  }

  public MessageImprint getMessageImprint() {
    return new MessageImprint(info_.toASN1Structure().getMessageImprint());
  }
}
