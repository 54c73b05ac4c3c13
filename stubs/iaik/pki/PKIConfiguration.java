// Stand-in for the outside class iaik.pki.PKIConfiguration: names the root folder of the directory cert store; the files are read by DirectoryCertStore.
package iaik.pki;

/**
 * The global PKI setup: the root folder of the directory cert store. The folder holds
 * sub-folders (one level deep) of certificate files (DER or PEM, one certificate per file);
 * sub-folders named <code>toBeAdded</code>, <code>toBeRemoved</code> and <code>CVS</code> are
 * skipped. Every self-signed certificate found there is a trust anchor, the others are extra
 * CA certificates for path building.
 */
public class PKIConfiguration {

  private final String rootDirectory_;

  /**
   * @param rootDirectory the path of the cert store's root folder, or <code>null</code> for no
   *        cert store
   */
  public PKIConfiguration(String rootDirectory) {
    rootDirectory_ = rootDirectory;
  }

  /**
   * Returns the path of the cert store's root folder, or <code>null</code>.
   */
  public String getRootDirectory() {
    return rootDirectory_;
  }
}
