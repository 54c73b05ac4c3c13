package iaik.xml.crypto.xades;

/**
 * <code>SigningCertificateV2</code> element
 * as specified by ETSI TS 101 903.
 * References the signing certificate by <code>CertIDV2</code>s.
 */
public interface SigningCertificateV2 extends CertIDListV2Type {

}
