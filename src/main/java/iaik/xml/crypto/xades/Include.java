package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>Include</code> element
 * as specified by ETSI TS 101 903.
 * Names a data object covered by an explicit time-stamp.
 */
public interface Include extends XMLStructure {

  /**
   * Returns the URI referencing the covered data object.
   * @return the URI, or <code>null</code> if there is none.
   */
  public abstract String getURI();

  /**
   * Returns the Id that the URI of this element points at (the URI without the leading "#").
   * @return the target Id, or <code>null</code> if there is none.
   */
  public abstract String getTargetId();

  /**
   * Tells whether the time-stamp covers the result of dereferencing and
   * transforming the <code>ds:Reference</code> named, rather than the element itself
   * (the <code>referencedData</code> attribute).
   * @return <code>true</code> if the referenced data is covered; <code>false</code> if the
   * attribute is absent or false.
   */
  public abstract boolean referencedData();

}
