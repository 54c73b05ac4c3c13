package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignatureException;

/**
 * <code>SignaturePolicyId</code> element
 * as specified by ETSI TS 101 903.
 * Identifies a signature policy by an object identifier and the digest of the policy document.
 */
public interface SignaturePolicyId extends XMLStructure {

  /**
   * Returns the identifier of the signature policy.
   * @return the policy identifier.
   */
  public abstract ObjectIdentifier getSigPolicyId();

  /**
   * Returns the transforms applied to the policy document before digesting.
   * @return the list of <code>Transform</code>s; empty if there are none.
   */
  public abstract List getTransforms();

  /**
   * Returns the digest of the policy document.
   * @return the digest algorithm and value.
   */
  public abstract DigestAlgAndValue getSigPolicyHash();

  /**
   * Returns the qualifiers of the policy.
   * @return the list of <code>SigPolicyQualifier</code>s; empty if there are none.
   */
  public abstract List getSignaturePolicyQualifiers();

  /**
   * Validates the policy hash: transforms and digests the given policy document and compares
   * the result with the digest value of <code>SigPolicyHash</code>.
   * @param context the context to validate with.
   * @param digestInput the signature policy document.
   * @return <code>true</code> if the digest values match, <code>false</code> otherwise.
   * @throws XMLSignatureException if the document cannot be transformed or digested.
   */
  public abstract boolean validate(XMLCryptoContext context,
      Data digestInput) throws XMLSignatureException;

}
