package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.utils.Util;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.SPDocSpecification;
import iaik.xml.crypto.xades.SignaturePolicyStore;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <code>SignaturePolicyStoreImpl</code> class implements the DOM based implementation
 * of SignaturePolicyStore unqualified property.
 * 
 */
public class SignaturePolicyStoreImpl extends XadesDOMStructure implements SignaturePolicyStore {

    /**
     * Holds the description of the signature policy document used in this signature policy store.
     */
    private SPDocSpecification sPDocSpecification_;
    
    /**
     * Holds the signature policy document location. Can be null if the document is set.
     */
    private String sigPolDocLocalURI_;
    
    /**
     * Holds the signature policy document. Can be null if the URI is set.
     */
    private byte[] signaturePolicyDocument_;
 
    
    /**
     * Shared by every public constructor, so each built instance always has a specification. The
     * calling constructor then sets exactly one of the URI or the document.
     */
    private SignaturePolicyStoreImpl(SPDocSpecification sPDocSpecification) {
        if (sPDocSpecification == null) {
            throw new NullPointerException("Argument \"sPDocSpecification\" must not be null");
        }
        sPDocSpecification_ = sPDocSpecification;
    }
    
    /**
     * Constructs the <code>SignaturePolicyStoreImpl</code> using given elements.
     * @param sPDocSpecification the description of the signature policy document used in this signature
     *                           policy store, must not be <code>null</code>.
     * @param sigPolDocLocalURI the uri to the signature policy document used in this signature
     *                          policy store, must not be <code>null</code>.
     */
    public SignaturePolicyStoreImpl(SPDocSpecification sPDocSpecification, String sigPolDocLocalURI) {
        this(sPDocSpecification);
        if (sigPolDocLocalURI == null) {
            throw new NullPointerException("Argument \"sigPolDocLocalURI\" must not be null");
        }
        // The URI object is built only to check the syntax and is then discarded. The original
        // string is what gets stored.
        try {
            new URI(sigPolDocLocalURI);
        } catch (URIException ex) {
            // Unparseable text is rejected here rather than at marshalling time.
            throw new IllegalArgumentException("\"" + sigPolDocLocalURI + "\" is not a URI.");
        }
        sigPolDocLocalURI_ = sigPolDocLocalURI;
    }

    /**
     * Constructs the <code>SignaturePolicyStoreImpl</code> using given elements.
     * @param sPDocSpecification the description of the signature policy document used in this signature
     *                           policy store, must not be <code>null</code>.
     * @param signaturePolicyDocument the contents of the signature policy document used in this signature
     *                           policy store, must not be <code>null</code>.
     */
    public SignaturePolicyStoreImpl(SPDocSpecification sPDocSpecification, byte[] signaturePolicyDocument) {
        this(sPDocSpecification);
        if (signaturePolicyDocument == null) {
            throw new NullPointerException("Argument \"signaturePolicyDocument\" must not be null");
        }
        // A copy is stored, so later changes to the caller's array do not alter the stored
        // document.
        int length = signaturePolicyDocument.length;
        signaturePolicyDocument_ = new byte[length];
        System.arraycopy(signaturePolicyDocument, 0, signaturePolicyDocument_, 0, length);
    }
    
    /**
     * Constructs the <code>SignaturePolicyStoreImpl</code> using given elements.
     * @param sPDocSpecification the description of the signature policy document used in this signature
     *                           policy store, must not be <code>null</code>.
     * @param signaturePolicyDocument the contents of the signature policy document used in this signature
     *                           policy store, must not be <code>null</code>.
     */
    public SignaturePolicyStoreImpl(SPDocSpecification sPDocSpecification, InputStream signaturePolicyDocument) {
        this(sPDocSpecification);
        if (signaturePolicyDocument == null) {
            throw new NullPointerException("Argument \"signaturePolicyDocument\" must not be null");
        }
        try {
            // The whole stream is read into memory. Any IOException is turned into an unchecked
            // IllegalArgumentException.
            signaturePolicyDocument_ = Util.readStream(signaturePolicyDocument);
        } catch (IOException ex) {
            throw new IllegalArgumentException("Error reading signature policy document.");
        }
    }

    /**
     * Construct <code>SignaturePolicyStoreImpl</code> by unmarshalling given XML element.
     * @param context the marshalling context.
     * @param node the root element to be parsed.
     * @throws MarshalException if there is an error during unmarshalling.
     */
    public SignaturePolicyStoreImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        unmarshal(context);
        // After parsing, a specification is required, and so is at least one of URI or document.
        // Unlike the public constructors, a parsed element may supply both.
        if (sPDocSpecification_ == null) {
            throw new MarshalException("The content of element '" + node + "' is not complete." +
                                    " <" + "SPDocSpecification" + "> must be available.");
        }
        if (sigPolDocLocalURI_ == null && signaturePolicyDocument_ == null) {
            throw new MarshalException("The content of element '" + node + "' is not complete. " +
                                    "Either <" + "SigPolDocLocalURI" + "> or <" +
                                    "signaturePolicyDocument" + "> must be available.");
        }
    }
    
    /**
     * Only the specification is a child structure. The URI and the document are written directly
     * in marshal, not through this list.
     */
    protected List getChildStructures() {
        List structs = super.getChildStructures();
        if (sPDocSpecification_ != null) {
            structs.add(sPDocSpecification_);
        }
        return structs;
    }
    
    protected void putChildStructure(DOMStructure struct) throws MarshalException {
        super.putChildStructure(struct);
        // Any other structure is kept only by the superclass.
        if (struct instanceof SPDocSpecification) {
            sPDocSpecification_ = (SPDocSpecification)struct;
            return;
        }
    }

    
    /**
     * @see iaik.xml.crypto.dom.DOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext,
     *          org.w3c.dom.Node, org.w3c.dom.Node)
     */
    public Node marshal(DOMCryptoContext context, Node parent,
            Node nextSibling) throws MarshalException {
        // The URI and document elements are appended after whatever the superclass call placed in
        // root, in that order.
        Element root = (Element)super.marshal(context, parent, nextSibling);

        // The owner document is taken from the parent, because root is already attached to it.
        Document doc = DOMUtils.getOwnerDocument(parent);
        // Prefix for the 1.4.1 namespace, falling back to the context's default prefix. This is a
        // different namespace from the 1.3.2 one used by the production place classes.
        String namespacePrefix =
            context.getNamespacePrefix("http://uri.etsi.org/01903/v1.4.1#",
                                       context.getDefaultNamespacePrefix());
        
        if (sigPolDocLocalURI_ != null) {
            Element sigPolDocLocalURIElem = doc.createElementNS("http://uri.etsi.org/01903/v1.4.1#",
                               getQualifiedName(namespacePrefix, "SigPolDocLocalURI"));
            DOMUtils.addTextToElement(sigPolDocLocalURIElem, sigPolDocLocalURI_.toString());
            root.appendChild(sigPolDocLocalURIElem);
        }

        if (signaturePolicyDocument_ != null) {
            Element signaturePolicyDocumentElem= doc.createElementNS("http://uri.etsi.org/01903/v1.4.1#",
                                getQualifiedName(namespacePrefix, "SignaturePolicyDocument"));
            // Written with addBytesToElement, which mirrors the getBytesFromElement call used when
            // unmarshalling.
            addBytesToElement(signaturePolicyDocumentElem, signaturePolicyDocument_, context);
            root.appendChild(signaturePolicyDocumentElem);
        }

        return root;
    }
    
    /**
     * @see XadesDOMStructure#unmarshalStructures(NodeList, DOMCryptoContext)
     */
    protected void unmarshalStructures(NodeList children, DOMCryptoContext context)
            throws MarshalException {
        // With no children every field stays null, so the unmarshalling constructor then throws
        // MarshalException for the missing specification.
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.getLength(); i++) {
            Node childNode = children.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE &&
                    "http://uri.etsi.org/01903/v1.4.1#".equals(childNode.getNamespaceURI())) {
                if (childNode.getLocalName().equals("SigPolDocLocalURI")) {
                    // The text is validated the same way as in the String constructor. A bad value
                    // becomes a MarshalException instead of an IllegalArgumentException.
                    String localURI = DOMUtils.getAllTextFromChildren((Element)childNode);
                    try {
                        new URI(localURI);
                        sigPolDocLocalURI_ = localURI;
                    } catch (URIException ex) {
                        throw new MarshalException("\"" + localURI + "\" is not a URI in " +
                                "<" + "SigPolDocLocalURI" + "> child of <" +
                                "SignaturePolicyStore" + "> property.");
                    }
                } else if (childNode.getLocalName().equals("SignaturePolicyDocument")) {
                    // If the element repeats, the last occurrence wins.
                    signaturePolicyDocument_ = getBytesFromElement((Element)childNode);
                }
                // Every element in the namespace, including the URI and document elements, is also
                // offered to getInstance. Only a non-null result reaches putChildStructure.
                DOMStructure struct = getInstance(childNode, context);
                if (struct != null) {
                    putChildStructure(struct);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignaturePolicyStore#getSpDocSpecification()
     */
    public SPDocSpecification getSpDocSpecification() {
        return sPDocSpecification_;
    }

    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignaturePolicyStore#getSigPolDocLocalURI()
     */
    public String getSigPolDocLocalURI() {
        return sigPolDocLocalURI_;
    }

    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignaturePolicyStore#getSignaturePolicyDocument()
     */
    public byte[] getSignaturePolicyDocument() {
        return signaturePolicyDocument_;
    }

    /**
     * @return always <code>"SignaturePolicyStore"</code>.
     * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
     */
    public String getLocalName() {
        return "SignaturePolicyStore";
    }

    /**
     * @return always <code>"http://uri.etsi.org/01903/v1.4.1#"</code>.
     * @see iaik.xml.crypto.dom.DOMStructure#getNamespace()
     */
    public String getNamespace() {
        return "http://uri.etsi.org/01903/v1.4.1#";
    }

}
