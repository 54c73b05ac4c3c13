// Stand-in for the outside class iaik.xml.crypto.utils.Utils: only the members this project calls; list copies are java.util, random ids come from java.security.SecureRandom.
package iaik.xml.crypto.utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;

public final class Utils {

  private static final SecureRandom RANDOM = new SecureRandom();

  private Utils() {
  }

  /**
   * A new mutable copy of the list (empty for null); each entry must be an instance of type.
   */
  public static List copyList(List list, Class type) {
    return copyList(list, new Class[] { type }, "list", true, true);
  }

  /**
   * A new mutable copy of the list whose entries must be instances of type.
   *
   * @throws NullPointerException for a null list unless allowNull, or for a null entry
   * @throws IllegalArgumentException for an empty list unless allowEmpty
   * @throws ClassCastException for an entry of another type
   */
  public static List copyList(List list, Class type, String name, boolean allowNull, boolean allowEmpty) {
    return copyList(list, new Class[] { type }, name, allowNull, allowEmpty);
  }

  /**
   * As above, each entry being an instance of any one of the types.
   */
  public static List copyList(List list, Class[] types, String name, boolean allowNull, boolean allowEmpty) {
    if (list == null) {
      if (!allowNull) {
        throw new NullPointerException("Argument '" + name + "' must not be null");
      }
      return new ArrayList();
    }
    if (list.isEmpty() && !allowEmpty) {
      throw new IllegalArgumentException("Argument '" + name + "' must not be empty");
    }
    List copy = new ArrayList(list.size());
    for (Iterator it = list.iterator(); it.hasNext();) {
      Object o = it.next();
      if (o == null) {
        throw new NullPointerException("Argument '" + name + "' must not contain null");
      }
      boolean ok = false;
      for (int i = 0; i < types.length && !ok; i++) {
        ok = types[i].isInstance(o);
      }
      if (!ok) {
        throw new ClassCastException("Argument '" + name + "' contains an entry of type " + o.getClass().getName());
      }
      copy.add(o);
    }
    return copy;
  }

  /**
   * n random bytes as lower-case hex (2n characters); the caller puts a name prefix before it, so
   * the result is a valid XML ID.
   */
  public static String randomId(int n) {
    byte[] bytes = new byte[n];
    RANDOM.nextBytes(bytes);
    return HexFormat.of().formatHex(bytes);
  }
}
