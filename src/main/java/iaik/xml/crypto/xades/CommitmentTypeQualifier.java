package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>CommitmentTypeQualifier</code> element
 * as specified by ETSI TS 101 903.
 * A qualifier of a commitment type, of any content.
 */
public interface CommitmentTypeQualifier extends XMLStructure {

  /**
   * Returns the content of this element.
   * @return the list of <code>XMLStructure</code>s making up the content.
   */
  public abstract List getContent();

}
