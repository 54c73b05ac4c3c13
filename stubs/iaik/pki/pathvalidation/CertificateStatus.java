// Stand-in for the status type (not named by the project) returned by iaik.pki.pathvalidation.ValidationResultInvalid.getCertificateStatus(): holds the status code derived from the JDK's CertPathValidatorException reason.
package iaik.pki.pathvalidation;

/**
 * The revocation status of the certificate at which a path failed.
 */
public class CertificateStatus {

  /**
   * The certificate is revoked (JDK reason <code>REVOKED</code>).
   */
  public static final String REVOKED = "Revoked";

  /**
   * The revocation status was not established: the revocation data did not settle it
   * (JDK reason <code>UNDETERMINED_REVOCATION_STATUS</code>), or the path failed for another
   * reason before revocation was checked.
   */
  public static final String UNKNOWN = "Unknown";

  private final String statusCode_;

  public CertificateStatus(String statusCode) {
    statusCode_ = statusCode;
  }

  /**
   * Returns {@link #REVOKED} or {@link #UNKNOWN}.
   */
  public String getStatusCode() {
    return statusCode_;
  }
}
