/*
 * Models the list of commitment type qualifiers. It is parsed from a DOM node through the
 * inherited unmarshal or copied from a caller's list of CommitmentTypeQualifierImpl objects.
 * putChildStructure collects the qualifier children, and the node constructor rejects an element
 * that yielded none. CommitmentTypeIndicationImpl exposes these qualifiers through getQualifiers.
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

public class CommitmentTypeQualifiersImpl extends XadesDOMStructure {
    
    private List qualifiers_;
    
    public CommitmentTypeQualifiersImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        
        // Created before unmarshal so that putChildStructure can add parsed qualifiers to it.
        this.qualifiers_ = new ArrayList();
        
        unmarshal(context);
        
        // At least one qualifier is required for the element to be complete.
        if (this.qualifiers_.isEmpty()) {
            throw new MarshalException("The content of elment '" + node + "' is not complete.");
        }
    }
    
    public CommitmentTypeQualifiersImpl(List qualifiers) {
        // The elements are expected to be CommitmentTypeQualifierImpl, as passed to
        // Utils.copyList.
        this.qualifiers_ = Utils.copyList(qualifiers, CommitmentTypeQualifierImpl.class, "qualifiers", false, false);
    }
    
    public List getQualifiers() {
        // Read-only view of the stored qualifiers.
        return Collections.unmodifiableList(this.qualifiers_);
    }
    
    public String getLocalName() {
        return "CommitmentTypeQualifiers";
    }
    
    protected List getChildStructures() {
        List childStructures = super.getChildStructures();
        // Qualifiers come after the base class's children.
        childStructures.addAll(this.qualifiers_);
        return childStructures;
    }
    
    protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
        super.putChildStructure(childStructure);
        // Every child reaches super, but only qualifiers are kept in the list.
        if (childStructure instanceof CommitmentTypeQualifierImpl) {
            this.qualifiers_.add(childStructure);
        }
    }

}
