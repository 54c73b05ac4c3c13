package iaik.xml.crypto.xades;

import javax.xml.crypto.Data;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignatureException;

/**
 * <code>CRLRef</code> element
 * as specified by ETSI TS 101 903.
 * A reference to a CRL by digest and identifier.
 */
public interface CRLRef extends XMLStructure {

  /**
   * Returns the digest of the referenced CRL.
   * @return the digest algorithm and value.
   */
  public abstract DigestAlgAndValue getDigestAlgAndValue();

  /**
   * Returns the identifier of the referenced CRL.
   * @return the CRL identifier, or <code>null</code> if absent.
   */
  public abstract CRLIdentifier getCRLIdentifier();

  /**
   * Validates this reference: digests the given data with the digest method of this
   * reference and compares the result with the digest value it carries.
   * @param context the context to validate with.
   * @param digestInput the data to digest: the CRL referenced.
   * @return <code>true</code> if the digest values match, <code>false</code> otherwise.
   * @throws XMLSignatureException if the digest cannot be computed.
   */
  public abstract boolean validate(XMLCryptoContext context,
      Data digestInput) throws XMLSignatureException;

}
