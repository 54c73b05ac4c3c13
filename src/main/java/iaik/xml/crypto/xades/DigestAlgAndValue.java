package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.DigestMethod;

/**
 * <code>DigestAlgAndValue</code> element
 * as specified by ETSI TS 101 903.
 * A digest method together with a digest value (DigestAlgAndValueType).
 */
public interface DigestAlgAndValue extends XMLStructure {

  /**
   * Returns the digest method.
   * @return the digest method.
   */
  public abstract DigestMethod getDigestMethod();

  /**
   * Returns the digest value.
   * @return the digest value.
   */
  public abstract byte[] getDigestValue();

}
