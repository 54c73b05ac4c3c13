// Stand-in for the outside class iaik.xml.crypto.utils.URI: only the members this project calls; parsing is java.net.URI's (RFC 2396).
package iaik.xml.crypto.utils;

import java.net.URISyntaxException;

public class URI {

  private final java.net.URI uri_;

  /**
   * @throws URIException if s is null or not RFC 2396 compliant
   */
  public URI(String s) throws URIException {
    if (s == null) {
      throw new URIException("URI must not be null");
    }
    try {
      uri_ = new java.net.URI(s);
    } catch (URISyntaxException e) {
      throw new URIException("'" + s + "' is not RFC 2396 compliant: " + e.getMessage(), e);
    }
  }

  /**
   * True for a same-document reference "#fragment".
   */
  public boolean isReference() {
    return toString().startsWith("#");
  }

  /**
   * True for the empty URI reference "", the whole document.
   */
  public boolean isEmpty() {
    return toString().isEmpty();
  }

  /**
   * The fragment as written, without '#'; null when there is none.
   */
  public String getReference() {
    return uri_.getRawFragment();
  }

  /**
   * The string this URI was made from.
   */
  public String toString() {
    return uri_.toString();
  }
}
