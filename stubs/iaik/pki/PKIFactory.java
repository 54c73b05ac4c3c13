// Stand-in for the outside class iaik.pki.PKIFactory: the process-wide holder of the PKI configuration (a system property or the one last installed); it only holds things.
package iaik.pki;

import iaik.pki.store.certinfo.CertInfoStore;

/**
 * Process-wide access to the PKI configuration. Until {@link #configure} installs one, the
 * configuration is read from the system property {@value #ROOT_DIRECTORY_PROPERTY} at each
 * call; when it is unset there is no cert store.
 */
public class PKIFactory {

  /**
   * The system property naming the root folder of the directory cert store.
   */
  public static final String ROOT_DIRECTORY_PROPERTY = "iaik.pki.store.certstore.directory";

  private static final PKIFactory instance_ = new PKIFactory();

  private PKIConfiguration configuration_;

  private PKIFactory() {
  }

  public static PKIFactory getInstance() {
    return instance_;
  }

  /**
   * Installs the given configuration for the whole process. It replaces the system property.
   */
  public synchronized void configure(PKIConfiguration configuration) {
    configuration_ = configuration;
  }

  /**
   * Returns the installed configuration, or else one built from the system property.
   */
  public synchronized PKIConfiguration getConfiguration() {
    if (configuration_ != null) {
      return configuration_;
    }
    return new PKIConfiguration(System.getProperty(ROOT_DIRECTORY_PROPERTY));
  }

  /**
   * Returns the cert stores of the current configuration.
   */
  public CertInfoStore getCertInfoStore() {
    return new CertInfoStore(getConfiguration());
  }
}
