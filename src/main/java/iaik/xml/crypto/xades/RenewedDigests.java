package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.DigestMethod;

/**
 * <code>RenewedDigests</code> element
 * as specified by ETSI TS 101 903.
 * Holds digest values of the signed data objects recomputed with a stronger
 * digest method.
 */
public interface RenewedDigests extends XMLStructure {

  /**
   * Returns the digest method of the recomputed digest values.
   * @return the digest method.
   */
  public abstract DigestMethod getDigestMethod();

  /**
   * Returns the recomputed digest values.
   * @return the list of <code>RecomputedDigestValue</code>s.
   */
  public abstract List getRecomputedDigestValues();

}
