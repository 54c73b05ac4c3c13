package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.CertIDListV2Type;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A common superclass that provides the implementation for all kinds of lists 
 * of v2 certificate identifiers.
 */
public abstract class CertIDListV2Impl extends XadesDOMStructure implements CertIDListV2Type {

	/* List of CertIDV2-s. */
	private List certIDs_;

	/**
	 * Creates a new empty {@link CertIDListV2Impl}, used for parsing.
	 */
	protected CertIDListV2Impl() {}

	/**
	 * Creates a new empty {@link CertIDListV2Impl}.
	 * 
	 * @param node A Node this object gets attached to. Must be a XAdES element.
	 */
	protected CertIDListV2Impl(Node node) {
		super(node);
	}

	/**
	 * Creates an instance of {@link CertIDListV2Impl} 
	 * from an existing {@link Node}.
	 * 
	 * @param context A marshalling context.
	 * @param node The node from which this list should be parsed. Must not be null.
	 * @throws MarshalException If parsing failed.
	 */
	protected CertIDListV2Impl(DOMCryptoContext context, Node node) throws MarshalException {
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
	 * Creates an instance of {@link CertIDListV2Impl} 
	 * with the given certificate IDs list.
	 * 
	 * @param certIDs A {@link List} of at least one {@link CertIDV2Impl}.
	 */
	protected CertIDListV2Impl(List certIDs) {
		// Utils.copyList checks the entries against CertIDV2Impl.
		certIDs_ = Utils.copyList(certIDs, CertIDV2Impl.class, "certIDs", false, false);
	}

	/**
	 * Gets this CertIDListV2Impl's certificate identifiers.
	 *
	 * @return An unmodifiable list of at least one {@link CertIDV2Impl}-s. 
	 * The list is guaranteed to be not <code>null</code>.
	 */
	public List getCertIDs() {
		// Read-only view of the live list; entries added during parsing show through.
		return Collections.unmodifiableList(certIDs_);
	}

	// "Cert" child elements are parsed as "CertV2" structures
	protected void unmarshalStructures(NodeList children, DOMCryptoContext context)
	throws MarshalException {
		// A null NodeList means there are no children, so nothing is parsed.
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// Only element nodes are mapped; text and comment nodes between entries are skipped.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String localName = node.getLocalName();
				DOMStructure childStructure = null;
				// A "Cert" element is looked up under the "CertV2" name so it becomes a
				// CertIDV2Impl rather than a v1 CertIDImpl. getLocalName can be null for nodes
				// built without namespace support, hence the null check.
				if (localName != null && localName.equals("Cert")) {
					childStructure = getInstance(node, "CertV2", context);
				} else {
					childStructure = getInstance(node, context);
				}
				// Elements that map to no structure are left out.
				if (childStructure != null) {
					putChildStructure(childStructure);
				}
			}
		}
	}

	// inherits JavaDoc
	protected List getChildStructures() {
		List childStructures = super.getChildStructures();
		childStructures.addAll(certIDs_);
		return childStructures;
	}

	// inherits JavaDoc
	protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
		super.putChildStructure(childStructure);
		// Only CertIDV2Impl entries are kept; a v1 CertIDImpl would go to the superclass only.
		if (childStructure instanceof CertIDV2Impl) {
			certIDs_.add(childStructure);
		}
	}
}
