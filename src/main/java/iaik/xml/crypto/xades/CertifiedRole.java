package iaik.xml.crypto.xades;

/**
 * <code>CertifiedRole</code> element
 * as specified by ETSI TS 101 903.
 * A role of the signer certified by an attribute certificate.
 */
public interface CertifiedRole extends EncapsulatedPKIData {

  /**
   * Returns the encoded attribute certificate.
   * @return the DER encoding of the attribute certificate.
   */
  public abstract byte[] getAttributeCertificate();

}
