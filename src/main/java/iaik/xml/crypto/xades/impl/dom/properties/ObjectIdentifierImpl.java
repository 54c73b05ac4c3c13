package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of the {@code ObjectIdentifier} XML structure.
 */
public class ObjectIdentifierImpl extends XadesDOMStructure implements ObjectIdentifier {

    /* unique identifier */
    private IdentifierImpl identifier_;
    /* optional description */
    private String description_;
    /* optional documentation references */
    private DocumentationReferencesImpl documentationReferences_;
    
    private String localName_;
    
    {
	// The default name applies until unmarshal replaces it with the actual element's local name or
	// setLocalName is called.
	localName_ = "ObjectIdentifier";
    }
    
    /**
     * Creates an ObjectIdentifier from the element node.
     * 
     * @param context the current XMl context.
     * @param node the element node.
     * @throws MarshalException if unmarshalling fails or the content of the element is not complete.
     * @throws NullPointerException if the {@code context} is {@code null}.
     */
    public ObjectIdentifierImpl(DOMCryptoContext context, Node node) throws MarshalException {
	super(node);
	if (context == null) {
	    throw new NullPointerException("Argument 'context' must not be null");
	}
	unmarshal(context);
	// Identifier is the only required child. Description and DocumentationReferences are optional.
	if (identifier_ == null) {
	    throw new MarshalException("The content of element '" + node + "' is not complete.");
	}
    }

    /**
     * Creates an ObjectIdentifier using the given parameters.
     * 
     * @param identifier  an unique identifier for this object.
     * @param qualifier the qualifier of the identifier.
     * @param description an optional description for the object.
     * @param documentationReferences a {@code List} of optional documentation references, e.g. URIs.
     * @throws NullPointerException if the {@code identifier} parameter is {@code null}.
     */
    public ObjectIdentifierImpl(String identifier, Identifier.Qualifier qualifier, String description,
			 List documentationReferences) {
	if (identifier == null) {
	    throw new NullPointerException("Argument 'identifier' must not be null");
	}
	// The qualifier is passed on as given, including null.
	identifier_ = new IdentifierImpl(qualifier, identifier);
	description_ = description;
	// An empty list is treated like null, so no DocumentationReferences element is produced.
	if (documentationReferences != null && !documentationReferences.isEmpty()) {
	    documentationReferences_ = new DocumentationReferencesImpl(documentationReferences);
	}
    }

    /**
     * Get a human-readable text describing the purpose of the signature or signed data object.
     * 
     * @return the description.
     */
    public String getDescription() {
	return description_;
    }

    /**
     * Get a documentation reference.
     * 
     * @return a {@code List} of the optional documentation references, or {@code null} if there are none.
     */
    public List getDocumentationReferences() {
	// Returns null rather than an empty list when there are no references.
	return (documentationReferences_ != null) ? documentationReferences_.getReferences() : null;
    }

    /**
     * Get the identifier of the object.
     * 
     * @return the identifier.
     */
    public Identifier getIdentifer() {
	// Returns the same object as getIdentifier().
	return identifier_;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.xades.ObjectIdentifier#getIdentifier()
     */
    public Identifier getIdentifier() {
	return identifier_;
    }

    /**
     * Get the qualifier of the identifier.
     * 
     * @return the qualifier.
     */
    public Identifier.Qualifier getQualifier() {
	// identifier_ is non-null after either constructor, so no null check is needed.
	return identifier_.getQualifier();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#getLocalName()
     */
    public String getLocalName() {
       return localName_;
    }
    
    /**
     * Sets the local name of the ObjectIdentifier structure. This name will be used
     * to marshal the ObjectIdentifier structure. The default is {@code ObjectIdentifier}.
     *  
     * @param localName the local name.
     */
    public void setLocalName(String localName) {
	localName_ = localName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.dom.DOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext,
     * org.w3c.dom.Node, org.w3c.dom.Node)
     */
    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
	Node node = super.marshal(context, parent, nextSibling);
	// Children are appended in a fixed order: Identifier, then Description, then
	// DocumentationReferences. Each one is marshalled into getNode() with a null sibling, so it
	// goes at the end.
	super.putChildStructure(identifier_);
	identifier_.marshal(context, getNode(), null);
	if (description_ != null) {
	    Document doc = DOMUtils.getOwnerDocument(parent);
	    String nsPrefix = context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", context.getDefaultNamespacePrefix());
	    Element descElement = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
	    			getQualifiedName(nsPrefix, "Description"));
	    DOMUtils.addTextToElement(descElement, description_);
	    node.appendChild(descElement);
	    // A namespace declaration is added on Description only when the prefix is not already
	    // bound in scope.
	    if (!isNSDeclInScope(nsPrefix, "http://uri.etsi.org/01903/v1.3.2#")) {
		DOMUtils.createNSDeclAttribute(context, descElement, "http://uri.etsi.org/01903/v1.3.2#");
	    }	    
	}
	if (documentationReferences_ != null) {
	    super.putChildStructure(documentationReferences_);
	    documentationReferences_.marshal(context, getNode(), null);
	}
	return node;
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
	    if (node.getNodeType() == Node.ELEMENT_NODE && "http://uri.etsi.org/01903/v1.3.2#".equals(node.getNamespaceURI())) {
		String localName = node.getLocalName();
		// Description is read as plain text. Any other XAdES element is turned into a structure
		// and kept only if getInstance recognises it.
		if (localName.equals("Description")) {
		    description_ = DOMUtils.getAllTextFromChildren((Element) node);
		} else {
		    DOMStructure structure = getInstance(node, context);
		    if (structure != null) {
		        putChildStructure(structure);
		    }
		}
	    }
	}
    }    
    
    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
     */
    protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
	super.putChildStructure(childStructure);
	if (childStructure instanceof IdentifierImpl) {
	    identifier_ = (IdentifierImpl) childStructure;
	} else if (childStructure instanceof DocumentationReferencesImpl) {
	    documentationReferences_ = (DocumentationReferencesImpl) childStructure;
	}
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.dom.DOMStructure#unmarshal(javax.xml.crypto.dom.DOMCryptoContext)
     */
    public void unmarshal(DOMCryptoContext context) throws MarshalException {
	super.unmarshal(context);
	// Adopting the element's own local name lets the structure be re-marshalled under the name it
	// was read with.
	setLocalName(getNode().getLocalName());
    }
}
