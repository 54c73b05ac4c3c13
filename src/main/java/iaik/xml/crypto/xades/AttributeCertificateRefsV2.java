package iaik.xml.crypto.xades;

/**
 * <code>AttributeCertificateRefsV2</code> element
 * as specified by ETSI TS 101 903.
 */
public interface AttributeCertificateRefsV2 extends CertIDListV2Type {

  /**
   * Local part only, without namespace or prefix; the V2 suffix distinguishes it from the
   * AttributeCertificateRefs element name.
   */
  public static final String LOCAL_NAME = "AttributeCertificateRefsV2";

}
