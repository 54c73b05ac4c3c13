package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>RecomputedDigestValue</code> element
 * as specified by ETSI TS 101 903.
 * A digest value of a signed data object, recomputed for <code>RenewedDigests</code>.
 */
public interface RecomputedDigestValue extends XMLStructure {

  /**
   * Returns the position of the <code>ds:Reference</code> whose digest this is.
   * @return the order of the reference.
   */
  public abstract int getOrder();

}
