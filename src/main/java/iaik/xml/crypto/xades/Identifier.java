package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>Identifier</code> element
 * as specified by ETSI TS 101 903.
 * An identifier URI, with a qualifier if it is an OID.
 */
public interface Identifier extends XMLStructure {

  /**
   * Returns the URI of this identifier.
   * @return the URI, or <code>null</code> if there is none.
   */
  public abstract String getURI();

  /**
   * Returns the qualifier of this identifier.
   * @return the qualifier, or <code>null</code> if the identifier has none.
   */
  public abstract Qualifier getQualifier();

  /**
   * The qualifier of an identifier that is an OID: the <code>Qualifier</code> attribute
   * with the value "OIDAsURI" or "OIDAsURN".
   */
  public static final class Qualifier {

    /**
     * The OID is given as a URI (Qualifier="OIDAsURI").
     */
    public static final Qualifier OID_AS_URI = new Qualifier("OIDAsURI");

    /**
     * The OID is given as a URN (Qualifier="OIDAsURN"), e.g. urn:oid:1.2.3.
     */
    public static final Qualifier OID_AS_URN = new Qualifier("OIDAsURN");

    private final String value_;

    private Qualifier(String value) {
      value_ = value;
    }

    /**
     * Returns the value of the <code>Qualifier</code> attribute.
     * @return "OIDAsURI" or "OIDAsURN".
     */
    public String toString() {
      return value_;
    }
  }

}
