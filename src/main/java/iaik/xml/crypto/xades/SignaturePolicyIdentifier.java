package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignatureException;

/**
 * <code>SignaturePolicyIdentifier</code> element
 * as specified by ETSI TS 101 903.
 * Identifies the signature policy, either explicitly or as implied by the signed data.
 */
public interface SignaturePolicyIdentifier extends XMLStructure {

  /**
   * Tells whether the policy is implied (<code>SignaturePolicyImplied</code>).
   * @return <code>true</code> if the policy is implied, <code>false</code> if it is given by a
   * <code>SignaturePolicyId</code>.
   */
  public abstract boolean isImplied();

  /**
   * Returns the explicit policy identifier.
   * @return the policy identifier, or <code>null</code> if the policy is implied.
   */
  public abstract SignaturePolicyId getSignaturePolicyId();

  /**
   * Returns the signature that this property belongs to.
   * @return the signature governed by the policy.
   * @throws XMLSignatureException if the enclosing signature cannot be found.
   */
  public abstract XAdESSignature getPolicedSignature() throws XMLSignatureException;

}
