package iaik.xml.crypto.xades;

import javax.xml.crypto.Data;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignatureException;

/**
 * <code>OCSPRef</code> element
 * as specified by ETSI TS 101 903.
 * A reference to an OCSP response by digest and identifier.
 */
public interface OCSPRef extends XMLStructure {

  /**
   * Returns the identifier of the referenced OCSP response.
   * @return the OCSP identifier.
   */
  public abstract OCSPIdentifier getOCSPIdentifier();

  /**
   * Returns the digest of the referenced OCSP response.
   * @return the digest algorithm and value, or <code>null</code> if absent.
   */
  public abstract DigestAlgAndValue getDigestAlgAndValue();

  /**
   * Validates this reference: digests the given data with the digest method of this
   * reference and compares the result with the digest value it carries.
   * @param context the context to validate with.
   * @param digestInput the data to digest: the OCSP response referenced.
   * @return <code>true</code> if the digest values match, <code>false</code> otherwise.
   * @throws XMLSignatureException if the digest cannot be computed.
   */
  public abstract boolean validate(XMLCryptoContext context,
      Data digestInput) throws XMLSignatureException;

}
