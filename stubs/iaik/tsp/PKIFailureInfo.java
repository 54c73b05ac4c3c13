// Stand-in for the outside failure-info type reached by iaik.tsp.TimeStampResp.getPKIStatusInfo().getPKIFailureInfo(): BouncyCastle's PKIFailureInfo bits.
package iaik.tsp;

public class PKIFailureInfo {

  private final int failureInfo_;

  PKIFailureInfo(org.bouncycastle.asn1.cmp.PKIFailureInfo failInfo) {
    failureInfo_ = failInfo.intValue();
  }

  /**
   * The failInfo bits as BouncyCastle's PKIFailureInfo.intValue() gives them (compare with its
   * constants, e.g. org.bouncycastle.asn1.cmp.PKIFailureInfo.badAlg).
   */
  public int getFailureInfo() {
    return failureInfo_;
  }
}
