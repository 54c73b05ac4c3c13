package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The <code>SignaturePolicyImpliedImpl</code> is DOM-based implementation of
 * <code>SignaturePolicyImplied</code>. This is a simple marker class
 * indicating that (implicit) Signature Policy identification.
 * It may be used when it has been agreed out-of-band an implicit signature policy.
 * It is not intended for cases where the inclusion of an explicit Signature Policy
 * is detected and agreed to be unnecessary for any specific reason (e.g. local exemption,
 * legal, etc).
 * 
 */
public class SignaturePolicyImpliedImpl extends XadesDOMStructure {

    /**
     * Creates a <code>SignaturePolicyImpliedImpl</code> by unmarshalling an <code>SignaturePolicyImplied</code> element
	 * from a <code>PropertyElem</code> element.
	 * 
	 * @param context
	 *            the marshalling context
	 * @param node
	 *            the <code>SignaturePolicyImplied</code> element
    * @throws MarshalException
    */
    public SignaturePolicyImpliedImpl(DOMCryptoContext context, Node node) throws MarshalException {
		// The node is bound by the superclass before the context is checked, so a null context
		// throws NullPointerException before any unmarshalling starts.
		super(node);
		if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        // No fields are read from the element: it is a marker, and its presence is the only
        // information it carries.
        unmarshal(context);
    }

    /**
     * Creates an <code>SignaturePolicyImpliedImpl</code>.
     */
    public SignaturePolicyImpliedImpl() {
    }
    /**
     * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
     */
	public String getLocalName() {
        // This local name is the only content-specific thing the class supplies.
        return "SignaturePolicyImplied";
    }
}
