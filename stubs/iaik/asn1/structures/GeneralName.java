// Stand-in for the outside class iaik.asn1.structures.GeneralName: only the members this project calls; the value is BouncyCastle's GeneralName.
package iaik.asn1.structures;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * One GeneralName (RFC 5280 4.2.1.6).
 */
public class GeneralName {

  /** Tag of the directoryName choice. */
  public static final int directoryName = org.bouncycastle.asn1.x509.GeneralName.directoryName;

  private final org.bouncycastle.asn1.x509.GeneralName name_;

  public GeneralName(org.bouncycastle.asn1.x509.GeneralName name) {
    name_ = name;
  }

  /**
   * A Name for a directoryName, a String for the string choices, else the BouncyCastle value.
   */
  public Object getName() {
    if (name_.getTagNo() == directoryName) {
      return new Name(X500Name.getInstance(name_.getName()));
    }
    if (name_.getName() instanceof ASN1String) {
      return ((ASN1String) name_.getName()).getString();
    }
    return name_.getName();
  }

  public String toString() {
    return getName().toString();
  }
}
