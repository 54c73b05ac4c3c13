// Stand-in for the outside status type reached by iaik.tsp.TimeStampResp.getPKIStatusInfo(): holds the failInfo of a BouncyCastle TimeStampResponse.
package iaik.tsp;

public class PKIStatusInfo {

  private final PKIFailureInfo failureInfo_;

  PKIStatusInfo(org.bouncycastle.asn1.cmp.PKIFailureInfo failInfo) {
    failureInfo_ = failInfo == null ? null : new PKIFailureInfo(failInfo);
  }

  /** The failInfo, or null when the response has none. */
  public PKIFailureInfo getPKIFailureInfo() {
    return failureInfo_;
  }
}
