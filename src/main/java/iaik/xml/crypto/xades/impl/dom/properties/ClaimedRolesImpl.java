/*
 * Models an element that holds one or more claimed roles. The roles are parsed from a DOM node
 * through the inherited unmarshal or copied from a caller's list of ClaimedRoleImpl objects.
 * putChildStructure collects the ClaimedRoleImpl children, and the constructor treats an empty
 * result as an incomplete element. getChildStructures returns the roles after the base class's
 * children.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class ClaimedRolesImpl extends XadesDOMStructure {
    
    private List claimedRoles_;
    
    public ClaimedRolesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        
        // Created before unmarshal so that putChildStructure can collect roles into it.
        this.claimedRoles_ = new ArrayList();
        
        unmarshal(context);
        
        // At least one ClaimedRole child is required.
        if (this.claimedRoles_.isEmpty()) {
            throw new MarshalException("The content of element '" + node + "' is not complete.");
        }
    }
    
    public ClaimedRolesImpl(List claimedRoles) {
        this.claimedRoles_ = Utils.copyList(claimedRoles, ClaimedRoleImpl.class, "claimedRoles", false, false);
    }
    
    public List getClaimedRoles() {
        // Returns the stored list itself, not a read-only view, so changes through it also show up
        // in getChildStructures.
        return this.claimedRoles_;
    }
    
    public String getLocalName() {
        return "ClaimedRoles";
    }
    
    protected List getChildStructures() {
        List childStructures = super.getChildStructures();
        childStructures.addAll(this.claimedRoles_);
        return childStructures;
    }
    
    protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
        super.putChildStructure(childStructure);
        // Children of other types still reach super but are not stored as roles.
        if (childStructure instanceof ClaimedRoleImpl) {
            this.claimedRoles_.add(childStructure);
        }
    }

}
