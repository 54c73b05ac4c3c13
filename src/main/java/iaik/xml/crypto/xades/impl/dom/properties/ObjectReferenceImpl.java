package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation of the ObjectReference XML structure.
 *
 */
public class ObjectReferenceImpl extends XadesDOMStructure implements DOMURIReference {

    /**
     * The URI is carried as the element's text content, not as an attribute.
     */
    private String uri_;
    
    /**
     * Creates an ObjectReference from an element node.
     * 
     * @param context the current xmlContext.
     * @param node the element node.
     * @throws MarshalException if unmarshalling fails.
     * @throws NullPointerException if the {@code context} is {@code null}.
     */
    public ObjectReferenceImpl(DOMCryptoContext context, Node node) throws MarshalException {
	super(node);
	if (context == null) {
	    throw new NullPointerException("Argument 'context' must not be null");
	}
	unmarshal(context);
    }
    
    /**
     * Created an ObjectReference using the given URI.
     * 
     * @param uri the URI.
     */
    public ObjectReferenceImpl(String uri) {
	// The URI is stored as given, without a null check.
	uri_ = uri;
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
     * @see javax.xml.crypto.URIReference#getURI()
     */
    public String getURI() {
        return uri_;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.xml.crypto.URIReference#getType()
     */
    public String getType() {
        // No Type is ever associated with this reference.
        return null;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#getLocalName()
     */
    public String getLocalName() {
       return "ObjectReference";
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#marshalElement(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Node, org.w3c.dom.Node)
     */
    protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
	Element node = super.marshalElement(context, parent, nextSibling);
	// The URI is written as text inside the element.
	DOMUtils.addTextToElement(node, uri_);
	return node;
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#unmarshalElement(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Element)
     */
    protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
	super.unmarshalElement(context, element);
	// On reading, the URI is taken from the element's text children.
	uri_ = DOMUtils.getAllTextFromChildren(element);
    }
}
