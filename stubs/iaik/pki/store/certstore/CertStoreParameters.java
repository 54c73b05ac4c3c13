// Stand-in for the outside interface iaik.pki.store.certstore.CertStoreParameters: says a cert store's type; nothing else to do.
package iaik.pki.store.certstore;

/**
 * Describes where a cert store keeps its certificates.
 */
public interface CertStoreParameters {

  /**
   * Returns the store type, e.g. <code>"directory"</code>.
   */
  public String getType();
}
