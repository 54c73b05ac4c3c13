package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>AttributeCertificateRefs</code> element
 * as specified by ETSI TS 101 903.
 * References the certificates of the attribute authorities that issued the
 * certified signer roles.
 */
public interface AttributeCertificateRefs extends XMLStructure {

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
