package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * Abstract base interface for the elements holding Base64-encoded PKI data
 * (EncapsulatedPKIDataType) as specified by ETSI TS 101 903.
 */
public interface EncapsulatedPKIData extends XMLStructure {

  /**
   * Returns the value of the <code>Id</code> attribute of this element.
   * @return the Id, or <code>null</code> if the element has none.
   */
  public abstract String getId();

  /**
   * Returns the URI of the encoding of the PKI data (the <code>Encoding</code> attribute).
   * @return the encoding, or <code>null</code> if absent (DER).
   */
  public abstract String getEncoding();

}
