// Stand-in for the outside class iaik.utils.CryptoUtils: only the members this project calls; java.util.Arrays compares.
package iaik.utils;

import java.util.Arrays;

/**
 * Byte block helpers.
 */
public final class CryptoUtils {

  private CryptoUtils() {
  }

  /**
   * Returns -1 when both blocks hold the same bytes, else the index of the first difference (the
   * shorter length when one block is a prefix of the other).
   */
  public static int compareBlock(byte[] a, byte[] b) {
    return Arrays.mismatch(a, b);
  }
}
