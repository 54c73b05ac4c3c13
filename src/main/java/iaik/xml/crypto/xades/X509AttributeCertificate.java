package iaik.xml.crypto.xades;

/**
 * <code>X509AttributeCertificate</code> element
 * as specified by ETSI TS 101 903.
 * An encapsulated X.509 attribute certificate.
 */
public interface X509AttributeCertificate extends EncapsulatedPKIData {

  /**
   * Returns the encoded attribute certificate.
   * @return the DER encoding of the attribute certificate.
   */
  public abstract byte[] getAttributeCertificate();

}
