package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.x509.ocsp.BasicOCSPResponse;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.ResponderID;
import iaik.x509.ocsp.ResponseBytes;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.OCSPIdentifier;
import iaik.xml.crypto.xades.OCSPRef;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 
 * Implementation of the OCSPRef XML structure.
 */
public class OCSPRefImpl extends XadesDOMStructure implements OCSPRef {

    /**
     * Required identifier. Every constructor sets it, and getChildStructures always adds it.
     */
    private OCSPIdentifierImpl ocspIdentifier_;
    /**
     * Optional. When null, no DigestAlgAndValue child is marshalled and no digest is calculated.
     */
    private DigestAlgAndValueImpl digestAlgAndValue_;
    /**
     * Explicit digest input. When null, marshal dereferences the identifier's URI instead.
     */
    private InputStream digestInputStream_;
    /**
     * Digest computed by the last validate call. It is reused when validate is called again
     * without new input.
     */
    private byte[] calculatedDigestValue_;

    /**
     * Create an OCSPRef structure from the given node, e.g. element.
     * 
     * @param context the current XML context.
     * @param node the element node.
     * @throws MarshalException if unmarshalling fails.
     * @throws NullPointerException if the {@code context} is {@code null}.
     */
    public OCSPRefImpl(DOMCryptoContext context, Node node) throws MarshalException {
	super(node);
	if (context == null) {
	    throw new NullPointerException("Argument 'context' must not be null");
	}
	unmarshal(context);
    }

    /**
     * Create an OCSPRef from the given parameter.
     * 
     * @param ocspIdentifier the OCSP identifier.
     * @param digestAlgAndValue the digest algorithm and value.
     * @throws NullPointerException if the {@code ocspIdentifier} parameter is {@code null}.
     */
    public OCSPRefImpl(OCSPIdentifierImpl ocspIdentifier, DigestAlgAndValueImpl digestAlgAndValue) {
	if (ocspIdentifier == null) {
	    throw new NullPointerException("Argument 'ocspIdentifier' must not be null");
	}
	ocspIdentifier_ = ocspIdentifier;
	// digestAlgAndValue may be null. The reference is then marshalled with the identifier only.
	digestAlgAndValue_ = digestAlgAndValue;
    }

    /**
     * Create an OCSPRef from an {@code OCSPResponse}.
     * 
     * @param ocspResponse the OCSP response.
     * @param digestAlg the digest algorithm. Might be {@code null}, 
     * @param uri the URI to the OCSP response on the web.
     * @throws NullPointerException if the {@code ocspResponse} parameter is {@code null}.
     * @throws IllegalArgumentException if the {@code ocspResponse} does not represent a successful response 
     * 			or the response does not contain a {@code BasicOCSPResponse}
     */
    public OCSPRefImpl(OCSPResponse ocspResponse, DigestMethodImpl digestAlg, String uri) {
	// The digest algorithm is taken before the response is checked, but nothing is kept if the
	// checks below throw.
	if (digestAlg != null) {
	    /* digest algorithm is optional */
	    digestAlgAndValue_ = new DigestAlgAndValueImpl(digestAlg);
	}
	if (ocspResponse == null) {
	    throw new NullPointerException("Argument 'ocspResponse' must not be null");
	} else if (ocspResponse.getResponseStatus() != 0) {
	    /* 0 denotes a successful response */
	    throw new IllegalArgumentException("Argument 'ocspResponse', response status must be 'successful'");
	}
	ResponseBytes responseBytes = ocspResponse.getResponseBytes();
	// Only BasicOCSPResponse content is accepted. The identifier takes the responder's name or its
	// key hash, depending on which form the response carries.
	if (responseBytes.getResponseType().equals(BasicOCSPResponse.responseType)) {
	    BasicOCSPResponse basicOcspResponse = (BasicOCSPResponse) responseBytes.getResponse();
	    Date producedAtTime = basicOcspResponse.getProducedAt();
	    ResponderID basicResponderId = basicOcspResponse.getResponderID();
	    if (basicResponderId.byName()) {
		ocspIdentifier_ = new OCSPIdentifierImpl(basicOcspResponse.getResponderID().getName().getName(),
    			producedAtTime, uri);
	    } else {
		ocspIdentifier_ = new OCSPIdentifierImpl(basicResponderId.getKeyHash(),
    			producedAtTime, uri);		
	    }
	} else {
	    throw new IllegalArgumentException("Argument 'ocspResponse', response type must be 'BasicOCSPResponse'");
	}
	// The digest is later computed over the encoding of the whole OCSPResponse, not only the basic
	// response.
	digestInputStream_ = new ByteArrayInputStream(ocspResponse.getEncoded());
    }
    
    /**
     * Create an OCSPRef from the given parameter.
     * 
     * @param ocspIdentifier the OCSP identifier.
     * @param digestMethod the digest method.
     * @param digestInputStream structure that contains inputStream to calculate digest value from.
     * @throws NullPointerException if the {@code ocspIdentifier} or {@code digestMethod} parameter are {@code null}.
     */
    public OCSPRefImpl(OCSPIdentifierImpl ocspIdentifier, DigestMethodImpl digestMethod, InputStream digestInputStream)  {
	if (ocspIdentifier == null) {
	    throw new NullPointerException("Argument 'ocspIdentifier' must not be null");
	}
	if (digestMethod == null) {
	    throw new NullPointerException("Argument 'digestMethod' must not be null.");
	}
	// Unlike the other constructors, a digest method is mandatory here, so marshal always computes
	// a digest value if none is set.
	digestAlgAndValue_ = new DigestAlgAndValueImpl(digestMethod);
	ocspIdentifier_ = ocspIdentifier;
	// May be null. Marshal then dereferences the identifier's URI to obtain the octets.
	digestInputStream_ = digestInputStream;
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.xades.OCSPRef#getDigestAlgAndValue()
     */
    public DigestAlgAndValue getDigestAlgAndValue() {
	return digestAlgAndValue_;
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.xades.OCSPRef#getOCSPIdentifier()
     */
    public OCSPIdentifier getOCSPIdentifier() {
	return ocspIdentifier_;
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#getLocalName()
     */
    public String getLocalName() {
	return "OCSPRef";
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
     */
    protected List getChildStructures() {
	List childStructures = super.getChildStructures();
	// The identifier always comes first, followed by the optional digest structure.
	childStructures.add(ocspIdentifier_);
	if (digestAlgAndValue_ != null) {
	    childStructures.add(digestAlgAndValue_);
	}
	return childStructures;
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
     */
    protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
	super.putChildStructure(childStructure);
	if (childStructure instanceof OCSPIdentifierImpl) {
	    ocspIdentifier_ = (OCSPIdentifierImpl) childStructure;
	} else if (childStructure instanceof DigestAlgAndValueImpl) {
	    digestAlgAndValue_ = (DigestAlgAndValueImpl) childStructure;
	}
    }
  
    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.dom.DOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Node, org.w3c.dom.Node)
     */
    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
	Node node = super.marshal(context, parent, nextSibling);
	// The digest is computed only when an algorithm is present and no value exists yet. An
	// unmarshalled or earlier value is kept unchanged.
	if (digestAlgAndValue_ != null && digestAlgAndValue_.getDigestValue() == null) {
	    try {
		// An explicitly supplied stream takes precedence over dereferencing the URI.
		InputStream digestInputStream = digestInputStream_;
		if (digestInputStream == null) {
		    /* the dereferenced digest input must be an octet stream */
		    Data digestInputData = getDigestInputData(context);
		    if (digestInputData instanceof OctetStreamData) {
		        digestInputStream = ((OctetStreamData) digestInputData).getOctetStream();
		    } else {
			throw new MarshalException("Failed to calculate OCSP response digest. Digest input must be octets.");
		    }
		}
		/* Calculate the digest value and append it. */
		digestAlgAndValue_.calculateAndAppendDigestValue(context, digestInputStream);
	    } catch (XMLSignatureException e) {
		throw new MarshalException("Failed to calculate OCSP response digest.", e);
	    } catch (IOException e) {
		throw new MarshalException("Failed to calculate OCSP response digest.", e);
	    }
	}
	return node;
    }

    /**
     * Get the OCSP response as an {@code Data} object.
     * 
     * @param context the current xml crypto context.
     * @return the digest input data.
     * @throws XMLSignatureException if an error occurs. 
     */
    public Data getDigestInputData(XMLCryptoContext context) throws XMLSignatureException {
	// If the context has no dereferencer, a default URIDereferencerImpl is used.
	URIDereferencer uriDereferencer = (context.getURIDereferencer() != null) ? context.getURIDereferencer() : new URIDereferencerImpl();
	if (uriDereferencer == null) {    
	    throw new XMLSignatureException("No URIDereferencer set in provider");
	}
	try {
	    // The identifier is itself the URIReference, so its URI attribute and here node determine
	    // what is resolved.
	    return uriDereferencer.dereference(ocspIdentifier_, context);
	} catch (URIReferenceException e) {
	    throw new XMLSignatureException("Failed to dereference URI '" + ocspIdentifier_.getURI() + "'. ", e);
	}
    }    
    
    /**
     * Validates the digest value of this reference against the digest of the OCSP response.
     * 
     * @param context the current xml crypto context.
     * @param digestInput the digest input, or {@code null} to dereference it from the URI.
     * @return {@code true} if the digest values match.
     * @throws XMLSignatureException if the digest cannot be calculated.
     */
    public boolean validate(XMLCryptoContext context, Data digestInput) throws XMLSignatureException {
	if (context == null) {
	    throw new NullPointerException("Argument 'context' must not be null.");
	}
	// With no new input, the digest cached by an earlier call is compared again without
	// dereferencing.
	if (digestInput == null && calculatedDigestValue_ != null) {
	    return Arrays.equals(digestAlgAndValue_.getDigestValue(), calculatedDigestValue_);
	}
	// A reference without a DigestAlgAndValue carries no digest to match.
	if (digestAlgAndValue_ == null) {
	    return false;
	}
	// Namespace declarations are distributed onto this element while the digest input is obtained
	// and hashed, then withdrawn below.
	List prefixes = DOMUtils.distributeNSDeclarations((Element) getNode());
	try {
	    if (digestInput == null) {
		digestInput = getDigestInputData(context);
	    }
	    // Only octet data can be hashed. Node-set results from the dereferencer are rejected.
	    if (digestInput instanceof OctetStreamData) {
		try {
		    calculatedDigestValue_ = digestAlgAndValue_.calculateDigestValue(((OctetStreamData) digestInput).getOctetStream(), context);
		} catch (IOException e) {
		    throw new XMLSignatureException("Failed to calculate certificate digest.", e);
		}
	    } else {
		throw new XMLSignatureException("Failed to calculate certificate digest. Digest input must be octets.");
	    }    
	} finally {
	    DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(), prefixes);
	}
	
	// Without a stored digest value the reference cannot match, although the calculated value is
	// still cached.
	if (digestAlgAndValue_.getDigestValue() != null) {
	    return Arrays.equals(digestAlgAndValue_.getDigestValue(), calculatedDigestValue_);
	} else {
	    return false;
	}
    }
}
