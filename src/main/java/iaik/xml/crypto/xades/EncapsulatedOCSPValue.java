package iaik.xml.crypto.xades;

/**
 * <code>EncapsulatedOCSPValue</code> element
 * as specified by ETSI TS 101 903.
 * An encapsulated OCSP response.
 */
public interface EncapsulatedOCSPValue extends EncapsulatedPKIData {

  /**
   * Returns the encoded OCSP response.
   * @return the DER encoding of the OCSP response.
   */
  public abstract byte[] getOCSPResponse();

}
