// Stand-in for the outside class iaik.x509.ocsp.ResponderID: only the members this project calls; BouncyCastle's ASN.1 ResponderID reads it.
package iaik.x509.ocsp;

import iaik.asn1.structures.Name;

/**
 * An OCSP responder id: a name (byName) or the SHA-1 hash of the responder's public key (byKey).
 */
public class ResponderID {

  private final Name name_;
  private final byte[] keyHash_;

  public ResponderID(byte[] keyHash) {
    name_ = null;
    keyHash_ = keyHash.clone();
  }

  public ResponderID(Name name) {
    name_ = name;
    keyHash_ = null;
  }

  ResponderID(org.bouncycastle.asn1.ocsp.ResponderID id) {
    if (id.getName() != null) {
      name_ = new Name(id.getName());
      keyHash_ = null;
    } else {
      name_ = null;
      keyHash_ = id.getKeyHash();
    }
  }

  /**
   * True for the name form.
   */
  public boolean byName() {
    return name_ != null;
  }

  /**
   * The name, or null for the key form.
   */
  public Name getName() {
    return name_;
  }

  /**
   * The key hash, or null for the name form.
   */
  public byte[] getKeyHash() {
    return keyHash_ == null ? null : keyHash_.clone();
  }
}
