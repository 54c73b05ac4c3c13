// Stand-in for the outside interface iaik.pki.store.certstore.CertStore: a configured source of certificates; reading them is the implementation's (see DirectoryCertStore).
package iaik.pki.store.certstore;

import iaik.pki.PKIException;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * A configured source of certificates. Not to be confused with
 * <code>java.security.cert.CertStore</code>.
 */
public interface CertStore {

  /**
   * Returns the type and location of this store.
   */
  public CertStoreParameters getParameters();

  /**
   * Reads all certificates of this store.
   *
   * @throws PKIException if the store cannot be read
   */
  public List<X509Certificate> getCertificates() throws PKIException;
}
