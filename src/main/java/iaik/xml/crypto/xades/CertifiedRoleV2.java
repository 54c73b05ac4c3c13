package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>CertifiedRole</code> element
 * as specified by ETSI TS 101 903.
 * in the v1.4.1 form (CertifiedRoleTypeV2): an X.509 attribute certificate or
 * another kind of attribute certificate.
 */
public interface CertifiedRoleV2 extends XMLStructure {

  /**
   * Returns the X.509 attribute certificate.
   * @return the attribute certificate, or <code>null</code> if the role is given by another kind.
   */
  public abstract X509AttributeCertificate getX509AttributeCertificate();

  /**
   * Returns the attribute certificate of another kind.
   * @return the attribute certificate, or <code>null</code> if the role is given by an X.509 one.
   */
  public abstract OtherAttributeCertificate getOtherAttributeCertificate();

}
