package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>AttrAuthoritiesCertValues</code> element
 * as specified by ETSI TS 101 903.
 * Holds the certificates of the attribute authorities.
 */
public interface AttrAuthoritiesCertValues extends XMLStructure {

  /**
   * Returns the value of the <code>Id</code> attribute of this element.
   * @return the Id, or <code>null</code> if the element has none.
   */
  public abstract String getId();

  /**
   * Returns the certificates.
   * @return the list of <code>EncapsulatedX509Certificate</code>s and
   * <code>OtherCertificate</code>s.
   */
  public abstract List getCertificates();

}
