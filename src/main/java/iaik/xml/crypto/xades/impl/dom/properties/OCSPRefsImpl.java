package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * 
 * Implementation of the OCSPRefs XML structure.
 */
public class OCSPRefsImpl extends XadesDOMStructure {

    /**
     * Holds OCSPRefImpl children in document order. A list passed to the constructor is stored
     * directly, not copied.
     */
    private List/*OCSPRefImpl*/ ocspRefs_;

    /**
     * Constructor. Creates an OCSP references from an element node.
     * 
     * @param context the current xml context.
     * @param node the element node.
     * @throws MarshalException if unmarshalling fails.
     * @throws NullPointerException if the {@code context} parameter is {@code null}.
     */
    public OCSPRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
	super(node);

	// The list must exist before unmarshal, because putChildStructure adds each OCSPRef to it
	// during unmarshalling.
	ocspRefs_ = new ArrayList();
	if (context == null) {
	    throw new NullPointerException("Argument 'context' must not be null");
	}
	unmarshal(context);
    }

    /**
     * Constructor. Creates an OCSP references.
     * 
     * @param ocspRefs a list of OCSP references.
     * @throws NullPointerException if the {@code ocspRefs} parameter is {@code null}.
     * @throws IllegalArgumentException if the length of the {@code ocspRefs} parameter is zero.
     */
    public OCSPRefsImpl(List ocspRefs) {
	if (ocspRefs == null) {
	    throw new NullPointerException("Argument 'ocspRefs' must not be null");
	}
	// At least one reference is required when building from code. An unmarshalled element is not
	// checked for emptiness.
	if (ocspRefs.isEmpty() == true) {
	    throw new IllegalArgumentException("Argument 'ocspRefs' must not be empty");
	}
	ocspRefs_ = ocspRefs;
    }

    /**
     * Get the {@code OCSPRef}s.
     * @return the OCSP references.
     */
    public List getOCSPRefs() {
        // Read-only view. Changes made through the list given to the constructor remain visible.
        return Collections.unmodifiableList(ocspRefs_);
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#getLocalName()
     */
    public String getLocalName() {
	return "OCSPRefs";
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
     */
    protected List getChildStructures() {
	List childStructures = super.getChildStructures();
	// Child structures follow the list order, so the refs are marshalled in that order.
	childStructures.addAll(ocspRefs_);
	return childStructures;
    }
 
    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
     */
    protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
	super.putChildStructure(childStructure);
	// Other child structure types go only to the superclass and are not kept in the list.
	if (childStructure instanceof OCSPRefImpl) {
	    ocspRefs_.add(childStructure);
	}
    }
}
