// Stand-in for the outside class iaik.pki.store.certstore.directory.DirectoryCertStoreParameters: names the root folder of a directory cert store; nothing else to do.
package iaik.pki.store.certstore.directory;

import iaik.pki.store.certstore.CertStoreParameters;

/**
 * Parameters of a cert store kept in a folder: a root folder with sub-folders (one level deep)
 * of certificate files.
 */
public class DirectoryCertStoreParameters implements CertStoreParameters {

  public static final String TYPE = "directory";

  private final String rootDirectory_;

  public DirectoryCertStoreParameters(String rootDirectory) {
    rootDirectory_ = rootDirectory;
  }

  public String getType() {
    return TYPE;
  }

  /**
   * Returns the path of the root folder.
   */
  public String getRootDirectory() {
    return rootDirectory_;
  }
}
