package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>UnsignedProperties</code> element
 * as specified by ETSI TS 101 903.
 * The properties not covered by the signature.
 */
public interface UnsignedProperties extends XMLStructure {

  /**
   * Returns the value of the <code>Id</code> attribute of this element.
   * @return the Id, or <code>null</code> if the element has none.
   */
  public abstract String getId();

  /**
   * Returns the <code>UnsignedSignatureProperties</code> element.
   * @return the unsigned signature properties, or <code>null</code> if absent.
   */
  public abstract UnsignedSignatureProperties getUnsignedSignatureProperties();

  /**
   * Returns the <code>UnsignedDataObjectProperties</code> element.
   * @return the unsigned data object properties, or <code>null</code> if absent.
   */
  public abstract UnsignedDataObjectProperties getUnsignedDataObjectProperties();

}
