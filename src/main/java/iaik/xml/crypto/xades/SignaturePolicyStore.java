package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>SignaturePolicyStore</code> element
 * as specified by ETSI TS 101 903.
 */
public interface SignaturePolicyStore extends XMLStructure {
  
  /**
   * Local names of this element and its children. A store holds either SigPolDocLocalURI or
   * SignaturePolicyDocument, matching the factory methods that take one or the other.
   */
  public static final String LOCAL_NAME = "SignaturePolicyStore";
  public static final String LOCAL_NAME_SPDOC_SPECIFICATION = "SPDocSpecification";
  /**
   * Its content is the Base64-encoded policy document.
   */
  public static final String LOCAL_NAME_SIGNATURE_POLICY_DOCUMENT = "SignaturePolicyDocument";
  public static final String LOCAL_NAME_SIG_POLDOC_LOCALURI = "SigPolDocLocalURI";

  /**
   * Returns the <code>SPDocSpecification</code> identifying the signature
   * policy document.
   * @return the <code>SPDocSpecification</code>.
   */
  public abstract SPDocSpecification getSpDocSpecification();

  /**
   * Returns the URI of the signature policy document.
   * @return the URI of the signature policy document.
   * This method is mutually exclusive with {@link #getSignaturePolicyDocument()}.
   */
  public abstract String getSigPolDocLocalURI();

  /**
   * Returns the signature policy document.
   * @return the signature policy document.
   * This method is mutually exclusive with {@link #getSigPolDocLocalURI()}.
   */
  public abstract byte[] getSignaturePolicyDocument();
  
}
