package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>SignedAssertion</code> element
 * as specified by ETSI TS 101 903.
 * A signed assertion about the signer, of any content.
 */
public interface SignedAssertion extends XMLStructure {

  /**
   * Returns the content of this element.
   * @return the list of <code>XMLStructure</code>s making up the content.
   */
  public abstract List getContent();

}
