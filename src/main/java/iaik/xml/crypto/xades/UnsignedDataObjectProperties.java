package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>UnsignedDataObjectProperties</code> element
 * as specified by ETSI TS 101 903.
 * The unsigned properties that qualify the signed data objects.
 */
public interface UnsignedDataObjectProperties extends XMLStructure {

  /**
   * Returns the value of the <code>Id</code> attribute of this element.
   * @return the Id, or <code>null</code> if the element has none.
   */
  public abstract String getId();

  /**
   * Returns the <code>UnsignedDataObjectProperty</code> elements.
   * @return the list of <code>UnsignedDataObjectProperty</code>s.
   */
  public abstract List getUnsignedDataObjectProperties();

}
