package iaik.xml.crypto.xades;

import javax.xml.crypto.URIReference;
import javax.xml.crypto.XMLStructure;

/**
 * <code>DataObjectFormat</code> element
 * as specified by ETSI TS 101 903.
 * Describes the format of a signed data object.
 */
public interface DataObjectFormat extends XMLStructure {

  /**
   * Returns the reference to the <code>ds:Reference</code> of the described data object.
   * @return the object reference.
   */
  public abstract URIReference getObjectReference();

  /**
   * Returns the description of the data object.
   * @return the description, or <code>null</code> if absent.
   */
  public abstract String getDescription();

  /**
   * Returns the identifier of the data object format.
   * @return the object identifier, or <code>null</code> if absent.
   */
  public abstract ObjectIdentifier getObjectIdentifier();

  /**
   * Returns the MIME type of the data object.
   * @return the MIME type, or <code>null</code> if absent.
   */
  public abstract String getMIMEType();

  /**
   * Returns the URI of the encoding of the data object.
   * @return the encoding, or <code>null</code> if absent.
   */
  public abstract String getEncoding();

}
