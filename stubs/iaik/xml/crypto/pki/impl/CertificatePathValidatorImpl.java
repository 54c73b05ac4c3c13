// Stand-in for the outside class iaik.xml.crypto.pki.impl.CertificatePathValidatorImpl: holds profile, transaction id and logger and hands out the PKIModule that does the validation.
package iaik.xml.crypto.pki.impl;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pki.PKIConfiguration;
import iaik.pki.PKIFactory;
import iaik.pki.PKIModule;
import iaik.pki.PKIProfile;
import iaik.xml.crypto.pki.CertificatePathValidationException;
import iaik.xml.crypto.pki.CertificatePathValidator;

import java.io.File;

/**
 * Base of certificate path validators. Sub-classes validate with the {@link PKIModule} of
 * {@link #getPKIModule}.
 */
public class CertificatePathValidatorImpl implements CertificatePathValidator {

  protected Log log_;
  protected TransactionId tid_;
  protected PKIProfile pkiProfile_;

  private PKIConfiguration pkiConfiguration_;

  /**
   * Uses the given configuration, and installs it process-wide in
   * <code>PKIFactory.getInstance()</code> so that every user of the factory sees the same cert
   * store.
   *
   * @throws CertificatePathValidationException if the configuration names no existing folder
   */
  public CertificatePathValidatorImpl(PKIConfiguration pkiConfiguration, PKIProfile pkiProfile, TransactionId tid) throws CertificatePathValidationException {
    this(pkiProfile, tid);
    if (pkiConfiguration == null) {
      throw new NullPointerException("Parameter \"pkiConfiguration\" must not be null.");
    }
    String root = pkiConfiguration.getRootDirectory();
    if (root == null || !new File(root).isDirectory()) {
      throw new CertificatePathValidationException("The cert store folder " + root + " does not exist.");
    }
    pkiConfiguration_ = pkiConfiguration;
    PKIFactory.getInstance().configure(pkiConfiguration);
  }

  /**
   * Uses the configuration that <code>PKIFactory.getInstance()</code> holds when validating.
   */
  public CertificatePathValidatorImpl(PKIProfile pkiProfile, TransactionId tid) {
    pkiProfile_ = pkiProfile;
    tid_ = tid;
    log_ = new Log(getClass().getName());
  }

  /**
   * Returns a PKI module on this validator's configuration. The stand-in's module applies one
   * fixed policy, so the profile does not change it.
   */
  protected PKIModule getPKIModule(PKIProfile profile) {
    PKIConfiguration configuration = (pkiConfiguration_ != null) ? pkiConfiguration_ : PKIFactory.getInstance().getConfiguration();
    return new PKIModule(configuration);
  }
}
