package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.SignerRole;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Implementation of XAdES signer <code>SignerRole</code> element as specified by the XAdES standard.
 * 
 */
public class SignerRoleImpl extends XadesDOMStructure implements SignerRole {

  /**
   * This structure's {@link CertifiedRolesImpl}.
   */
  protected CertifiedRolesImpl certifiedRoles_;

  /**
   * This structure's {@link ClaimedRolesImpl}.
   */
  protected ClaimedRolesImpl claimedRoles_;

  /**
   * Creates a <code>SignerRoleImpl</code> by unmarshalling the given <code>Node</code>.
   * 
   * @param context
   *          The {@link DOMCryptoContext context} the <code>SignerRoleImpl</code> belongs to.
   * @param node
   *          The <code>SignerRoleImpl</code> to be parsed (a <code>Node</code> of type ELEMENT).
   * @throws MarshalException
   *           If a problem occurs during unmarshalling.
   * @throws NullPointerException
   *           If <code>context</code> is <code>null</code>.
   */
  public SignerRoleImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // The base class gets the node before the context is checked for null.
    super(node);

    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    // Unmarshalling fills claimedRoles_ and certifiedRoles_ only when the matching children are
    // present.
    unmarshal(context);
  }

  /**
   * Creates a <code>SignerRoleImpl</code> from the given roles. A <code>null</code> or empty list is left out.
   * 
   * @param claimedRoles
   *          Claimed roles asserted by the signer. May be <code>null</code> or empty.
   * @param certifiedRoles
   *          Certified roles to be used for this SignerRole. May be <code>null</code> or empty.
   */
  public SignerRoleImpl(List claimedRoles, List certifiedRoles) {
    // An empty list is treated like null: no ClaimedRoles element is created. Unlike
    // SignerRoleV2Impl, both lists may be absent, giving a SignerRole with no children.
    if (claimedRoles != null && !claimedRoles.isEmpty()) {
      claimedRoles_ = new ClaimedRolesImpl(claimedRoles);
    }

    if (certifiedRoles != null && !certifiedRoles.isEmpty()) {
      certifiedRoles_ = new CertifiedRolesImpl(certifiedRoles);
    }
  }

  /**
   * Returns the claimed roles, that will be included when signing.
   * 
   * @return the claimed roles, that will be included when signing.
   */
  public List getClaimedRoles() {
    // Returns null, not an empty list, when no claimed roles are held.
    return claimedRoles_ != null ? claimedRoles_.getClaimedRoles() : null;
  }

  /**
   * Returns the certified roles, that will be included when signing.
   * 
   * @return the certified roles, that will be included when signing.
   */
  public List getCertifiedRoles() {
    // Returns null, not an empty list, when no certified roles are held.
    return certifiedRoles_ != null ? certifiedRoles_.getCertifiedRoles() : null;
  }

  /**
   * @see javax.xml.crypto.XMLStructure#getLocalName()
   */
  @Override
  public String getLocalName() {
    return "SignerRole";
  }

  /**
   * Returns the list of child structures. Implements {@link DOMStructure}.
   * 
   * @return The list of all child structures.
   */
  @Override
  protected List getChildStructures() {
    List structures = super.getChildStructures();

    // ClaimedRoles is listed before CertifiedRoles.
    if (claimedRoles_ != null) {
      structures.add(claimedRoles_);
    }

    if (certifiedRoles_ != null) {
      structures.add(certifiedRoles_);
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

    // A repeated ClaimedRoles or CertifiedRoles child replaces the earlier one.
    if (childStructure instanceof ClaimedRolesImpl) {
      // set this structure's ClaimedRoles
      claimedRoles_ = (ClaimedRolesImpl) childStructure;
    }
    else if (childStructure instanceof CertifiedRolesImpl) {
      // set this structure's CertifiedRoles
      certifiedRoles_ = (CertifiedRolesImpl) childStructure;
    }
  }
}
