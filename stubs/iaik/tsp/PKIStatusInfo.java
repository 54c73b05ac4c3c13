// Stand-in for the outside status type reached by iaik.tsp.TimeStampResp.getPKIStatusInfo(): holds the failInfo of a BouncyCastle TimeStampResponse.
package iaik.tsp;

public class PKIStatusInfo {

  private final PKIFailureInfo failureInfo_;

  PKIStatusInfo(org.bouncycastle.asn1.cmp.PKIFailureInfo failInfo) {
    failureInfo_ = new PKIFailureInfo(failInfo);
  }

  /** Never null: a response without failInfo gives a PKIFailureInfo whose value is 0. */
  public PKIFailureInfo getPKIFailureInfo() {
    return failureInfo_;
  }
}
