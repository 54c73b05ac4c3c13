// Stand-in for the outside class iaik.asn1.structures.GeneralNames: only the members this project calls; the value is BouncyCastle's GeneralNames.
package iaik.asn1.structures;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of GeneralName values.
 */
public class GeneralNames {

  private final org.bouncycastle.asn1.x509.GeneralNames names_;

  public GeneralNames(org.bouncycastle.asn1.x509.GeneralNames names) {
    names_ = names;
  }

  /**
   * The entries of the given type (tag), in order; an empty array when there are none.
   */
  public GeneralName[] getNames(int type) {
    List<GeneralName> result = new ArrayList<GeneralName>();
    org.bouncycastle.asn1.x509.GeneralName[] all = names_.getNames();
    for (int i = 0; i < all.length; i++) {
      if (all[i].getTagNo() == type) {
        result.add(new GeneralName(all[i]));
      }
    }
    return result.toArray(new GeneralName[result.size()]);
  }
}
