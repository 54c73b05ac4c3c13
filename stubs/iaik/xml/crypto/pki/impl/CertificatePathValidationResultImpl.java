// Stand-in for the outside class iaik.xml.crypto.pki.impl.CertificatePathValidationResultImpl: reads its answers from the PKIResult of the PKI module.
package iaik.xml.crypto.pki.impl;

import iaik.pki.PKIResult;
import iaik.xml.crypto.pki.CertificatePathValidationResult;

/**
 * A validation result backed by a {@link PKIResult}, or the result "no certificate found" when
 * built without one.
 */
public class CertificatePathValidationResultImpl implements CertificatePathValidationResult {

  private final PKIResult pkiResult_;

  /**
   * The result for a certificate that could not be found: invalid, reason
   * "CERTIFICATE NOT FOUND".
   */
  public CertificatePathValidationResultImpl() {
    pkiResult_ = null;
  }

  public CertificatePathValidationResultImpl(PKIResult pkiResult) {
    pkiResult_ = pkiResult;
  }

  /**
   * Returns the PKI module's result, or <code>null</code> if no certificate was found.
   */
  public PKIResult getPkiResult() {
    return pkiResult_;
  }

  public boolean isCertificateValid() {
    return pkiResult_ != null && pkiResult_.isValid();
  }

  public boolean isKeyUsageValid() {
    return pkiResult_ != null && pkiResult_.isKeyUsageValid();
  }

  public String getFailedReason() {
    return pkiResult_ == null ? "CERTIFICATE NOT FOUND" : pkiResult_.getFailedReason();
  }

  public int getFailIndex() {
    return pkiResult_ == null ? 0 : pkiResult_.getFailIndex();
  }
}
