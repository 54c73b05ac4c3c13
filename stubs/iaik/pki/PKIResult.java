// Stand-in for the outside class iaik.pki.PKIResult: the outcome of one path validation, the JDK's PKIX result or a ValidationResultInvalid.
package iaik.pki;

import iaik.pki.pathvalidation.ValidationResultInvalid;

import java.security.cert.CertPathValidatorResult;

/**
 * The outcome of one path validation by {@link PKIModule}.
 */
public class PKIResult {

  private final Object validationResult_;
  private final boolean keyUsageValid_;

  /**
   * A valid path.
   *
   * @param validationResult the JDK's result (a <code>PKIXCertPathValidatorResult</code> or
   *        <code>PKIXCertPathBuilderResult</code>)
   * @param keyUsageValid whether the end entity's key usage allows the requested usages
   */
  public PKIResult(CertPathValidatorResult validationResult, boolean keyUsageValid) {
    validationResult_ = validationResult;
    keyUsageValid_ = keyUsageValid;
  }

  /**
   * A failed path.
   */
  public PKIResult(ValidationResultInvalid validationResult, boolean keyUsageValid) {
    validationResult_ = validationResult;
    keyUsageValid_ = keyUsageValid;
  }

  public boolean isValid() {
    return !(validationResult_ instanceof ValidationResultInvalid);
  }

  public boolean isKeyUsageValid() {
    return keyUsageValid_;
  }

  /**
   * Returns the failure reason, or <code>null</code> for a valid path.
   */
  public String getFailedReason() {
    return isValid() ? null : ((ValidationResultInvalid) validationResult_).getReason();
  }

  /**
   * Returns the failing certificate (1 = end entity), or 0.
   */
  public int getFailIndex() {
    return isValid() ? 0 : ((ValidationResultInvalid) validationResult_).getFailIndex();
  }

  /**
   * Returns a <code>ValidationResultInvalid</code> for a failed path, else the JDK's
   * <code>CertPathValidatorResult</code>.
   */
  public Object getValidationResult() {
    return validationResult_;
  }
}
