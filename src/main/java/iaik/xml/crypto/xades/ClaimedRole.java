package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>ClaimedRole</code> element
 * as specified by ETSI TS 101 903.
 * A role claimed by the signer, of any content.
 */
public interface ClaimedRole extends XMLStructure {

  /**
   * Returns the content of this element.
   * @return the list of <code>XMLStructure</code>s making up the content.
   */
  public abstract List getContent();

}
