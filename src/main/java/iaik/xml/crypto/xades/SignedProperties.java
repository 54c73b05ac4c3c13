package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>SignedProperties</code> element
 * as specified by ETSI TS 101 903.
 * The properties covered by the signature.
 */
public interface SignedProperties extends XMLStructure {

  /**
   * Returns the value of the <code>Id</code> attribute of this element.
   * @return the Id, or <code>null</code> if the element has none.
   */
  public abstract String getId();

  /**
   * Returns the <code>SignedSignatureProperties</code> element.
   * @return the signed signature properties, or <code>null</code> if absent.
   */
  public abstract SignedSignatureProperties getSignedSignatureProperties();

  /**
   * Returns the <code>SignedDataObjectProperties</code> element.
   * @return the signed data object properties, or <code>null</code> if absent.
   */
  public abstract SignedDataObjectProperties getSignedDataObjectProperties();

}
