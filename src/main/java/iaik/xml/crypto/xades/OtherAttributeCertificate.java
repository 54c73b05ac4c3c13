package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>OtherAttributeCertificate</code> element
 * as specified by ETSI TS 101 903.
 * An attribute certificate of a kind other than X.509, of any content.
 */
public interface OtherAttributeCertificate extends XMLStructure {

  /**
   * Returns the content of this element.
   * @return the list of <code>XMLStructure</code>s making up the content.
   */
  public abstract List getContent();

}
