// Stand-in for the outside class iaik.xml.crypto.utils.MatchDistinguishedName: only the members this project calls; names are compared by javax.security.auth.x500.X500Principal.
package iaik.xml.crypto.utils;

import java.security.Principal;

import javax.security.auth.x500.X500Principal;

public final class MatchDistinguishedName {

  private MatchDistinguishedName() {
  }

  /**
   * Whether the principal and the RFC 2253 string name the same distinguished name (compared in
   * canonical form, so case and spacing do not matter). False for null or unparseable input.
   */
  public static boolean equals(Principal dn, String name) {
    if (dn == null || name == null) {
      return false;
    }
    try {
      X500Principal a = (dn instanceof X500Principal) ? (X500Principal) dn : new X500Principal(dn.getName());
      return a.equals(new X500Principal(name));
    } catch (IllegalArgumentException e) {
      return false;
    }
  }
}
