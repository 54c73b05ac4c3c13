// Stand-in for the outside class iaik.utils.RFC2253NameParser: only the members this project calls; the JDK's X500Principal parses the text.
package iaik.utils;

import iaik.asn1.structures.Name;

import javax.security.auth.x500.X500Principal;

/**
 * Parses the string form of a distinguished name (RFC 2253) into a Name.
 */
public class RFC2253NameParser {

  private final String name_;

  public RFC2253NameParser(String name) {
    name_ = name;
  }

  /**
   * The parsed name; text that is not a distinguished name is rejected.
   */
  public Name parse() throws RFC2253NameParserException {
    try {
      return new Name(new X500Principal(name_));
    } catch (IllegalArgumentException e) {
      throw new RFC2253NameParserException("Invalid RFC 2253 name '" + name_ + "': " + e.getMessage(), e);
    }
  }
}
