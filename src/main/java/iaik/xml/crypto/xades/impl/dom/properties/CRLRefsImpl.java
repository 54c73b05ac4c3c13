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
 *  A DOM-based implementation of the CRLRefs element, a list of CRL references.
 * </p>
 */
public class CRLRefsImpl extends XadesDOMStructure {
	/**
	 * The list of CRL references.
	 */
	private List crlRefs_;

	/**
	 * Constructs a CRLRefsImpl from the CRLRefs element stored as the specified <code>node</code> 
	 * in the specified <code>context</code>.
	 *
	 * @param context the context in which the data structure to unmarshal is stored.
	 * @param node the node from which the data structure should be constructed
	 * @exception NullPointerException if <code>context</code> is <code>null</code>
	 * @exception javax.xml.crypto.MarshalException if the content of node is invalid.
	 */
	public CRLRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
		super(node);

		if (context == null)
			throw new NullPointerException("Argument 'context' must not be null");

		// The list must exist before unmarshal, because putChildStructure appends each CRLRef to
		// it.
		crlRefs_ = new ArrayList();

		unmarshal(context);

		if (crlRefs_.isEmpty())
			throw new MarshalException("The content of element '" + node + 
					"' is not complete.");
	} // CRLRefsImpl

	/**
	 * Constructs a new  CRLRefsImpl from the data defined by the list of CRL references.
	 *
	 * @param crlRefs a list of <code>CRLRefImpl</code> objects.
	 */
	public CRLRefsImpl(List crlRefs) {
		crlRefs_ = Utils.copyList(crlRefs, CRLRefImpl.class, 
		"crlRefs", false, false);
	} // CRLRefsImpl

	/**
	 * Returns an unmodifiable view of the CRL references.
	 *
	 * @return the list of <code>CRLRefImpl</code> objects.
	 */
	public List getCRLRefs() {
		// The view is read-only for callers but still reflects later additions made through
		// putChildStructure.
		return Collections.unmodifiableList(crlRefs_);
	} // getCRLRefs

	/* (non-Javadoc)
	 * @see javax.xml.crypto.XMLStructure#getLocalName()
	 */
	public String getLocalName() {
		return "CRLRefs";
	} // getLocalName

	/* (non-Javadoc)
	 * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
	 */
	protected List getChildStructures() {
		List childStructures = super.getChildStructures();

		// Children are listed in the order they were added.
		childStructures.addAll(crlRefs_);

		return childStructures;
	} // getChildStructures

	/* (non-Javadoc)
	 * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
	 */
	protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
		super.putChildStructure(childStructure);

		// Children of any other type are passed to the superclass but not recorded as references.
		if (childStructure instanceof CRLRefImpl)
			crlRefs_.add(childStructure);
	} // putChildStructure

} // CRLRefsImpl
