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
 * <p>
 *  A DOM-based implementation of the CRLValues element, a list of encapsulated CRL values.
 * </p>
 */
public class CRLValuesImpl extends XadesDOMStructure {
	/**
	 * The list of encapsulated crl values.
	 */
	private List crlValues_;

	/**
	 * Constructs a new CRLValuesImpl from the CRLValues element stored as the specified <code>node</code> 
	 * in the specified <code>context</code>.
	 *
	 * @param context the context in which the data structure to unmarshal is stored.
	 * @param node the node from which the data structure should be constructed
	 * @exception NullPointerException if <code>context</code> is <code>null</code>
	 * @exception javax.xml.crypto.MarshalException if the content of node is invalid.
	 */
	public CRLValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
		super(node);

		// The list is created before unmarshal because putChildStructure appends each encapsulated
		// value to it.
		crlValues_  = new ArrayList();
		
		if (context == null)
			throw new NullPointerException("Argument 'context' must not be null");

		unmarshal(context);

		if (crlValues_ == null)
			throw new MarshalException("The content of element '" + node + 
					"' is not complete.");
	} // CRLValuesImpl

	/**
	 * Constructs a new CRLValuesImpl of the given <code>crlValues</code> list.
	 *
	 * @param crlValues a list of <code>EncapsulatedCRLValueImpl</code> objects.
	 */
	public CRLValuesImpl(List crlValues) {
		// make sure the list only contains EncapsulatedCRLValueImpl objects
		crlValues_ = Utils.copyList(crlValues, EncapsulatedCRLValueImpl.class, 
		"crlValues", false, false);
	} // CRLValuesImpl

	/**
	 * Returns an unmodifiable view of the encapsulated CRL values.
	 *
	 * @return the list of <code>EncapsulatedCRLValueImpl</code> objects.
	 */
	public List getCRLValues() {
		// The view is read-only for callers but still reflects values added later through
		// putChildStructure.
		return Collections.unmodifiableList(crlValues_);
	} // getCRLValues

	/* (non-Javadoc)
	 * @see javax.xml.crypto.XMLStructure#getLocalName()
	 */
	public String getLocalName() {
		return "CRLValues";
	} // getLocalName

	/* (non-Javadoc)
	 * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
	 */
	protected List getChildStructures() {
		List childStructures = super.getChildStructures();

		// The values are listed in the order they were added.
		childStructures.addAll(crlValues_);

		return childStructures;
	} // getChildStructures

	/* (non-Javadoc)
	 * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
	 */
	protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
		super.putChildStructure(childStructure);
		
		// Children of any other type are left to the superclass and are not kept as CRL values.
		if (childStructure instanceof EncapsulatedCRLValueImpl)
			crlValues_.add(childStructure);
	} // putChildStructure

} // CRLValuesImpl
