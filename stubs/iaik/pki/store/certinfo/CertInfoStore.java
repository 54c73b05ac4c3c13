// Stand-in for the outside class iaik.pki.store.certinfo.CertInfoStore: lists the cert stores of a PKI configuration (at most one directory store); it only holds things.
package iaik.pki.store.certinfo;

import iaik.logging.TransactionId;
import iaik.pki.PKIConfiguration;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.directory.DirectoryCertStore;
import iaik.pki.store.certstore.directory.DirectoryCertStoreParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The cert stores of a PKI configuration.
 */
public class CertInfoStore {

  private final PKIConfiguration configuration_;

  public CertInfoStore(PKIConfiguration configuration) {
    configuration_ = configuration;
  }

  /**
   * Returns the configured cert stores: one directory store when the configuration names an
   * existing folder, else none. Never <code>null</code>.
   *
   * @param tid the transaction id (not used)
   */
  public Collection<CertStore> getCertStores(TransactionId tid) {
    List<CertStore> stores = new ArrayList<CertStore>();
    String root = configuration_.getRootDirectory();
    if (root != null && new File(root).isDirectory()) {
      stores.add(new DirectoryCertStore(new DirectoryCertStoreParameters(root)));
    }
    return stores;
  }
}
