package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>SignerRoleV2</code> element
 * as specified by ETSI TS 101 903.
 * The v1.4.1 form of <code>SignerRole</code>, adding signed assertions.
 */
public interface SignerRoleV2 extends XMLStructure {

  /**
   * Returns the roles claimed by the signer.
   * @return the list of <code>ClaimedRole</code>s.
   */
  public abstract List getClaimedRoles();

  /**
   * Returns the certified roles.
   * @return the list of <code>CertifiedRoleV2</code>s.
   */
  public abstract List getCertifiedRoles();

  /**
   * Returns the signed assertions.
   * @return the list of <code>SignedAssertion</code>s.
   */
  public abstract List getSignedAssertions();

}
