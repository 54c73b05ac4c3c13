/*
 * Models a user notice with optional explicit text and an optional notice reference, built either
 * from values or from a DOM element. Reading runs through unmarshal, which calls back into
 * unmarshalStructures to fill both fields from the child elements. Writing lets the superclass
 * produce the node. It then marshals the notice reference under this structure's node and appends
 * an ExplicitText child. Either field may be null, and a null field writes no child.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.NoticeRef;
import iaik.xml.crypto.xades.SPUserNotice;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SPUserNoticeImpl extends XadesDOMStructure implements
		SPUserNotice {

	protected String explicitText_;
	protected NoticeRef noticeRef_;
	
	/**
	 * Creates an {@link SPUserNoticeImpl} object from the
	 * specified DOM Node.
	 * 
	 * @param context
	 *            The {@link XMLCryptoContext} used to unmarshal the
	 *            SPUserNotice.
	 * @param node
	 *            The node containing the SPUserNotice
	 *            element.
	 * 
	 * @throws MarshalException
	 *             If an error occurs while parsing the SPUserNotice
	 *             element.
	 */
	public SPUserNoticeImpl(
	DOMCryptoContext context, Node node) throws MarshalException {

		super(node);

		// The null check runs before unmarshal, so a missing context fails at once instead of
		// partway through parsing.
		if (context == null) {
			throw new NullPointerException(
					"Argument 'context' must not be null");
		}

		unmarshal(context);
	}
	
	public SPUserNoticeImpl(String explicitText, NoticeRef noticeRef){
		this.explicitText_ = explicitText;
		this.noticeRef_ = noticeRef;
	}

	public String getLocalName() {		
		return "SPUserNotice";
	}
	
	public String getExplicitText() {
		return this.explicitText_;
	}

	public NoticeRef getNoticeRef() {
		return this.noticeRef_;
   }
	
	/* (non-Javadoc)
	 * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Node, org.w3c.dom.Node)
	 */
	public Node marshal(
			DOMCryptoContext context, 
			Node parent,
			Node nextSibling) throws MarshalException {
		
		Node node = super.marshal(context, parent, nextSibling);

		Document doc = node.getOwnerDocument();
		String nameSpacePrefix = context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", context.getDefaultNamespacePrefix());

		// Only a NoticeRefImpl is written; a NoticeRef of any other class produces no NoticeRef
		// child.
		if(noticeRef_ != null && noticeRef_ instanceof NoticeRefImpl){
			NoticeRefImpl noticeRef = (NoticeRefImpl) this.noticeRef_;
			// The reference is registered as a child structure before being marshalled under this
			// structure's node.
			super.putChildStructure(noticeRef);
			noticeRef.marshal(context, this.getNode(), null);
		}
		if(explicitText_ != null){		
			Element expTextElement = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", getQualifiedName(nameSpacePrefix, "ExplicitText"));
			DOMUtils.addTextToElement(expTextElement, explicitText_);
			node.appendChild(expTextElement);
		}
		
		return node;
	}
	
    
	protected void unmarshalStructures(
			NodeList nodes, 
			DOMCryptoContext context)
			throws MarshalException {
		// A null node list leaves both fields null rather than raising an error, so an empty
		// notice is accepted.
		if (nodes == null) {
			return;
		}

		for (int i = 0; i < nodes.getLength(); i++) {
			Node currentNode = nodes.item(i);

			// Elements outside this namespace are ignored. A repeated NoticeRef or ExplicitText
			// overwrites the earlier value, so the last one wins.
			if (currentNode.getNodeType() == Node.ELEMENT_NODE && "http://uri.etsi.org/01903/v1.3.2#".equals(currentNode.getNamespaceURI())) 
			{

				if (currentNode.getLocalName().equals("NoticeRef")) {
					noticeRef_ = (NoticeRef)getInstance(currentNode, context);
				}
				if (currentNode.getLocalName().equals("ExplicitText")) {
					this.explicitText_ = DOMUtils.getAllTextFromChildren((Element)currentNode);
				}
			}
		}
	}
}
