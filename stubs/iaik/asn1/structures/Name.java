// Stand-in for the outside class iaik.asn1.structures.Name: only the members this project calls; the JDK's X500Principal parses, encodes, prints (RFC 2253) and compares.
package iaik.asn1.structures;

import iaik.utils.RFC2253NameParserException;

import java.io.IOException;
import java.security.Principal;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * An X.501 distinguished name. Two names are equal when their canonical RFC 2253 forms are equal
 * (X500Principal.equals).
 */
public class Name implements Principal {

  private final X500Principal principal_;

  public Name(X500Principal principal) {
    principal_ = principal;
  }

  /**
   * A name from its BouncyCastle form; the DER encoding is kept as it is.
   */
  public Name(X500Name name) {
    this(toPrincipal(name));
  }

  private static X500Principal toPrincipal(X500Name name) {
    try {
      return new X500Principal(name.getEncoded());
    } catch (IOException e) {
      throw new IllegalArgumentException("Cannot encode name: " + e.getMessage(), e);
    }
  }

  /**
   * The RFC 2253 string, most specific RDN first. RFC2253NameParser reads it back to an equal name.
   */
  public String getRFC2253String() throws RFC2253NameParserException {
    return getName();
  }

  /**
   * The RFC 2253 string, as getRFC2253String.
   */
  public String getName() {
    return principal_.getName(X500Principal.RFC2253);
  }

  /**
   * The BouncyCastle form of the name, from its DER encoding.
   */
  public X500Name toX500Name() {
    return X500Name.getInstance(principal_.getEncoded());
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Name)) {
      return false;
    }
    return principal_.equals(((Name) obj).principal_);
  }

  public int hashCode() {
    return principal_.hashCode();
  }

  public String toString() {
    return getName();
  }
}
