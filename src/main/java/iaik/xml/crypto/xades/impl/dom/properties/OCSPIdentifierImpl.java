package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.OCSPIdentifier;
import iaik.xml.crypto.xades.ResponderID;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.text.ParseException;
import java.util.Date;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of the OCSPIdentifier XML structure.
 * 
 */
public class OCSPIdentifierImpl extends XadesDOMStructure implements OCSPIdentifier, DOMURIReference {

    /* Responder ID */
    private ResponderIDImpl responderId_;
    /* Produced at. */
    private Date producedAt_;
    /**
     * Optional URI of the OCSP response. It is written as an unqualified URI attribute only when
     * non-null, and getURI() exposes it so this object can be dereferenced as a URIReference.
     */
    private String uri_;

    /**
     * Creates a OCSPIdentifier from the element node. 
     * 
     * @param context the current XML context.
     * @param node the element node.
     * @throws MarshalException if unmarshalling fails or the content of the element is not complete.
     * @throws NullPointerException if the {@code context} is {@code null}.
     */
    public OCSPIdentifierImpl(DOMCryptoContext context, Node node) throws MarshalException {
	super(node);
	if (context == null) {
	    throw new NullPointerException("Argument 'context' must not be null");
	}
	// unmarshal fills responderId_, producedAt_ and uri_ through the overridden
	// unmarshalAttributes and unmarshalStructures hooks, so the completeness check must come after
	// it.
	unmarshal(context);
	// ResponderID and ProducedAt are both required. The URI attribute is optional, so a missing
	// URI is not an error.
	if (responderId_ == null || producedAt_ == null) {
	    throw new MarshalException("The content of element '" + node + "' is not complete.");
	}
    }

    /**
     * Creates an OCSPIdenfier using the given parameters.
     * 
     * @param responderId the distinguished name of the responder's certificate.
     * @param producedAt  the time at which the response was generated.
     * @param uri the URI to the OCSP response on the web. 
     * @throws NullPointerException if the {@code responderId} or the {@code producedAt} parameter are {@code null}.
     */
    public OCSPIdentifierImpl(String responderId, Date producedAt, String uri) {
	if (responderId == null) {
	    throw new NullPointerException("Argument 'responderId' must not be null");
	}
	// The responder ID is checked and built before producedAt is checked, so a null producedAt
	// still throws after that step.
	responderId_ = new ResponderIDImpl(responderId);

	if (producedAt == null) {
	    throw new NullPointerException("Argument 'producedAt' must not be null");
	}
	producedAt_ = producedAt;
	uri_ = uri;
    }

    /**
     * Creates a OCSPIdentifier.
     * 
     * @param publicKeyHash the hashed public part of the responder's certificate.
     * @param producedAt the time at which the response was generated.
     * @param uri the URI to the OCSP response on the web. 
     * @throws NullPointerException if the {@code publicKeyHash} or the {@code producedAt} parameter are {@code null}.
     */
    public OCSPIdentifierImpl(byte[] publicKeyHash, Date producedAt, String uri) {
	if (publicKeyHash == null) {
	    throw new NullPointerException("Argument 'publicKeyHash' must not be null");
	}

	responderId_ = new ResponderIDImpl(publicKeyHash);

	if (producedAt == null) {
	    throw new NullPointerException("Argument 'producedAt' must not be null");
	}
	producedAt_ = producedAt;
	uri_ = uri;
    }

    public Date getProducedAt() {
	return producedAt_;
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.xades.OCSPIdentifier#getResponderId()
     */
    public ResponderID getResponderId() {
	return responderId_;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.xml.crypto.URIReference#getURI()
     */
    public String getURI() {
	return uri_;
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#getHere()
     */
    public Node getHere() {
	return super.getHere();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.xml.crypto.URIReference#getType()
     */
    public String getType() {
	// No Type attribute is ever associated with this reference.
	return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#getLocalName()
     */
    public String getLocalName() {
	return "OCSPIdentifier";
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * iaik.xml.crypto.xades.dom.XadesDOMStructure#marshalAttributes(javax.xml.crypto.dom.DOMCryptoContext,
     * org.w3c.dom.Element)
     */
    protected void marshalAttributes(DOMCryptoContext context, Element parent) throws MarshalException {
        super.marshalAttributes(context, parent);
        if (uri_ != null) {
    	Document doc = DOMUtils.getOwnerDocument(parent);
    	// The empty namespace makes the attribute unqualified, matching the lookup with a null
    	// namespace in unmarshalAttributes.
    	Attr attr = doc.createAttributeNS("", "URI");
    	attr.setValue(uri_);
    	parent.setAttributeNodeNS(attr);	    
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.dom.DOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext,
     * org.w3c.dom.Node, org.w3c.dom.Node)
     */
    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
	Node node = super.marshal(context, parent, nextSibling);
	Document doc = DOMUtils.getOwnerDocument(parent);
	String nsPrefix = context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", context.getDefaultNamespacePrefix());

	// appendChild below moves this node under the new element wherever marshal placed it. The
	// children therefore end up in the order ResponderID, then ProducedAt.
	Node childNode = responderId_.marshal(context, parent, nextSibling);
	Element producedAtElement = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", getQualifiedName(nsPrefix, "ProducedAt"));
	DOMUtils.addDateTimeToElement(producedAtElement, producedAt_);
	node.appendChild(childNode);
	node.appendChild(producedAtElement);
	return node;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * iaik.xml.crypto.xades.dom.XadesDOMStructure#unmarshalAttributes(org.w3c.dom.NamedNodeMap,
     * javax.xml.crypto.dom.DOMCryptoContext)
     */
    protected void unmarshalAttributes(NamedNodeMap nnm, DOMCryptoContext context) throws MarshalException {
	// An absent URI attribute leaves uri_ null, so a re-marshal writes no attribute.
	Attr attr = (Attr) nnm.getNamedItemNS(null, "URI");
	uri_ = (attr != null) ? attr.getValue() : null;
	super.unmarshalAttributes(nnm, context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#unmarshalStructures(org.w3c.dom.NodeList,
     * javax.xml.crypto.dom.DOMCryptoContext)
     */
    protected void unmarshalStructures(NodeList nl, DOMCryptoContext context) throws MarshalException {
	if (nl == null) {
	    return;
	}
	for (int i = 0; i < nl.getLength(); i++) {
	    Node node = nl.item(i);
	    // Only elements in the XAdES 1.3.2 namespace are examined. Text, comments and foreign
	    // elements are skipped.
	    if (node.getNodeType() == Node.ELEMENT_NODE && node.getNamespaceURI().equals("http://uri.etsi.org/01903/v1.3.2#")) {
		String localName = node.getLocalName();
		if (localName.equals("ResponderID")) {
		    // A repeated ResponderID or ProducedAt element overwrites the value read earlier.
		    responderId_ = (ResponderIDImpl) getInstance(node, context);
		} else if (localName.equals("ProducedAt")) {
		    try {
			producedAt_ = DOMUtils.getDateTimeFromElementChildren((Element) node);
		    } catch (ParseException e) {
			// The parse error is wrapped with its cause, so the constructor fails instead of
			// leaving producedAt_ null.
			throw new MarshalException("Failed to parse ProducedAt, " + e.getMessage(), e);
		    }

		} 
	    }
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
	StringBuffer info = new StringBuffer();
	info.append("    ResponderId : '" + responderId_ + "'\n");
	info.append("    ProducedAt : " + producedAt_ + "'\n");
	info.append("    URI : '" + uri_ + "'\n");
	return info.toString();
    }
}
