package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.SignatureTimeStamp;

import java.io.InputStream;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

/**
 * The <code>SignatureTimeStampImpl</code> is DOM-based implementation of
 * <code>SignatureTimeStamp</code> interface.
 * 
 */
public class SignatureTimeStampImpl extends XAdESTimeStampImpl implements SignatureTimeStamp {

	/**
	 * Constructor for use during unmarshalling.
	 * @param context context the marshalling context.
	 * @param node the root element to be parsed.
	 * @throws MarshalException if there is an error during unmarshalling.
	 */
	public SignatureTimeStampImpl(DOMCryptoContext context, Node node) throws MarshalException {
		// The node is bound before the context is checked. A null context then throws
		// NullPointerException before unmarshal runs.
		super(node);
		if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
		unmarshal(context);
	}

	/**
	 * @param includeElements list of URIs in include elements. Must be either null or empty for
	 * XAdES 1.3.2.
	 * @return null.
	 */
	private static List checkXAdES132(List includeElements) {
		// Only a non-empty list is rejected. Null and empty lists are both accepted, and both
		// reach the superclass as null.
		if (includeElements != null && !includeElements.isEmpty()) {
			throw new IllegalArgumentException("According to XAdES ETSI TS 101 903 V1.3.2 " +
					"section 7.3 this property uses the implicit mechanism only.");
		}
		return null;
	}

	/**
	 * Constructor using arguments with so-called 'qualifying  properties'.
	 * @param includeElements optional List of URIs indicating <code>Include</code>
	 * elements when the property is computed. For XAdES 1.3.2 must be null or
	 * empty list.
	 * @param canonicalizationMethod the method used for time-stamp canonicalization prior to
	 * compute its message digest, or null if default (inclusive) method shall
	 * be applied.
	 * @param id the property identifier or null. The <code>Id</code> attribute must be unique for
	 * each qualifying property to ensure proper signature validation.
	 * @param tokenId the identifier of the time-stamp token. Can be null.
	 * @throws IllegalArgumentException if <code>includeElements</code> parameter is not null and not empty.
	 */
	public SignatureTimeStampImpl(List includeElements, CanonicalizationMethodImpl canonicalizationMethod, String id, String tokenId) {
		// The check is written as an argument expression because that is the only way to run code
		// before the super call. Its null result always becomes the include list.
		super(checkXAdES132(includeElements), canonicalizationMethod, id, tokenId);
	}

	/**
	 * @return always <code>"SignatureTimeStamp"</code>.
	 * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
	 */
	public String getLocalName() {
		return "SignatureTimeStamp";
	}

	/**
	 * @see XAdESTimeStampImpl#getTimeStampInput(DOMCryptoContext)
	 */
	InputStream getTimeStampInput(DOMCryptoContext context) throws XMLSignatureException {
		// The time-stamp covers the canonicalized SignatureValue element of the target signature.
		return canonicalizeTargetSignatureValueElement(context);
	}

}
