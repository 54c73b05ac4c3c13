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
 * Implementation of the OCSPValues XML structure.
 */
public class OCSPValuesImpl extends XadesDOMStructure {

    /**
     * Initialised at declaration, so the list already exists when the node constructor's unmarshal
     * calls putChildStructure.
     */
    private List/*EncapsulatedOCSPValueImpl*/ ocspValues_ = new ArrayList();

    /**
     * Constructor. Creates an OCSP value.
     * @param context the current xml context.
     * @param node the element node, e.g. node.
     * @throws MarshalException if unmarshalling fails.
     * @throws NullPointerException if the {@code context} is {@code null}.
     */
    public OCSPValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
	super(node);

	if (context == null) {
	    throw new NullPointerException("Argument 'context' must not be null");
	}
	unmarshal(context);
    }
 
    /**
     * Creates an OCSP Value using the given list of {@code OCSPValue}s.
     * 
     * @param ocspValues a list of OCSP values. If {@code null}, the list stays empty.
     */
    public OCSPValuesImpl(List ocspValues) {
	// A null list keeps the empty default. An empty list is accepted, unlike in OCSPRefsImpl.
	if (ocspValues != null) {
	    ocspValues_ = ocspValues;
	}
    }

    /**
     * Gets the {@code OCSPValue}.
     * 
     * @return the {@code List} of the of the {@code OCSPValue}s.
     */
    public List getOCSPValues() {
	// Read-only view of the stored list, which may be the caller's own list.
	return Collections.unmodifiableList(ocspValues_);
    }
 
    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#getLocalName()
     */
    public String getLocalName() {
	return "OCSPValues";
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
     */
    protected List getChildStructures() {
	List childStructures = super.getChildStructures();
	// Values are marshalled in list order.
	childStructures.addAll(ocspValues_);
	return childStructures;
    }
 
    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
     */
    protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
	super.putChildStructure(childStructure);
	// Only EncapsulatedOCSPValueImpl children are collected. Others reach only the superclass.
	if (childStructure instanceof EncapsulatedOCSPValueImpl) {
	    ocspValues_.add(childStructure);
	}
    }
}
