package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>SignerRole</code> element
 * as specified by ETSI TS 101 903.
 * The roles the signer claims or holds certified.
 */
public interface SignerRole extends XMLStructure {

  /**
   * Returns the roles claimed by the signer.
   * @return the list of <code>ClaimedRole</code>s; empty if there are none.
   */
  public abstract List getClaimedRoles();

  /**
   * Returns the roles certified by attribute certificates.
   * @return the list of <code>CertifiedRole</code>s; empty if there are none.
   */
  public abstract List getCertifiedRoles();

}
