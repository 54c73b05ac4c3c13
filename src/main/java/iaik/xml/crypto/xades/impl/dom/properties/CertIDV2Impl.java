package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.CertIDV2;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.IssuerSerialV2;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Implementation of {@link CertIDV2}.
 */
public class CertIDV2Impl extends XadesDOMStructure implements CertIDV2, DOMURIReference {
    
	/**
	 * Optional. When set, it is written as the unqualified "URI" attribute.
	 */
	private URI uri_;
    
    private CertDigestImpl certDigest_;
	private IssuerSerialV2Impl issuerSerial_;
    
    /**
     * Raw certificate bytes. They are read only when marshal has to compute a missing digest
     * value.
     */
    private InputStream digestInputStream_;
    
    // the calculated digest value
    private byte[] calculatedDigestValue_;

    /**
     * Parsing constructor. A Cert without a CertDigest child is rejected; IssuerSerial is
     * optional.
     */
    public CertIDV2Impl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        unmarshal(context);
        if (certDigest_ == null) {
            throw new MarshalException("The content of element '" + node + "' is not complete.");
        }
    }
    
    /**
     * Shared by the public constructors. A null uri leaves uri_ unset, so no URI attribute is
     * written; a malformed one throws IllegalArgumentException.
     */
    private CertIDV2Impl(String uri) {
		if (uri != null) {
			try {
				uri_ = new URI(uri);
			} catch (URIException e) {
				throw new IllegalArgumentException(
					"Argument 'uri' is not RFC 2396 complaint. " + e.getMessage());
			}
		}
    }
    
    /**
     * Creates a new CertIDV2Impl with a reference URI 
     * and the already calculated digest value of a certificate.
     * 
     * @param uri A reference URI or <code>null</code>.
     * @param digestMethod The method of digest calculation.
     * Must not be <code>null</code>.
     * @param digestValue The digest value of the certificate.
     */
    public CertIDV2Impl(String uri, DigestMethodImpl digestMethod, byte[] digestValue) {
    	// No IssuerSerial child is written.
    	this(uri, digestMethod, digestValue, null);
    }
    
    /**
     * Creates a new CertIDV2Impl with a reference URI and 
     * the already calculated digest value of a certificate.
     * 
     * @param uri A reference URI or <code>null</code>.
     * @param digestMethod The method of digest calculation.
     * Must not be <code>null</code>.
     * @param digestValue The digest value of the certificate.
     * @param issuerSerial An IssuerSerial that corresponds to the certificate.
     */
    public CertIDV2Impl(String uri,
    		DigestMethodImpl digestMethod, byte[] digestValue,
    		IssuerSerialV2Impl issuerSerial) {

    	this(uri);
		if (digestMethod == null) {
			throw new NullPointerException("Argument 'digestMethod' must not be null.");
		}
		if (digestValue == null) {
			throw new NullPointerException("Argument 'digestValue' must not be null.");
		}
		// The digest value is already known, so marshal only computes it if getDigestValue still
		// returns null.
		certDigest_ = new CertDigestImpl(digestMethod, digestValue);
		issuerSerial_ = issuerSerial;
    }
    
    /**
     * Creates a new CertIDV2Impl from an X509Certificate or iaik.x509.X509Certificate 
     * object and a reference URI.
     * 
     * @param uri A reference URI or <code>null</code>.
     * @param certificate A java.security.cert.X509Certificate or iaik.x509.X509Certificate, 
     * that is to be represented.
     * @param digestMethod A DigestMethodImpl that specifies the digest calculation 
     * method.
     * @param includeIssuerSerial If true, the IssuerSerial element will be added,
     * otherwise not.
     */
    public CertIDV2Impl(String uri,
    		X509Certificate certificate,
    		DigestMethodImpl digestMethod,
			boolean includeIssuerSerial) {
    	
        // The URI is checked first, so a malformed URI fails before the certificate is looked at.
        this(uri);
        
    	if (certificate == null) {
            throw new NullPointerException("Argument 'certificate' must not be null.");
        } 
    	// the conversion only checks that the certificate can be encoded and parsed
    	iaik.x509.X509Certificate iaikCert;
    	if (certificate instanceof iaik.x509.X509Certificate) {
    		iaikCert = (iaik.x509.X509Certificate) certificate;
    	} else {
    		try {
    			iaikCert = new iaik.x509.X509Certificate(certificate.getEncoded());
    		} catch (CertificateEncodingException e) {
    			throw new IllegalArgumentException(
    				"Failed to encode given X509 certificate. " + e.getMessage());
    		} catch (CertificateException e) {
    			throw new IllegalArgumentException(
    				"Failed to decode given X509 certificate. " + e.getMessage());
    		}
    	}
    	
		if (includeIssuerSerial) {
			// Built from the certificate as passed in, not from the converted copy.
			issuerSerial_ = new IssuerSerialV2Impl(certificate);
		}
		
		try {
			// The encoding is captured now, so marshal digests a fixed byte array, and encoding
			// errors surface here as IllegalArgumentException rather than at marshal time.
			digestInputStream_ = new ByteArrayInputStream(certificate.getEncoded());
		} catch (CertificateEncodingException e) {
			throw new IllegalArgumentException(
				"Failed to encode given X509 certificate, " + e.getMessage());
		}
		// Created without a value; marshal computes it from digestInputStream_.
		certDigest_ = new CertDigestImpl(digestMethod);
    }
    
    /**
     * Creates a new CertIDV2Impl with a reference URI and 
     * a DigestMethodImpl and an input stream for digest calculation.
     * 
     * @param uri A reference URI or <code>null</code>.
     * @param certDigestMethod The method of digest calculation.
     * Must not be <code>null</code>.
     * @param digestInput An InputStream to read the raw certificate data from. 
     * Must not be <code>null</code>.
     */
    public CertIDV2Impl(String uri, DigestMethodImpl certDigestMethod, InputStream digestInput) {
    	
    	// No IssuerSerial child is written.
    	this(uri, null, certDigestMethod, digestInput);
    }
    
    /**
     * Creates a new CertIDV2Impl with a reference URI and 
     * a DigestMethodImpl and an input stream for digest calculation.
     * 
     * @param uri A reference URI or <code>null</code>.
     * @param issuerSerial An IssuerSerial that corresponds to the certificate.
     * @param certDigestMethod The method of digest calculation.
     * Must not be <code>null</code>.
     * @param digestInput An InputStream to read the raw certificate data from. 
     * Must not be <code>null</code>.
     */
    public CertIDV2Impl(String uri, IssuerSerialV2Impl issuerSerial, 
    		DigestMethodImpl certDigestMethod, InputStream digestInput) {
    	
    	this(uri);
    	
    	// May be null, in which case no IssuerSerial child is written.
    	issuerSerial_ = issuerSerial;
    	if(certDigestMethod == null) {
    		throw new NullPointerException("Argument 'digestMethod' must not be null.");
    	}
    	certDigest_ = new CertDigestImpl(certDigestMethod);
    	if (digestInput == null) {
    		throw new NullPointerException("Argument 'digestInput' must not be null.");	
    	}
    	// The stream is not read here. It must stay readable until marshal computes the digest.
    	digestInputStream_ = digestInput;
    }
    
    // inherits JavaDoc
    public IssuerSerialV2 getIssuerSerialV2() {
        return issuerSerial_;
    }

    // inherits JavaDoc
    public DigestAlgAndValue getCertDigest() {
        return certDigest_;
    }
        
    // inherits JavaDoc
    public Node getHere() {
    	return super.getHere();
    }
    
    // inherits JavaDoc
    public String getType() {
    	// A Cert has no Type, so dereferencing sees only the URI.
    	return null;
    }
    
    // inherits JavaDoc
    public String getURI() {
    	// Null when no URI was given or parsed.
    	String uri = null;
    	if(uri_ != null) {
    		uri = uri_.toString();
    	}
    	return uri;
    }
    
    /**
     * Gets this Cert's local name.
     * 
     * @return The element's local name.
     */
    public String getLocalName() {
        // The element stays "Cert" even for the v2 structure; CertIDListV2Impl maps "Cert" back to
        // "CertV2" when parsing.
        return "Cert";
    }
    
    // inherits JavaDoc    
    protected List getChildStructures() {    	
    	List childStructures = super.getChildStructures();
        // CertDigest is listed before IssuerSerial, and either is skipped when absent.
        if (certDigest_ != null) {
        	childStructures.add(certDigest_);
        }
        if (issuerSerial_ != null) {
        	childStructures.add(issuerSerial_);
        }
        return childStructures;
    }

    // inherits JavaDoc    
    protected void putChildStructure(DOMStructure node) throws MarshalException {
    	super.putChildStructure(node);
        if (node instanceof CertDigestImpl) {
        	certDigest_ = (CertDigestImpl) node;
        	// The return ends handling of a CertDigestImpl here. A repeated child of either kind
        	// replaces the earlier one.
        	return;
        }
        if (node instanceof IssuerSerialV2Impl) {
        	issuerSerial_ = (IssuerSerialV2Impl) node;
        }
    }
    
    // inherits JavaDoc
    protected void marshalAttributes(DOMCryptoContext context, Element element)
		throws MarshalException {
	
		super.marshalAttributes(context, element);
    	if (uri_ != null) {
    		Document ownerDocument = DOMUtils.getOwnerDocument(element);

            // create attribute
            Attr uri = ownerDocument.createAttributeNS("", "URI");
            uri.setValue(uri_.toString());
            element.setAttributeNodeNS(uri);
    	}
	}
	
	// inherits JavaDoc
    protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
        
    	super.unmarshalAttributes(attributes, context);
        // A null namespace URI matches the unqualified attribute written by marshalAttributes.
        Attr uri = (Attr) attributes.getNamedItemNS(null, "URI");
    	// if URI present start  
        if (uri != null) {
        	String uriString = uri.getValue();
        	try {
        		uri_ = new URI(uriString);
        	} catch (URIException e) {
				// A malformed URI fails parsing instead of being kept as a raw string.
				throw new MarshalException( 
					"URI reference '" + uriString + "' is RFC 2396 complaint. " +
					e.getMessage());
        	}
        }
    }
    
    // inherits JavaDoc
    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
    	throws MarshalException {
    	
    	// The element is marshalled first, so a computed digest value can be appended to it.
    	Node marshaledNode = super.marshal(context, parent, nextSibling);
    	// Supplied or parsed digest values are kept as they are. Computing one needs the input
    	// stream, and without it marshalling fails.
    	if (certDigest_.getDigestValue() == null) {
    		if (digestInputStream_ == null) {
    			throw new MarshalException("Failed to get input for digest calculation.");
    		}
    		try {
				certDigest_.calculateAndAppendDigestValue(context, digestInputStream_);
			} catch (XMLSignatureException e) {
				throw new MarshalException("Failed to calculate certificate digest.", e);
			} catch (IOException e) {
				throw new MarshalException("Failed to calculate certificate digest.", e);
			}
    	}
		return marshaledNode;   	
    }
    
    // inherits JavaDoc
    public boolean validate(XMLCryptoContext context, Data inputDataToBeDigested) throws XMLSignatureException {
    	
    	if (context == null) {
    		throw new NullPointerException("Argument 'context' must not be null.");
    	}
        // The digest is recomputed when input is given or nothing is cached. Otherwise the value
        // cached by an earlier call is compared again, without dereferencing.
        if (inputDataToBeDigested != null || calculatedDigestValue_ == null) {
        	
        	// distribute namespace declarations
        	Element element = (Element) getNode();
            // Namespace declarations are distributed for the span of dereferencing and digesting,
            // and withdrawn once the digest is done.
            List dstNSDcl = DOMUtils.distributeNSDeclarations(element);
            
            try {
                // Without explicit input, the certificate is fetched by dereferencing this Cert's URI.
                if(inputDataToBeDigested == null) {
                	// get the certificate data
                    inputDataToBeDigested = getDigestInputData(context);
                    
                }
                // digest it and compare the results
                if (!(inputDataToBeDigested instanceof OctetStreamData)) {
                	throw new XMLSignatureException(
                			"Failed to calculate certificate digest. Digest input must be octets.");
                }
                try {
                	calculatedDigestValue_ = certDigest_.calculateDigestValue(
                			((OctetStreamData) inputDataToBeDigested).getOctetStream(), context);
                } catch (IOException e) { 
                	throw new XMLSignatureException("Failed to calculate certificate digest.", e);
                }
            } finally {
                // withdraw namespace declaration distribution
                DOMUtils.withdrawDistributedNSDeclarations(element, dstNSDcl);
            }
        }
        // With no stored digest value the result is false, never an exception.
        return (certDigest_.getDigestValue() != null) ?
        	Arrays.equals(certDigest_.getDigestValue(), calculatedDigestValue_) : false;
    }
    
    private Data getDigestInputData(XMLCryptoContext context) throws XMLSignatureException {
        // The context's dereferencer is preferred; otherwise a new URIDereferencerImpl is used.
        // This object is passed as the URIReference, so its URI and null type are what get
        // resolved.
        URIDereferencer dereferencer = (context.getURIDereferencer() != null) ? 
        		context.getURIDereferencer() : new URIDereferencerImpl();
        if (dereferencer == null) {
        	throw new XMLSignatureException("No URIDereferencer set in provider");
        }
        try {
        	return dereferencer.dereference(this, context);
        } catch (URIReferenceException ure) {
            throw new XMLSignatureException(
            	"Failed to dereference URI '" + getURI() + "'. ", ure);
        }
    }
}
