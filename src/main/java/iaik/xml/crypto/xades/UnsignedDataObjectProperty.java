package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>UnsignedDataObjectProperty</code> element
 * as specified by ETSI TS 101 903.
 * An unsigned property of any content qualifying the signed data objects.
 */
public interface UnsignedDataObjectProperty extends XMLStructure {

  /**
   * Returns the content of this element.
   * @return the list of <code>XMLStructure</code>s making up the content.
   */
  public abstract List getContent();

}
