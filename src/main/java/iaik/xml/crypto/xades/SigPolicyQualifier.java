package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>SigPolicyQualifier</code> element
 * as specified by ETSI TS 101 903.
 * A qualifier of a signature policy, such as <code>SPURI</code> or <code>SPUserNotice</code>.
 */
public interface SigPolicyQualifier extends XMLStructure {

  /**
   * Returns the content of this element.
   * @return the list of <code>XMLStructure</code>s making up the content.
   */
  public abstract List getContent();

}
