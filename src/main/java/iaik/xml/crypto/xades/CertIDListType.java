package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * Abstract base interface for <code>CompleteCertificateRefs</code>, 
 * <code>AttributeCertificateRefs</code> element and <code>CompleteCertificateRefsV2</code>,
 * <code>AttributeCertificateRefsV2</code> element
 * as specified by ETSI TS 101 903.
 */
interface CertIDListType extends XMLStructure {

  /**
   * Returns the list of <code>CertID</code>s.
   * @return  the list of <code>CertID</code>s.
   */
  public abstract List getCertIDs();
  
}
