package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.ResponderID;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.IOException;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XAdES ResponderID: wraps an OCSP responder id that holds either a distinguished name (ByName) or
 * a public key hash (ByKey), never both.
 */
public final class ResponderIDImpl extends XadesDOMStructure implements
		ResponderID {
	
	private iaik.x509.ocsp.ResponderID responderId_;

	/**
	 * Constructor used when the responderId will be set by the RFC 2253
	 * DName.
	 * 
	 * @param responderId the RFC 2253 DName of the responderId
	 */
	public ResponderIDImpl(String responderId) {
		// A string that is not a valid RFC 2253 name is rejected with IllegalArgumentException.
		setByName(responderId);
	}
	
	
	/**
	 * Constructor used when the responderId will be set by the subject 
	 * public key info SHA-1 hash.
	 * 
	 * @param publicKeyHash the SHA 1 hash of the subject public key info.
	 */
	public ResponderIDImpl(byte[] publicKeyHash) {
		// The hash is passed on unchanged; its length is not checked here.
		setByKey(publicKeyHash);
	}
	
	
	/**
	 * Sets the responderId by SHA1 hash of the subject public 
	 * key info.
	 * @param publicKeyHash The byte array of the Subject Public Key Info 
	 * hash.
	 */
	private void setByKey(byte[] publicKeyHash) {

			responderId_ = new iaik.x509.ocsp.ResponderID(publicKeyHash);
	}

	/**
	 * Sets the responderId by RFC 2253 DName.
	 * 
	 * @param responderId The string representation of the RFC 2253 DName.
	 */
	private void setByName(String responderId) {
		try {
			RFC2253NameParser parser = new RFC2253NameParser(responderId);
			responderId_ = new iaik.x509.ocsp.ResponderID(parser.parse());
		} catch (final RFC2253NameParserException e) {
			// The anonymous subclass overrides getCause so the parser exception stays reachable
			// from the thrown exception.
			throw new IllegalArgumentException("ResponderId '"+responderId+"' is not RFC 2253 complaint. "+ e.getMessage()) {
				public Throwable getCause() { return e; }
			};
		}
	}

	/**
	 * Creates an {@link ResponderID} instance from the specified DOM node.
	 * 
	 * @param context
	 *            the XML signature context
	 * @param node
	 *            the node containing the responderId child element.
	 * @throws MarshalException
	 *             If an error occurs while parsing the object.
	 */
	public ResponderIDImpl(DOMCryptoContext context, Node node)
			throws MarshalException {
		super(node);

		if (context == null) {
			throw new NullPointerException(
					"Argument 'context' must not be null");
		}

		// unmarshalStructures must have set responderId_. An element with no ByName or ByKey child
		// leaves it null and is rejected below.
		unmarshal(context);

		if (responderId_ == null) {
			throw new MarshalException("The content of element '" +
					node+
					"' is not complete."
			);
		}
	}

	
	/* (non-Javadoc)
	 * @see iaik.xml.crypto.xades.ResponderID#byName()
	 */
	public String byName() {
	    String name = null;
		
		if (responderId_ == null) {
			throw new NullPointerException("Failed to parse ResponderID.");
		}
		
		Name responderName = responderId_.getName();
		// A key-based responder id has no name, so null is returned instead of throwing.
		if(responderName!=null){
		    try {
		        name = responderName.getRFC2253String();
			} catch (final RFC2253NameParserException e) {
				// A name that came from a parsed value should always render as RFC 2253 again. A
				// failure here signals broken internal state, not bad input.
				throw new RuntimeException("Data invariant of valid RFC2253 Strings was violated") { 
					public Throwable getCause() { return e; }
				 };
			}
		}
		return name;
	}

	/* (non-Javadoc)
	 * @see iaik.xml.crypto.xades.ResponderID#byKey()
	 */
	public byte[] byKey() {
		if(responderId_ == null){
			throw new NullPointerException("Failed to parse ResponderID.");
			} 
		return responderId_.getKeyHash();
	}

	
	/* (non-Javadoc)
	 * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#getLocalName()
	 */
	public String getLocalName() {
		return "ResponderID";
	}
	
	/* (non-Javadoc)
	 * @see iaik.xml.crypto.xades.Identifiable#isFeatureSupported(java.lang.String)
	 */
	public boolean isFeatureSupported(String feature) {
		return false;
	}

	/**
	 * Throws a MarshalException with the message "Failed to parse ResponderID."
	 * @throws MarshalException Always.
	 */
	private static void throwMarshalException() throws MarshalException {
		throw new MarshalException(
				"Failed to parse ResponderID."
		);
	}
	
	protected void unmarshalStructures(NodeList nodes, DOMCryptoContext context) throws MarshalException 
    {
        if (nodes == null) 
        {
        	throwMarshalException();
        }
      
        // Text and comment nodes are skipped. Only one element child is accepted, and its local
        // name must be ByName or ByKey.
        for (int i=0;i<nodes.getLength();i++) 
        {
            Node currentNode = nodes.item(i);
            
            if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
            	
            	// A second element child is rejected even when both children are valid.
            	if (responderId_!=null){
            		//responderid may be only one
		    		throwMarshalException();
		    	}
		    	
		    	if ("ByName".equals(currentNode.getLocalName())) 
		        {		    	
		    		setByName(
		    				DOMUtils.getAllTextFromChildren((Element) currentNode)
				    );
		    	} else if("ByKey".equals(currentNode.getLocalName())) {
		    		setByKey(
		    				getBytesFromElement((Element) currentNode)
		    		);
		    	} else {
		        	throwMarshalException();
		        }
            }
        }
    }

    /**
     * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Node, org.w3c.dom.Node)
     */
    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException 
    {
        Document doc = DOMUtils.getOwnerDocument(parent);

        String namespacePrefix = context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", context.getDefaultNamespacePrefix());
        Element responderIdElement = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", getQualifiedName(namespacePrefix, getLocalName()));
        
        // ByName is written when the responder id was built from a name. Otherwise the key hash is
        // written as ByKey content.
        if(responderId_.byName()){
        	Element byNameElement = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", getQualifiedName(namespacePrefix, "ByName"));
        	DOMUtils.addTextToElement(byNameElement, byName());
        	responderIdElement.appendChild(byNameElement);
        } else /*(if byKey)*/{
        	Element byKeyElement = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", getQualifiedName(namespacePrefix, "ByKey"));
        	addBytesToElement(byKeyElement, byKey(), context);
        	responderIdElement.appendChild(byKeyElement);
        }
        
        return responderIdElement;
    }
    
    public String toString()
    {
        // A name-based id prints its RFC 2253 name. A key-based id prints the Base64 form of its
        // key hash.
        String result = byName();
       
        try
        {
            result = result != null ? result : DOMUtils.bytesToBase64String(byKey(), null);
        }
        catch (final IOException e)
        {
            // this may never happen
            throw new RuntimeException()
            {
                /**
                 * SerialUID
                 */
                private static final long serialVersionUID = 7675405300441177472L;
                
                public Throwable getCause() { return e; }
            };
        }
        
        return result;
    }
}
