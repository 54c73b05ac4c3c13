package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>CompleteRevocationRefs</code> element
 * as specified by ETSI TS 101 903.
 * References the revocation data used to validate the signing certificate path.
 */
public interface CompleteRevocationRefs extends XMLStructure {

  /**
   * Returns the value of the <code>Id</code> attribute of this element.
   * @return the Id, or <code>null</code> if the element has none.
   */
  public abstract String getId();

  /**
   * Returns the CRL references.
   * @return the list of <code>CRLRef</code>s; empty if there are none.
   */
  public abstract List getCRLRefs();

  /**
   * Returns the OCSP response references.
   * @return the list of <code>OCSPRef</code>s; empty if there are none.
   */
  public abstract List getOCSPRefs();

  /**
   * Returns the references to other revocation data.
   * @return the list of <code>OtherRef</code>s; empty if there are none.
   */
  public abstract List getOtherRefs();

}
