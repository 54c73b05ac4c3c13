package iaik.xml.crypto.xades;

import javax.xml.crypto.Data;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignatureException;

/**
 * <code>Cert</code> element
 * as specified by ETSI TS 101 903.
 * A reference to a certificate by digest and issuer/serial number (CertIDType).
 */
public interface CertID extends XMLStructure {

  /**
   * Returns the URI of the referenced certificate.
   * @return the URI, or <code>null</code> if there is none.
   */
  public abstract String getURI();

  /**
   * Returns the digest of the referenced certificate.
   * @return the digest algorithm and value.
   */
  public abstract DigestAlgAndValue getCertDigest();

  /**
   * Returns the issuer name and serial number of the referenced certificate.
   * @return the issuer and serial number.
   */
  public abstract IssuerSerial getIssuerSerial();

  /**
   * Validates this reference: digests the given data with the digest method of this
   * reference and compares the result with the digest value it carries.
   * @param context the context to validate with.
   * @param digestInput the data to digest: the certificate referenced.
   * @return <code>true</code> if the digest values match, <code>false</code> otherwise.
   * @throws XMLSignatureException if the digest cannot be computed.
   */
  public abstract boolean validate(XMLCryptoContext context,
      Data digestInput) throws XMLSignatureException;

}
