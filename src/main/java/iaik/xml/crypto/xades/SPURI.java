package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>SPURI</code> element
 * as specified by ETSI TS 101 903.
 * A qualifier giving the URI where the signature policy document can be found.
 */
public interface SPURI extends XMLStructure {

  /**
   * Returns the URI of the signature policy document.
   * @return the URI, or <code>null</code> if there is none.
   */
  public abstract String getURI();

}
