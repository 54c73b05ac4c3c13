// Stand-in for the outside interface iaik.xml.crypto.pki.CertificatePathValidationResult: the outcome of a certificate path validation as the forms read it.
package iaik.xml.crypto.pki;

/**
 * The outcome of a certificate path validation.
 */
public interface CertificatePathValidationResult {

  /**
   * Returns true if the certificate's path validated at the date asked for.
   */
  public boolean isCertificateValid();

  /**
   * Returns true if the end entity's key usage allows the requested usages (always true when
   * none were requested).
   */
  public boolean isKeyUsageValid();

  /**
   * Returns why the path failed ("CERTIFICATE EXPIRED", "CERTIFICATE NOT YET VALID",
   * "REVOCATION", "CHAINING", "EXTENSIONS", ...); not <code>null</code> for a failed path.
   */
  public String getFailedReason();

  /**
   * Returns the failing certificate of a failed path: 1 for the end entity, 2 for its issuer and
   * so on; 0 when no single certificate failed.
   */
  public int getFailIndex();
}
