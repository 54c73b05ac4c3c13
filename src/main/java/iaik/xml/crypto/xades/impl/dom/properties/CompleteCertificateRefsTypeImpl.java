/*
 * Holds the shared content of a complete-certificate-references element: an optional Id attribute
 * and one CertRefsImpl child. When parsing, unmarshalAttributes reads the Id and putChildStructure
 * captures the CertRefsImpl. The constructor then fails if no such child was found. When
 * marshalling, marshalIDAttribute supplies the Id attribute and getChildStructures supplies the
 * certificate references. Subclasses provide only the element name.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class CompleteCertificateRefsTypeImpl extends XadesDOMStructure {
    
    /**
     * Null means the element has no Id attribute.
     */
    private String id_;
    private CertRefsImpl certRefs_;
    
    public CompleteCertificateRefsTypeImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        
        unmarshal(context);
        
        // The CertRefs child is mandatory.
        if (this.certRefs_ == null) {
            throw new MarshalException("The content of element '" + node + "' is not complete.");
        }
    }
    
    public CompleteCertificateRefsTypeImpl(List certRefs, String id) {
        // The caller's list is wrapped in a new CertRefsImpl; the id may be null.
        this.certRefs_ = new CertRefsImpl(certRefs);
        this.id_ = id;
    }
    
    public String getId() {
        return this.id_;
    }
    
    public List getCertRefs() {
        // Delegates to the wrapped CertRefsImpl, which is non-null after either constructor
        // succeeds.
        return this.certRefs_.getCertIDs();
    }
    
    protected Attr marshalIDAttribute(DOMCryptoContext context, Element parent) {
        // When id_ is set, a new unqualified Id attribute carrying that value is returned;
        // otherwise the result is null. The value from super is not what is returned in either
        // case.
        Attr idAttribute = super.marshalIDAttribute(context, parent);
        if (this.id_ != null) {
            idAttribute = DOMUtils.getOwnerDocument(parent).createAttributeNS("", "Id");
            idAttribute.setValue(this.id_);
            return idAttribute;
        }
        return null;
    }
    
    protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
        // The Id is read before the base class processes the remaining attributes.
        this.id_ = unmarshalIDAttribute(attributes, context, "Id");
        super.unmarshalAttributes(attributes, context);
    }
    
    protected List getChildStructures() {
        List childStructures = super.getChildStructures();
        // Guards against calls made before a CertRefs child has been seen.
        if (this.certRefs_ != null) {
            childStructures.add(this.certRefs_);
        }
        return childStructures;
    }
    
    protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
        super.putChildStructure(childStructure);
        if (childStructure instanceof CertRefsImpl) {
            this.certRefs_ = (CertRefsImpl) childStructure;
        }
    }

    /**
     * Each subclass names the element it marshals to.
     */
    public abstract String getLocalName();

}
