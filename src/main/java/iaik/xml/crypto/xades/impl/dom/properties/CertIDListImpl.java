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

/**
 * A common superclass that provides the implementation for all kinds of lists 
 * of certificate identifiers.
 */
public abstract class CertIDListImpl extends XadesDOMStructure {

	/* List of CertID-s. */
    private List certIDs_;
    
    /**
     * Creates a new empty {@link CertIDListImpl}.
     */
    protected CertIDListImpl() {}

    /**
     * Creates an instance of {@link CertIDListImpl} 
     * from an existing {@link Node}.
     * 
     * @param node The node from which this list should be parsed. Must not be null.  
     */
    protected CertIDListImpl(Node node) {
        super(node);
    }
    
    /**
     * Creates an instance of {@link CertIDListImpl} 
     * from an existing {@link Node}.
     * 
     * @param context A DOM crypto context. Must not be null.
     * @param node The node from which this list should be parsed. Must not be null.
     * @throws MarshalException If parsing failed.
     */
    protected CertIDListImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        // The list is created before unmarshal because parsed children are appended to it in
        // putChildStructure.
        certIDs_ = new ArrayList();
        unmarshal(context);
        if (certIDs_.isEmpty()) {
            throw new MarshalException("The content of element '" + node + "' is not complete.");
        }
    }

    /**
     * Creates an instance of {@link CertIDListImpl} 
     * with the given certificate IDs list.
     * 
     * @param certIDs A {@link List} of at least one {@link CertIDImpl}.
     */
    protected CertIDListImpl(List certIDs) {
    	certIDs_ = Utils.copyList(certIDs, CertIDImpl.class, "certIDs", false, false);
    }

    /**
     * Gets this CertIDListImpl's certificate identifiers.
     *
     * @return An unmodifiable list of at leas one {@link CertIDImpl}s. 
     * The list will not be <code>null</code>.
     */
    public List getCertIDs() {
        // Read-only view of the live list: callers cannot add or remove entries, but children
        // added later by putChildStructure still show through.
        return Collections.unmodifiableList(certIDs_);
    }

    // inherits JavaDoc
    protected List getChildStructures() {
        List childStructures = super.getChildStructures();
        // Entries follow the superclass's own children, in list order.
        childStructures.addAll(certIDs_);
        return childStructures;
    }

    // inherits JavaDoc
    protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
        super.putChildStructure(childStructure);
        // Every child still goes to the superclass; only CertIDImpl instances are kept as entries,
        // and anything else is not listed here.
        if (childStructure instanceof CertIDImpl) {
        	certIDs_.add(childStructure);
        }
    }
}
