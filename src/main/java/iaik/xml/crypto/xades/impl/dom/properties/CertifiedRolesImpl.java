/*
 * Models an element that holds one or more certified roles. The roles come either from parsing a
 * DOM node or from a caller's list. When the object is built from a node, the inherited unmarshal
 * fills certifiedRoles_ through putChildStructure. The constructor then rejects the element if no
 * CertifiedRoleImpl child was found. getChildStructures hands the stored roles back to the base
 * class after its own children.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class CertifiedRolesImpl extends XadesDOMStructure {
    
    /**
     * Holds only CertifiedRoleImpl instances, in the order they were added.
     */
    private List certifiedRoles_;
    
    public CertifiedRolesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        
        // Created before unmarshal so that putChildStructure has a list to add parsed roles to.
        this.certifiedRoles_ = new ArrayList();
        
        unmarshal(context);
        
        // An element with zero recognised CertifiedRole children is treated as incomplete.
        if (this.certifiedRoles_.isEmpty()) {
            throw new MarshalException("The content of element '" + node + "' is not complete.");
        }
    }
    
    public CertifiedRolesImpl(List certifiedRoles) {
        // The caller's list is passed to Utils.copyList with CertifiedRoleImpl.class as the
        // expected element type.
        this.certifiedRoles_ = Utils.copyList(certifiedRoles, CertifiedRoleImpl.class, "certifiedRoles", false, false);
    }
    
    public List getCertifiedRoles() {
        // Read-only view, so callers cannot change the roles through it.
        return Collections.unmodifiableList(this.certifiedRoles_);
    }
    
    public String getLocalName() {
        return "CertifiedRoles";
    }
    
    protected List getChildStructures() {
        List childStructures = super.getChildStructures();
        // Roles are appended after the base class's children, so they follow those children in the
        // returned order.
        childStructures.addAll(this.certifiedRoles_);
        return childStructures;
    }
    
    protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
        super.putChildStructure(childStructure);
        // Every child is forwarded to super, but only CertifiedRoleImpl children are kept as
        // roles.
        if (childStructure instanceof CertifiedRoleImpl) {
            this.certifiedRoles_.add(childStructure);
        }
    }

}
