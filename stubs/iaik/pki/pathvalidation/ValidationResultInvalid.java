// Stand-in for the outside class iaik.pki.pathvalidation.ValidationResultInvalid: describes a failed path (reason, index, status) as mapped from the JDK's PKIX exception.
package iaik.pki.pathvalidation;

/**
 * Why a certification path failed.
 */
public class ValidationResultInvalid {

  private final String reason_;
  private final int failIndex_;
  private final CertificateStatus certificateStatus_;

  /**
   * @param reason the failure reason, e.g. <code>"CHAINING"</code>
   * @param failIndex the failing certificate, 1 for the end entity, 2 for its issuer and so on;
   *        0 when no single certificate failed
   * @param certificateStatus the revocation status of the failing certificate
   */
  public ValidationResultInvalid(String reason, int failIndex, CertificateStatus certificateStatus) {
    reason_ = reason;
    failIndex_ = failIndex;
    certificateStatus_ = certificateStatus;
  }

  public String getReason() {
    return reason_;
  }

  public int getFailIndex() {
    return failIndex_;
  }

  public CertificateStatus getCertificateStatus() {
    return certificateStatus_;
  }
}
