package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.SignedAssertion;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The <code>SignedAssertionImpl</code> is DOM-based implementation of
 * <code>SignedAssertion</code> interface.
 * 
 */
public class SignedAssertionImpl extends AnyType implements SignedAssertion {

	/**
	 * Construct {@link SignedAssertionImpl} by unmarshalling given XML element.
	 * @param context the marshalling context.
	 * @param node the root element to be parsed.
	 * @throws MarshalException if there is an error during unmarshalling.
	 */
	public SignedAssertionImpl(DOMCryptoContext context, Node node) throws MarshalException {
		super(node);
		// The context goes to unmarshal without a check here, so how null is handled is left to
		// unmarshal.
		unmarshal(context);
	}

	/**
	 * Which kinds of content the list may hold is decided by AnyType.
	 */
	public SignedAssertionImpl(List content) {
		super(content);
	}

	/**
	 * @return always <code>"SignedAssertion"</code>.
	 * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
	 */
	public String getLocalName() {
		return "SignedAssertion";
	}

}
