package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.SignerRoleV2;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Implementation of XAdES signer <code>SignerRoleV2</code> element as specified by the XAdES standard.
 * 
 */
public class SignerRoleV2Impl extends XadesDOMStructure implements SignerRoleV2 {

  /**
   * This structure's {@link CertifiedRolesV2Impl}.
   */
  protected CertifiedRolesV2Impl certifiedRoles_;

  /**
   * This structure's {@link ClaimedRolesImpl}
   */
  protected ClaimedRolesImpl claimedRoles_;

  /**
   * This structure's {@link SignedAssertionsImpl}
   */
  protected SignedAssertionsImpl signedAssertions_;

  /**
   * Creates a <code>SignerRoleV2Impl</code> by unmarshalling the given <code>Node</code>.
   * 
   * @param context
   *          The {@link DOMCryptoContext context} the <code>SignerRoleV2Impl</code> belongs to.
   * @param node
   *          The <code>SignerRoleV2Impl</code> to be parsed (a <code>Node</code> of type ELEMENT).
   * @throws MarshalException
   *           If a problem occurs during unmarshalling.
   * @throws NullPointerException
   *           If <code>context</code> is <code>null</code>.
   */
  public SignerRoleV2Impl(DOMCryptoContext context, Node node) throws MarshalException {
    // The base class gets the node before the context is checked for null.
    super(node);

    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    // Unmarshalling runs after the null check and fills the role and assertion fields from the
    // node's children.
    unmarshal(context);
  }

  /**
   * Creates a <code>SignerRoleV2Impl</code> from the given lists. At least one of these three
   * arguments ( <code>claimedRoles</code>, <code>certifiedRoles</code> or <code>signedAssertions</code>) MUST be
   * non-<code>null</code> and non-empty.
   * 
   * @param claimedRoles
   *          Claimed roles to be used for this SignerRoleV2.
   * @param certifiedRoles
   *          Certified roles to be used for this SignerRoleV2.
   * @param signedAssertions
   *          Signed assertions to be used for this SignerRoleV2.
   * @throws IllegalArgumentException
   *           If all three argument lists are <code>null</code> or empty.
   */
  public SignerRoleV2Impl(List claimedRoles, List certifiedRoles, List signedAssertions) {
    // These flags record which of the three wrappers were built, for the check at the end.
    boolean claimedPresent = false;
    boolean certifiedPresent = false;
    boolean signedAssertionsPresent = false;

    if (claimedRoles != null && !claimedRoles.isEmpty()) {
      claimedRoles_ = new ClaimedRolesImpl(claimedRoles);
      claimedPresent = true;
    }

    if (certifiedRoles != null && !certifiedRoles.isEmpty()) {
      // Certified roles are wrapped in CertifiedRolesV2Impl here, not the CertifiedRolesImpl used
      // by SignerRoleImpl.
      certifiedRoles_ = new CertifiedRolesV2Impl(certifiedRoles);
      certifiedPresent = true;
    }

    if (signedAssertions != null && !signedAssertions.isEmpty()) {
      signedAssertions_ = new SignedAssertionsImpl(signedAssertions);
      signedAssertionsPresent = true;
    }
    // The check runs after all three lists are handled. Example: null, an empty list and null
    // throw IllegalArgumentException; a non-empty claimedRoles with the other two null gives one
    // child.
    if (!claimedPresent && !certifiedPresent && !signedAssertionsPresent) {
      throw new IllegalArgumentException("Neither claimed nor certified rules nor signed assertions provided.");
    }
  }

  /**
   * Returns the claimed roles, that will be included when signing.
   * 
   * @return the claimed roles, that will be included when signing.
   */
  public List getClaimedRoles() {
    // Returns null when the part is absent; the same holds for the other two getters.
    return claimedRoles_ != null ? claimedRoles_.getClaimedRoles() : null;
  }

  /**
   * Returns the certified roles, that will be included when signing.
   * 
   * @return the certified roles, that will be included when signing.
   */
  public List getCertifiedRoles() {
    return certifiedRoles_ != null ? certifiedRoles_.getCertifiedRoles() : null;
  }

  /**
   * Returns the signed assertions, that will be included when signing.
   * 
   * @return the signed assertions, that will be included when signing.
   */
  public List getSignedAssertions() {
    return signedAssertions_ != null ? signedAssertions_.getSignedAssertions() : null;
  }

  /**
   * @see javax.xml.crypto.XMLStructure#getLocalName()
   */
  @Override
  public String getLocalName() {
    return "SignerRoleV2";
  }

  /**
   * Returns the list of child structures. Implements {@link DOMStructure}.
   * 
   * @return The list of all child structures.
   */
  @Override
  protected List getChildStructures() {
    List structures = super.getChildStructures();

    // The children are listed as claimed roles, then certified roles, then signed assertions.
    if (claimedRoles_ != null) {
      structures.add(claimedRoles_);
    }

    if (certifiedRoles_ != null) {
      structures.add(certifiedRoles_);
    }

    if (signedAssertions_ != null) {
      structures.add(signedAssertions_);
    }

    return structures;
  }

  @Override

  /**
   * Adds a &lt;XAdES:ChildStructure> to this structure. Implements {@link DOMStructure}.
   * 
   * @param childStructure
   *          the &lt;XAdES:ChildStructure> to be added
   * @throws MarshalException
   *           if the addition fails
   */
  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);

    // A repeated child of any of these types replaces the earlier one.
    if (childStructure instanceof ClaimedRolesImpl) {
      // set this structure's ClaimedRoles
      claimedRoles_ = (ClaimedRolesImpl) childStructure;
    }
    else if (childStructure instanceof CertifiedRolesV2Impl) {
      // set this structure's CertifiedRolesV2 (xades141:CertifiedRoles)
      certifiedRoles_ = (CertifiedRolesV2Impl) childStructure;
    }
    // This check runs whether or not one of the branches above matched.
    if (childStructure instanceof SignedAssertionsImpl) {
      // set this structure's SignedAssertions
      signedAssertions_ = (SignedAssertionsImpl) childStructure;
    }
  }
}
