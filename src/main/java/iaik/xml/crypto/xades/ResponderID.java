package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>ResponderID</code> element
 * as specified by ETSI TS 101 903.
 * Identifies an OCSP responder by name or by the hash of its public key.
 */
public interface ResponderID extends XMLStructure {

  /**
   * Returns the name of the responder, as an RFC 2253 string.
   * @return the name, or <code>null</code> if the responder is identified by key.
   */
  public abstract String byName();

  /**
   * Returns the SHA-1 hash of the public key of the responder.
   * @return the key hash, or <code>null</code> if the responder is identified by name.
   */
  public abstract byte[] byKey();

}
