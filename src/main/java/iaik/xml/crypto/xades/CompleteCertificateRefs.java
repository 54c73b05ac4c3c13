package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>CompleteCertificateRefs</code> element
 * as specified by ETSI TS 101 903.
 * References all certificates of the signing certificate path except the signing certificate.
 */
public interface CompleteCertificateRefs extends XMLStructure {

  /**
   * Returns the value of the <code>Id</code> attribute of this element.
   * @return the Id, or <code>null</code> if the element has none.
   */
  public abstract String getId();

  /**
   * Returns the certificate references.
   * @return the list of <code>CertID</code>s.
   */
  public abstract List getCertRefs();

}
