package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.CertRefs;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Implementation of {@link CertRefs}.
 */
public class CertRefsImpl extends CertIDListImpl implements CertRefs {

	/**
	 * Creates a new CertRefsImpl from existing 
	 * {@link org.w3c.dom.Node Node}.
	 * 
	 * @param node The Node, this element should be created from. 
	 * This Node might be used by an actual implementation and cannot 
	 * be changed.
	 */
	public CertRefsImpl(Node node) {
		// Attaches to the node without parsing its content.
		super(node);
	}
	
	/**
	 * Creates a new instance of CertRefsImpl parsed from an existing 
	 * element.
	 * 
	 * @param context A DOM crypto context. Must not be <code>null</code>.
	 * @param node The <code>Node</code> from which this element 
	 * should be created. Must not be <code>null</code>.
	 * 
	 * @throws MarshalException If parsing failed.
	 */
	public CertRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
		// Parses the node's children into CertIDImpl entries; see CertIDListImpl.
		super(context, node);
	}
	
	/**
	 * Creates an instance of CertRefsImpl 
	 * with a given <code>certIDs</code> list.
	 *  
	 * @param certIDs A {@link java.util.List List} of {@link CertIDImpl}s 
	 * containing at least one CertID.
	 */
	public CertRefsImpl(List certIDs) { 
		// The entries must be CertIDImpl, the v1 identifier; CertIDListImpl passes them to
		// Utils.copyList for that check.
		super(certIDs);
	}
	
	// inherits JavaDoc    
	public String getLocalName() {
		// Element name used for both marshalling and parsing.
		return "CertRefs";
	}
}
