package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AnyType extends XadesDOMStructure {

	private List content_;
	
	protected AnyType(Node node) {
		super(node);
		content_ = new ArrayList();
	}

	protected AnyType(List content) {
		content_ = Utils.copyList(content, XMLStructure.class, "content", true, true); //$NON-NLS-1$
	}

	public List getContent() {
		return Collections.unmodifiableList(content_);
	}
	
	/* (non-Javadoc)
	 * @see iaik.xml.crypto.dom.DOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Node, org.w3c.dom.Node)
	 */
	public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
		Node returnValue = super.marshal(context, parent, nextSibling);
		
		// marshal contents
		for (Iterator iter = content_.iterator(); iter.hasNext();) {
			// get next content element
			XMLStructure next = (XMLStructure) iter.next();
			if (next instanceof DOMStructure) {
				DOMStructure nextDOMStructure = (DOMStructure) next;
				super.putChildStructure(nextDOMStructure);
				nextDOMStructure.marshal(context, getNode(), null);
			}
			else if (next instanceof javax.xml.crypto.dom.DOMStructure) {
				// get content node
				Node contentNode = ((javax.xml.crypto.dom.DOMStructure) next).getNode();
				// import the node
				if (contentNode.getOwnerDocument() != returnValue.getOwnerDocument()) {
					contentNode = returnValue.getOwnerDocument().importNode(contentNode, true);
				}
				// append content node
				returnValue.appendChild(contentNode);
			}
			else {
				// no idea how to handle the XMLStructure
				throw new MarshalException("XMLObject supports the DOM marshaling mechanism only"); //$NON-NLS-1$
			}
		}
		
		return returnValue;
	}

	/**
	 * Parse the the children of a given DOM-Nodes. The children are either 
	 * (if possible) parsed into {@link iaik.xml.crypto.dom.DOMStructure}
	 * or are parsed into a {@link javax.xml.crypto.dom.DOMStructure}.
	 * 
	 * @param contentNodes
	 * 
	 * @throws MarshalException
	 */
	protected void unmarshalStructures(NodeList contentNodes, DOMCryptoContext context) throws MarshalException {
		if (contentNodes == null) {
			return;
		}
		/**
		 * handle children of &lt;TimeStampValue ... &gt; as containd data:
		 * can be everything (OtherTimeStamp, XMLData, PCKSData)
		 */
		for (int i = 0; i < contentNodes.getLength(); i++) {
			Node item = contentNodes.item(i);
			if (item.getNodeType() == Node.ELEMENT_NODE) {
				DOMStructure domStructure = getInstance(item, context);
				if (domStructure != null) {
					content_.add(domStructure);
				} else {
					content_.add(new javax.xml.crypto.dom.DOMStructure(item));
				}
			} else { // text nodes e.g.
				content_.add(new javax.xml.crypto.dom.DOMStructure(item));
			}
		}
	}
}
