package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.SPDocSpecification;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Default implementation of the {@link SPDocSpecification} interface.
 */
public class SPDocSpecificationImpl extends ObjectIdentifierImpl implements
        SPDocSpecification {

    /**
     * Creates an {@link iaik.xml.crypto.xades.SPDocSpecification} instance from the
     * specified DOM node.
     * 
     * @param context
     *          The XMLCryptoContext used to unmarshal the Document Specification.
     * @param node
     *          The node containing the Document Specification child element.
     *          
     * @throws MarshalException
     *          If an error occurs while parsing the Document Specification.
     */
    public SPDocSpecificationImpl(
            DOMCryptoContext context, 
            Node node) 
        throws MarshalException {
        // Identifier, qualifier, description and documentation references are all parsed by
        // ObjectIdentifierImpl.
        super(context, node);
    }
    
    /**
     * Constructs a new {@link SPDocSpecificationImpl} object.
     * 
     * @param identifier
     *          The identifier URI or OID.
     * @param qualifier
     *          An optional qualifier.
     * @param description
     *          An optional description.
     * @param documentationReferences
     *          An optional list of documentation references.
     */
    public SPDocSpecificationImpl(
            String identifier, 
            Identifier.Qualifier qualifier,
            String description, 
            List documentationReferences) 
    {
        // The identifier is required by the superclass contract; the other three may be null.
        super(identifier, qualifier, description, documentationReferences);
    }
    
    public String getLocalName() {
        return "SPDocSpecification";
    }
    
    /**
     * Unlike most properties here, this element uses the XAdES v1.4.1 namespace, so prefix lookup
     * and parsing must match that URI.
     */
    public String getNamespace() {
        return "http://uri.etsi.org/01903/v1.4.1#";
    }
}
