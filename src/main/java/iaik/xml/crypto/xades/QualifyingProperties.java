package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>QualifyingProperties</code> element
 * as specified by ETSI TS 101 903.
 * The container of all the qualifying properties of a signature.
 */
public interface QualifyingProperties extends XMLStructure {

  /**
   * Returns the value of the <code>Id</code> attribute of this element.
   * @return the Id, or <code>null</code> if the element has none.
   */
  public abstract String getId();

  /**
   * Returns the value of the <code>Target</code> attribute, the reference to the
   * qualified signature.
   * @return the target.
   */
  public abstract String getTarget();

  /**
   * Returns the <code>SignedProperties</code> element.
   * @return the signed properties, or <code>null</code> if absent.
   */
  public abstract SignedProperties getSignedProperties();

  /**
   * Returns the <code>UnsignedProperties</code> element.
   * @return the unsigned properties, or <code>null</code> if absent.
   */
  public abstract UnsignedProperties getUnsignedProperties();

}
