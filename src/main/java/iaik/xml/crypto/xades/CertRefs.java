package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>CertRefs</code> element
 * as specified by ETSI TS 101 903.
 * The list of <code>Cert</code> elements inside <code>CompleteCertificateRefs</code>.
 */
public interface CertRefs extends XMLStructure {

  /**
   * Returns the list of <code>CertID</code>s.
   * @return the list of <code>CertID</code>s.
   */
  public abstract List getCertIDs();

}
