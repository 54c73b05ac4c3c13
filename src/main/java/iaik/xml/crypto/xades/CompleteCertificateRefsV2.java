package iaik.xml.crypto.xades;

/**
 * <code>CompleteCertificateRefsV2</code> element
 * as specified by ETSI TS 101 903.
 */
public interface CompleteCertificateRefsV2 extends CertIDListV2Type {

  /**
   * Local part only, without namespace or prefix; the V2 suffix distinguishes it from the
   * CompleteCertificateRefs element name.
   */
  public static final String LOCAL_NAME = "CompleteCertificateRefsV2";

}
