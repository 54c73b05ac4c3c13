package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Implements a class that provides the implementation of all specific 
 * "CertificateValues" elements.  
 */
public abstract class CertificateValuesTypeImpl extends XadesDOMStructure {

	// List of (Encapsulated)X509CertificateImpl-s and OtherCertificateImpl-s. 
	private List certificateValues_;
	/* An ID string to be used as reference to this object. */
	private String id_;

	/**
	 * Creates a new CertificateValuesTypeImpl from existing 
	 * {@link Node} in accordance with the given 
	 * {@link DOMCryptoContext}.
	 * 
	 * @param context A DOM crypto context. Must not be <code>null</code>.
	 * @param node The Node, this element should be created from. 
	 * This Node might be used by an actual implementation and cannot 
	 * be changed.
	 * 
	 * @throws MarshalException If a valid element cannot be created
	 * from given <code>node</code> parameter.
	 */
	protected CertificateValuesTypeImpl(DOMCryptoContext context, Node node)
	throws MarshalException {
		super(node);
		if (context == null) {
			throw new NullPointerException(
					"Argument 'context' must not be null");
		}
		// The list is created before unmarshal because parsed children are appended to it in
		// putChildStructure.
		certificateValues_ = new ArrayList();
		unmarshal(context);
		// At least one certificate value is required. An element whose children are all of other
		// kinds fails here.
		if (certificateValues_.isEmpty()) {
			throw new MarshalException("The content of element '" + node
					+ "' is not complete.");
		}
	}

    /**
     * Creates a new CertificateValuesTypeImpl from a number of 
     * {@link EncapsulatedX509CertificateImpl}s and/or
     * {@link OtherCertificateImpl}s and an <code>Id</code> 
     * to be used as reference.
     * 
     * @param certificateValues A {@link List} of at least one 
     * (EncapsulatedX509)CertificateImpl or 
     * OtherCertificateImpl.
     * @param id   A string to be used as reference or <code>null</code>.
     * @throws NullPointerException If some constraints to parameters do 
     * not hold.
     */
    protected CertificateValuesTypeImpl(List certificateValues, String id) {
    	
    	// Either accepted type may appear, mixed in any order; Utils.copyList checks each entry
    	// against both.
    	certificateValues_ = Utils.copyList(certificateValues, 
    			new Class[] {EncapsulatedX509CertificateImpl.class, OtherCertificateImpl.class}, 
    			"values", false, false);
    	// May be null, in which case no Id attribute is written.
    	id_ = id;
   }
    
    /**
     * Gets certificate values stored in this structure.
     * 
     * @return A {@link List} of at least one 
     * (Encapsulated X509)CertificateImpl or 
     * OtherCertificateImpl.
     */
    public List getCertificates() {
    	return Collections.unmodifiableList(certificateValues_);
    }
    
    /**
     * Gets the identifier of this CertificateValuesTypeImpl node.
     * 
     * @return String Represents the identifier of this 
     * CertificateValuesTypeImpl node.
     */
    public String getId() {
    	return id_;
    }
    
    // inherits JavaDoc    
    protected List getChildStructures() {
        List childStructures = super.getChildStructures();
        // Certificate values follow the superclass's own children, in list order.
        childStructures.addAll(certificateValues_);
        return childStructures;
    }

    // inherits JavaDoc    
    protected void putChildStructure(DOMStructure node) throws MarshalException {
        super.putChildStructure(node);
        // Only the two certificate types are collected; any other child reaches the superclass
        // only.
        if (node instanceof EncapsulatedX509CertificateImpl
        		|| node instanceof OtherCertificateImpl) {
            certificateValues_.add(node);
        }
    }
    
    // inherits JavaDoc
    protected void unmarshalAttributes(NamedNodeMap attributes,
        DOMCryptoContext context) throws MarshalException {

    	// The Id is read before the superclass handles the remaining attributes.
    	id_ = unmarshalIDAttribute(attributes, context, "Id"); 
        super.unmarshalAttributes(attributes, context);
    }
    
    /*
     * Creates the ID attribute if there is a string identifying it set.
     * 
     * @param context A marshalling context.
     * @param element An element which this attribute belongs to.
     * @return An unrelated Attr representing the attribute or
     * <code>null</code> if there is no ID value set.
     */
    protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    	
    	// The superclass result is replaced. An Id attribute in no namespace is returned only when
    	// id_ is set, otherwise null. The attribute is not yet attached to the element.
    	Attr idAttr  = super.marshalIDAttribute(context, element);
    	if (id_ != null) {
    		idAttr = DOMUtils.getOwnerDocument(element).createAttributeNS(
    				"", "Id");
    		idAttr.setValue(id_);
    	} else {
    		idAttr = null;
    	}
    	return idAttr;
    }
}
