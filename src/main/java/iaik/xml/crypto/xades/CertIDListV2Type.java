package iaik.xml.crypto.xades;

/**
 * Abstract base interface for the elements holding a list of <code>CertIDV2</code>s
 * (<code>SigningCertificateV2</code>, <code>CompleteCertificateRefsV2</code>,
 * <code>AttributeCertificateRefsV2</code>) as specified by ETSI TS 101 903.
 */
public interface CertIDListV2Type extends CertIDListType {

}
