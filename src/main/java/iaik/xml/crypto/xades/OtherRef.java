package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>OtherRef</code> element
 * as specified by ETSI TS 101 903.
 * A reference to revocation data of another kind, of any content.
 */
public interface OtherRef extends XMLStructure {

  /**
   * Returns the content of this element.
   * @return the list of <code>XMLStructure</code>s making up the content.
   */
  public abstract List getContent();

}
