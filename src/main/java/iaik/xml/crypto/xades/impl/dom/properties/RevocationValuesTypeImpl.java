package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Common content of revocation value elements: optional CRL, OCSP and other value containers plus
 * an optional Id. Subclasses supply the element name.
 */
public abstract class RevocationValuesTypeImpl extends XadesDOMStructure {
    
    private String id_;
    
    private CRLValuesImpl crlValues_;
    private OCSPValuesImpl ocspValues_;
    private OtherValuesImpl otherValues_;
    
    
    /**
     * Creates a {@link RevocationValuesTypeImpl} from an element with such type.
     * 
     * @param context The {@link XMLCryptoContext} to use for unmarshalling.
     * @param node The the marshaled element to unmarshal.
     * @throws MarshalException If an error occured while unmarshalling the element.
     */
    public RevocationValuesTypeImpl(DOMCryptoContext context, Node node) throws MarshalException 
    {
        super(node);
        
        if (context == null) 
        {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        
        // Children are routed to the three fields by putChildStructure. A missing child leaves its
        // field null.
        unmarshal(context);
    }
    
   
    /**
     * Constructs a new {@link RevocationValuesTypeImpl} object.
     * @param crlValues {@link CRLValues} object.
     * @param ocspValues {@link OCSPValues} object.
     * @param otherValues {@link OtherValues} object.
     * @param id Optional id (can be <code>null</code>).
     */
    public RevocationValuesTypeImpl(
            CRLValuesImpl crlValues,
            OCSPValuesImpl ocspValues,
            OtherValuesImpl otherValues, 
            String id) 
    {
        // Stored as given. A null container is skipped by getChildStructures when marshaling.
        this.crlValues_ = crlValues;
        this.ocspValues_ = ocspValues;
        this.otherValues_ = otherValues;
        this.id_ = id;
    }
    
     /**
     * Creates an {@link RevocationValuesTypeImpl} instance from the specified values
     * which must be parsed from the DER format.
     * They need not be modified.
     * 
     * @param crlValues The {@link Object}s of {@link CertificateList} type.
     * @param ocspValues The {@link Object}s of {@link BasicOCSPResp} type.
     * @param otherValues The {@link Object}s of {@link XMLStructure} type.
     * @param id Optional id (can be <code>null</code>). 
     */
   public RevocationValuesTypeImpl(
                List crlValues,
                List ocspValues,
                List otherValues, 
                String id) 
    {
        // An empty list counts as absent, so no empty container is built. Example: an empty CRL
        // list with one OCSP value yields only an OCSPValues child.
        if (crlValues != null && !crlValues.isEmpty()) 
        {
            this.crlValues_ = new CRLValuesImpl(crlValues);
        }
        if (ocspValues != null && !ocspValues.isEmpty()) 
        {
            this.ocspValues_ = new OCSPValuesImpl(ocspValues);
        }
        if (otherValues != null && !otherValues.isEmpty()) 
        {
            this.otherValues_ = new OtherValuesImpl(otherValues);
        }
        
        this.id_ = id;
        
    }
    
    /**
     * This {@link RevocationValues} has an Id attribute to allow it to be referenced
     * by a (unsigned) signature property.
     * 
     * @return The value of Id attribute, <code>null</code> if not present.
     */
    public String getId() 
    {
        return this.id_;
    }
       
    /** 
     * Returns the CRL values. 
     * @return List <{@link Object} in the internal representation>.
     */
    public List getCRLValues() 
    {
        if (this.crlValues_ != null) 
        {
            return this.crlValues_.getCRLValues();
        }
        else 
        {
            // An absent container gives a new empty list, never null. Changing that list has no
            // effect on this object.
            return new ArrayList();
        }
    }
    
    /**
     * Returns the value of the {@link OCSPValues} object. 
     * @return List <{@link Object} in the internal representation>.
     */
    public List getOCSPValues() 
    {
        if (this.ocspValues_!= null) 
        {
            return this.ocspValues_.getOCSPValues();
        }
        else 
        {
            return new ArrayList();
        }
    }
    
    /**
     * Returns the other revocation values. 
     * @return List<{@link XMLStructure} in the internal representation>.
     */
    public List getOtherValues() 
    {
        if (this.otherValues_!= null) 
        {
            return this.otherValues_.getOtherValues();
        }
        else 
        {
            return new ArrayList();
        }
    }
    
    /* (non-Javadoc)
     * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
     */
    protected List getChildStructures() 
    {
        List children = super.getChildStructures();
        
        // Children are listed in the order CRL, OCSP, other, and absent ones are skipped.
        if (this.crlValues_ != null) 
        {
            children.add(this.crlValues_);
        }
        if (this.ocspValues_ != null) 
        {
            children.add(this.ocspValues_);
        }
        if (this.otherValues_ != null) 
        {
            children.add(this.otherValues_);
        }
        
        return children;
    }
    
    /**
     * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
     */
    protected void putChildStructure(DOMStructure childStructure) throws MarshalException 
    {
        super.putChildStructure(childStructure);
        
        // A repeated child of the same type replaces the earlier one, so only the last one is
        // kept.
        if (childStructure instanceof CRLValuesImpl) 
        {
            this.crlValues_ = (CRLValuesImpl) childStructure;
        } 
        else if (childStructure instanceof OCSPValuesImpl) 
        {
            this.ocspValues_ = (OCSPValuesImpl) childStructure;
        } 
        else if (childStructure instanceof OtherValuesImpl) 
        {
            this.otherValues_ = (OtherValuesImpl) childStructure;
        }
    }
    
    /**
     * Returns the Id attribute if an id has been specified.
     * @param context An XMLCryptoContext containing 
     *                implementation-specific data.
     * @param parent The parent Node to marshal to.
     * @return The Id attribute,
     *         or <code>null</code> if it has not been set.
     */
    protected Attr marshalIDAttribute(DOMCryptoContext context, Element parent) {
            Attr idAttr = super.marshalIDAttribute(context, parent);
            
            // With no Id, null is returned and no attribute is written, whatever the superclass
            // produced.
            if (id_ != null) {
                    idAttr = 
                            DOMUtils.getOwnerDocument(parent).createAttributeNS(
                                            "", "Id"
                                            );
                    idAttr.setValue(id_ );
                    return idAttr;
            }
            
            return null;
    }
    
    /**
     * Unmarshals attributes with an "unqualified" local name. 
     * 
     * @param attrs The attributes to read.
     * @param context The context used for unmarshalling.
     * @throws MarshalException If an attribute cannot be read.
     */
    protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException 
    {
        // Id is read before the superclass handles the remaining attributes.
        this.id_ = unmarshalIDAttribute(attrs, context, "Id");
        super.unmarshalAttributes(attrs, context);
    }
}
