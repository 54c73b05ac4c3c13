package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.dsig.ManifestImpl;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.RenewedDigests;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XAdES RenewedDigests property: one digest method plus the recomputed digest values made with it.
 * Its element name and namespace come from getLocalName and getNamespace.
 */
public class RenewedDigestsImpl extends XadesDOMStructure implements
                RenewedDigests  {
        
        /**
         * The List of {@link RecomputedDigestValueImpl} objects.
         */
        private List/*<RecomputedDigestValueImpl>*/ recomputedDigestValues_ = 
            new ArrayList();
        
        /**
         * The computed {@link DigestMethod} used for recomputation of digest(s) 
         * listed in the {@link Manifest}.
         */
        private DigestMethod digestMethod_;
        
        /**
         * The Id attribute value.
         */
        protected String id_;
        
        /**
         * Wraps an existing node without unmarshalling it. The digest method stays null and the
         * value list stays empty until something fills them.
         */
        public RenewedDigestsImpl(Node node) {
                super(node);
        }
        
        /**
         * Constructs a new {@link RenewedDigestsImpl} object.
         * 
         * @param digestMethod The digest method to use.
         * @param id Id attribute value, can be null.
         */
        public RenewedDigestsImpl(DigestMethod digestMethod,String id) {
                // The digest method is mandatory in every building constructor. The recomputed
                // values may be added later through setRecomputedDigestValues.
                if (digestMethod == null) {
                        throw new NullPointerException(
                        "Argument \"digestMehtod\" must not be null."
                        );
                }
                
                digestMethod_ = digestMethod;
                id_ = id;
        }
        
        /**
         * Constructs a new {@link RenewedDigestsImpl} object.
         * 
         * @param digestMethod The digest method to use.
         * @param recomputedDigestValues Recalculated digest(s) complying with one 
         *                         of the digest algorithms listed in a 
         *                         {@link Manifest}.
         *                         A Manifest is part of the encapsulated 
         *                         ds:Object as specified by an ancestor 
         *                         DataObjectFormat.
         * @param id Id attribute value, can be null.
         */
        public RenewedDigestsImpl(
                        DigestMethod digestMethod, 
                        List recomputedDigestValues, 
                        String id) {
                
                if (digestMethod == null) {
                        throw new NullPointerException(
                        "Argument \"digestMehtod\" must not be null."
                        );
                }
                if (recomputedDigestValues == null) {
                        throw new NullPointerException(
                        "Argument \"recomputedDigestValues\" must not be null."
                        );
                }
                
                // An empty list is refused like a null one, with the same exception type, so a
                // built instance always carries at least one recomputed value.
                if (recomputedDigestValues.isEmpty()) {
                        throw new NullPointerException(
                        "\"recomputedDigestValues\" list must not be empty."
                        );
                }
                
                digestMethod_ = digestMethod;
                // The caller's list is stored as is. Later changes to it show through
                // getRecomputedDigestValues, unlike lists given to the setter, which are copied.
                recomputedDigestValues_ = recomputedDigestValues;
                id_ = id;
        }

        
        /**
         * Creates an {@link RenewedDigestsImpl} instance from the specified
         * DOM node.
         * 
         * @param context the XML signature context
         * @param node the node containing the RenewedDigests element.
         * @throws MarshalException If an error occurs while parsing the object.
         */
        public RenewedDigestsImpl(DOMCryptoContext context, Node node) throws MarshalException 
        {
            super(node);
            
            if (context == null) 
            {
                throw new NullPointerException("Argument 'context' must not be null");
            }
            
            // A fresh list must exist before unmarshal runs, because putChildStructure appends
            // each parsed RecomputedDigestValueImpl to it.
            this.recomputedDigestValues_ = new ArrayList();
            
            unmarshal(context);
            
            if (this.recomputedDigestValues_.isEmpty() || this.digestMethod_ == null) 
            {
                    throw new MarshalException("The content of element '" +
                            node+
                            "' is not complete."
                    );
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
                // The superclass attribute is replaced whenever an Id is set. Without an Id no
                // attribute is written.
                Attr idAttr = super.marshalIDAttribute(context, parent);
                
                if (id_ != null) {
                        idAttr = 
                                parent.getOwnerDocument().createAttributeNS(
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
            // Id is read before the superclass sees the remaining attributes.
            this.id_ = unmarshalIDAttribute(attrs, context, "Id");
            super.unmarshalAttributes(attrs, context);
        }
        
        /* (non-Javadoc)
         * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
         */
        protected List getChildStructures() 
        {
            List children = super.getChildStructures();
            
            // The digest method goes in ahead of the recomputed values, so it keeps that position
            // in the child list.
            children.add(digestMethod_);
            children.addAll(recomputedDigestValues_);
            
            return children;
        }
        
        /**
         * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
         */
        protected void putChildStructure(DOMStructure childStructure) throws MarshalException 
        {
            super.putChildStructure(childStructure);
            
            // Both checks run independently, not as else-if. A child matching neither type is only
            // handed to the superclass.
            if (childStructure instanceof DigestMethodImpl) 
            {
                this.digestMethod_ = (DigestMethodImpl) childStructure;
            }
            if (childStructure instanceof RecomputedDigestValueImpl) 
            {
                this.recomputedDigestValues_.add(childStructure);
            }
        }

        /**
         * Sets the (partially) recalculated digest values complying with one of the 
         * digest algorithms listed in a {@link Manifest}. The given list is copied.
         * 
         * @param recomputeDigestValues The list of {@link RecomputedDigestValueImpl} objects.
         */
        public void setRecomputedDigestValues(List recomputeDigestValues)
        {
            // The given list is copied and its entries checked against RecomputedDigestValueImpl,
            // so later changes by the caller do not reach this object.
            this.recomputedDigestValues_ = 
                Utils.copyList(
                    recomputeDigestValues, 
                    RecomputedDigestValueImpl.class, 
                    "recomputedDigestValues", 
                    false, 
                    false);
        }
        
        public List getRecomputedDigestValues()
        {
            // Read-only view of the live list. Later unmarshalling or setter calls are visible
            // through it.
            return Collections.unmodifiableList(recomputedDigestValues_);
        }
        
        /**
         * Returns the digest method used for computation of the recalculated
         * digest values.
         * 
         * @return DigestMethod The digest method used for the computation of 
         *                      the recalculated digest values.
         */
        public DigestMethod getDigestMethod()
        {
            return digestMethod_;
        }
        
        
        /**
         * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#getLocalName()
         */
        public String getLocalName() 
        {
            return "RenewedDigests";
        }
        
        /**
         * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#getNamespace()
         */
        public String getNamespace() 
        {
            return "http://uri.etsi.org/01903/v1.4.1#";
        }
        
        /**
        * Collects all ds:Manifests contained in the objects of the given signature.
        * 
        * @param signature The XMLSignature to search.
        * @return The List of all ds:Manifests found in the signature's objects.
        */
   private List getManifestsFromObjects(XMLSignature signature)
    {
        // Walks every ds:Object of the signature and keeps only content that is a Manifest. A
        // signature with no objects gives an empty list.
        List objects = signature.getObjects();
        List manifests = new ArrayList();
        
        if (objects != null && !objects.isEmpty()) 
        {
            Iterator it =  objects.iterator();
            
            while (it.hasNext()) 
            {
                XMLObject object = (XMLObject) it.next();
                
                List content = object.getContent();
                Iterator xmlSIt = content.iterator();
                
                while (xmlSIt.hasNext()) 
                {
                    XMLStructure xmlStruct = (XMLStructure) xmlSIt.next();
                    
                    if (xmlStruct instanceof Manifest) 
                    {
                        // The cast assumes every Manifest here is a ManifestImpl. A Manifest of
                        // another implementation fails with ClassCastException.
                        ManifestImpl manifest = (ManifestImpl) xmlStruct;
                        manifests.add(manifest);
                    }
                }
            }
        }
        
        return manifests;
        
    }
    }
