package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>SigningCertificate</code> element
 * as specified by ETSI TS 101 903.
 * References the signing certificate and, optionally, the other certificates of its path.
 */
public interface SigningCertificate extends XMLStructure {

  /**
   * Returns the list of <code>CertID</code>s.
   * @return the list of <code>CertID</code>s.
   */
  public abstract List getCertIDs();

}
