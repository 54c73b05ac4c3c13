/*
 * Models the CertifiedRolesV2 element, which holds one or more certified roles of the V2 kind.
 * When it parses a DOM node, its own unmarshalStructures walks the element children. Each child
 * named CertifiedRole is built under the CertifiedRoleV2 type, and every other child is looked up
 * in the usual way. Each resulting structure goes through putChildStructure, which keeps only
 * CertifiedRoleV2Impl instances. After unmarshalling, the constructor rejects the element if that
 * list is still empty. Objects can also be built directly from a caller's list of
 * CertifiedRoleV2Impl objects.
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
import org.w3c.dom.NodeList;

public class CertifiedRolesV2Impl extends XadesDOMStructure {
    
    public static final String LOCAL_NAME = "CertifiedRolesV2";
    
    /**
     * Holds only CertifiedRoleV2Impl instances, in parse or list order.
     */
    private List certifiedRoles_;
    
    public CertifiedRolesV2Impl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        
        // Must exist before unmarshal, because unmarshalStructures adds roles to it through
        // putChildStructure.
        this.certifiedRoles_ = new ArrayList();
        
        unmarshal(context);
        
        // Example: an element whose only children are whitespace text nodes yields no roles and
        // fails here.
        if (this.certifiedRoles_.isEmpty()) {
            throw new MarshalException("The content of element '" + node + "' is not complete.");
        }
    }
    
    public CertifiedRolesV2Impl(List certifiedRoles) {
        // Elements of the caller's list are expected to be CertifiedRoleV2Impl, as passed to
        // Utils.copyList.
        this.certifiedRoles_ = Utils.copyList(certifiedRoles, CertifiedRoleV2Impl.class, "certifiedRoles", false, false);
    }
    
    public List getCertifiedRoles() {
        return Collections.unmodifiableList(this.certifiedRoles_);
    }
    
    public String getLocalName() {
        return LOCAL_NAME;
    }
    
    protected List getChildStructures() {
        List childStructures = super.getChildStructures();
        // The roles come after the base class's children in the returned list.
        childStructures.addAll(this.certifiedRoles_);
        return childStructures;
    }
    
    protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
        super.putChildStructure(childStructure);
        // A CertifiedRole child only lands here if getInstance returned a CertifiedRoleV2Impl for
        // it.
        if (childStructure instanceof CertifiedRoleV2Impl) {
            this.certifiedRoles_.add(childStructure);
        }
    }

    /**
     * Children are matched by local name only, with no namespace check. Example: two CertifiedRole
     * elements separated by whitespace give two getInstance calls, and the text nodes are skipped.
     */
    protected void unmarshalStructures(NodeList nodes, DOMCryptoContext context) throws MarshalException {
        // A null node list is treated like an element with no children.
        if (nodes == null) {
            return;
        }
        int length = nodes.getLength();
        for (int i = 0; i < length; i++) {
            Node childNode = nodes.item(i);
            if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String localName = childNode.getLocalName();
            DOMStructure childStructure = null;
            // CertifiedRole children are read as CertifiedRoleV2 structures
            if (localName != null && localName.equals("CertifiedRole")) {
                childStructure = getInstance(childNode, "CertifiedRoleV2", context);
            }
            else {
                // Other element children are looked up under their own name.
                childStructure = getInstance(childNode, context);
            }
            // A child for which getInstance returns null is dropped without error.
            if (childStructure != null) {
                putChildStructure(childStructure);
            }
        }
    }
}
