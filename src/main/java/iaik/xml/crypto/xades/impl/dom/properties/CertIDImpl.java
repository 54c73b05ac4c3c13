package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParserException;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.IssuerSerial;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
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
 * <p>
 *  A DOM-based implementation of the <code>iaik.xml.crypto.xades.CertID</code> interface.
 * </p>
 *
 * @see    iaik.xml.crypto.xades.CertID
 */
public class CertIDImpl extends XadesDOMStructure implements CertID, DOMURIReference {
	/**
	 * The uri.
	 */
	private URI uri_;

	/**
	 * The CertDigest of this CertID.
	 */
	private CertDigestImpl certDigest_;

	/**
	 * The IssuerSerial of this CertID.
	 */
	private IssuerSerialImpl issuerSerial_;

	/**
	 * An input stream yielding encoded ASN.1 data from a certificate to digest.
	 */
	private InputStream digestInputStream_;
	
	/**
	 * Digest computed by the last validate call that hashed data. Later calls that pass no data
	 * compare against it instead of dereferencing again; it is null until the first such call.
	 */
	private byte[] calculatedDigestValue_;
	
	/**
	 * Constructs a new xadestypes:CertIDImpl from the Cert element stored as the specified <code>node</code> 
	 * in the specified <code>context</code>.
	 *
	 * @param context the context in which the data structure to unmarshal is stored.
	 * @param node the node from which the data structure should be constructed
	 * @exception NullPointerException if <code>context</code> is <code>null</code>
	 * @exception javax.xml.crypto.MarshalException if the content of node is invalid.
	 */
	public CertIDImpl(DOMCryptoContext context, Node node) throws MarshalException {
		super(node);

		if (context == null)
			throw new NullPointerException("Argument 'context' must not be null");

		// unmarshal sets uri_ from the URI attribute and both children through putChildStructure.
		// A missing CertDigest or IssuerSerial makes the element incomplete.
		unmarshal(context);
		if((certDigest_ == null) || (issuerSerial_ == null))
			throw new MarshalException("The content of element '" + node + 
					"' is not complete.");
	} // CertIDImpl

	/**
	 * Constructs a new  CertIDImpl.
	 *
	 * @param uri the reference to the referenced XML Object Element or <code>null</code>
	 * @exception IllegalArgumentException if the specified <code>uri</code> is not RFC 2396 compliant.
	 */
	private CertIDImpl(String uri) {
		// A null uri leaves uri_ null. No URI attribute is then written, and getURI returns null.
		if(uri != null)
			try {
				uri_= new URI(uri);
			} catch(URIException e) {
				throw new IllegalArgumentException("Argument 'uri' is not RFC 2396 complaint. " + e.getMessage());
			}
	} // CertIDImpl
	
  /**
   * Constructs a new  CertIDImpl as defined by the specified <code>uri</code>,
   * <code>digestMethod</code>, <code>digestValue</code> and <code>issuerSerial</code>
   * arguments.
   *
   * @param uri the reference to the referenced XML Object Element or <code>null</code>.
   * @param digestMethod the digest algorithm sub-element of the hash reference
   * @param digestValue the value of the digest calculation over the certificate
   * @param issuerSerial the issuer and serial number of the certificate
   * @exception NullPointerException if <code> digestMethod</code> or 
   *    <code> digestValue</code> or <code>issuerSerial</code> is <code>null</code>.
   * @exception IllegalArgumentException if the specified <code>uri</code> is not RFC 2396 compliant.
   */
  public CertIDImpl(String uri, DigestMethodImpl digestMethod,
      byte[] digestValue, IssuerSerialImpl issuerSerial) {
	  // The digest value is given, so marshal never hashes anything for this CertID.
	  this(uri);
	  
		if (digestMethod == null)
			throw new NullPointerException("Argument 'digestMethod' must not be null.");
		
		if (digestValue == null)
			throw new NullPointerException("Argument 'digestValue' must not be null.");

    certDigest_ = new CertDigestImpl(digestMethod, digestValue);
    
    if(issuerSerial == null)
      throw new NullPointerException("Argument 'issuerSerial' must not be null.");
    
    issuerSerial_ = issuerSerial;
  } // CertIDImpl
  
  /**
   * Constructs a new  CertIDImpl for the specified <code>certificate</code> and <code>
   * digestMethod</code> arguments.
   *
   * @param uri the reference to the referenced XML Object Element or <code>null</code>.
   * @param certificate an X.509 certificate 
   * @param digestMethod the digest algorithm to use when calculating a digest from the given <code>certificate</code>
   * @exception NullPointerException if <code>certificate</code> is <code>null</code>
   * @exception IllegalArgumentException if the specified <code>certificate</code> is an invalid X.509 certificate
   * or if the specified <code>uri</code> is not RFC 2396 compliant.
   */
  public CertIDImpl(String uri, X509Certificate certificate, DigestMethodImpl digestMethod) {
  	this(uri);

  	if(certificate == null)
      throw new NullPointerException("Argument 'certificate' must not be null.");

  	iaik.x509.X509Certificate certIAIK = null;
		// The issuer name is needed as an IAIK Name to produce an RFC 2253 string, so other
		// providers' certificates are parsed again from their encoding.
		if(certificate instanceof iaik.x509.X509Certificate)
			certIAIK = (iaik.x509.X509Certificate)certificate;
		else
			try {
				certIAIK = new iaik.x509.X509Certificate(certificate.getEncoded());
			} catch (CertificateEncodingException e) {
				throw new IllegalArgumentException("Failed to encode given X509 certificate. " + e.getMessage());
			} catch (CertificateException e) {
	      throw new IllegalArgumentException("Failed to decode given X509 certificate. " + e.getMessage());
	    }

    // build the IssuerSerial from the certificate's issuer and serial number
		String issuerName;
		try {
			issuerName = ((Name )certIAIK.getIssuerDN()).getRFC2253String();
		} catch(RFC2253NameParserException e) {
      throw new IllegalArgumentException("Failed to encode IssuerName according to RFC 2253. " + e.getMessage());
		}
		
    // The serial number is read from the certificate as passed in, and its encoding below is the
    // digest input.
    BigInteger serialNumber = certificate.getSerialNumber();    

    issuerSerial_ = new IssuerSerialImpl(issuerName, serialNumber);
    
    try {
    	// This encoding is what marshal hashes, so the certificate is never fetched through uri.
    	digestInputStream_ = new ByteArrayInputStream(certificate.getEncoded());
    } catch (CertificateEncodingException e) {
      throw new IllegalArgumentException("Failed to encode given X509 certificate, " + e.getMessage());
    }

    // The value is left empty until marshal computes it.
    certDigest_ = new CertDigestImpl(digestMethod);
  } // CertIDImpl
  
  /**
   * Constructs a new  CertIDImpl as defined by the specified <code>uri</code>,
   * <code>issuerSerial</code>, <code>digestMethod</code>
   * and <code>digestInputData</code> arguments.
   * <code>uri</code> denotes the location from where to retrieve the referenced certificate.
   *
   * @param uri the reference to the referenced XML Object Element or <code>null</code>.
   * @param issuerSerial the issuer serial sub-element of the hash reference
   * @param digestMethod the digest algorithm to use when calculating a digest of all octets yielded by
   * the specified <code>digestInputData</code>
   * @param digestInputData an input stream providing the encoded ASN.1 data of the certificate to digest
   * @exception NullPointerException if <code>issuerSerial</code>, <code>digestMethod</code> or <code>digestInputData</code> 
   *    is <code>null</code>
   * @exception IllegalArgumentException if the specified <code>uri</code> is not RFC 2396 compliant.
   */
  public CertIDImpl(String uri, IssuerSerialImpl issuerSerial, DigestMethodImpl digestMethod, 
      InputStream digestInputData) {
  	this(uri);
  	
  	if (issuerSerial == null)
  	  throw new NullPointerException("Argument 'issuerSerial' must not be null.");

  	issuerSerial_ = issuerSerial;
  	
    if (digestMethod == null)
      throw new NullPointerException("Argument 'digestMethod' must not be null.");
    
		// The digest value is left empty; marshal reads digestInputData to compute it.
		certDigest_ = new CertDigestImpl(digestMethod);
		
    if (digestInputData == null)
      throw new NullPointerException("Argument 'digestInput' must not be null.");
    
    digestInputStream_ = digestInputData;
  } // CertIDImpl
  
	/* (non-Javadoc)
	 * @see iaik.xml.crypto.xades.CertID#getIssuerSerial()
	 */
	public IssuerSerial getIssuerSerial() {
		return issuerSerial_;
	} // getIssuerSerial

	
	/* (non-Javadoc)
	 * @see iaik.xml.crypto.xades.CertID#getCertDigest()
	 */
	public DigestAlgAndValue getCertDigest() {
		return certDigest_;
	} // getCertDigest

	/* (non-Javadoc)
	 * @see javax.xml.crypto.dom.DOMURIReference#getHere()
	 */
	public Node getHere() {
		// The element's own node serves as the here node when this CertID is dereferenced as a URI
		// reference.
		return super.getHere();
	} // getHere
	
	/* (non-Javadoc)
	 * @see javax.xml.crypto.URIReference#getType()
	 */
	public String getType() {
		// A CertID carries no Type, so the reference type is always null.
		return null;
	} // getType

	/* (non-Javadoc)
	 * @see javax.xml.crypto.URIReference#getURI()
	 */
	public String getURI() {
	  String URIString = null;
	  if(uri_ != null)
	    URIString = uri_.toString();
		return URIString;
	} // getURI

  /* (non-Javadoc)
   * @see javax.xml.crypto.XMLStructure#getLocalName()
   */
  public String getLocalName() {
    return "Cert";
  } // getLocalName
  
	/* (non-Javadoc)
	 * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
	 */
	protected List getChildStructures() {
		List childStructures = super.getChildStructures();
		if(certDigest_ != null)
			childStructures.add(certDigest_);
		if(issuerSerial_ != null)
			childStructures.add(issuerSerial_);
		return childStructures;
	} // getChildStructures

	/* (non-Javadoc)
	 * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
	 */
	protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
		super.putChildStructure(childStructure);
		
		if(childStructure instanceof CertDigestImpl)
			certDigest_ = (CertDigestImpl) childStructure;
		else if(childStructure instanceof IssuerSerialImpl)
			issuerSerial_ = (IssuerSerialImpl) childStructure;	
	} // putChildStructure

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#marshalAttributes(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Element)
   */
  protected void marshalAttributes(DOMCryptoContext context, Element parent) throws MarshalException {
  	super.marshalAttributes(context, parent);

  	if(uri_ != null) {
      Document doc = DOMUtils.getOwnerDocument(parent);    
      
      // The attribute is created unqualified as URI; unmarshalAttributes reads it back with a null
      // namespace.
      Attr uriAttr = doc.createAttributeNS("", "URI");

      uriAttr.setValue(uri_.toString());
      parent.setAttributeNodeNS(uriAttr);
  	}
  } // marshalAttributes

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#unmarshalAttributes(org.w3c.dom.NamedNodeMap, javax.xml.crypto.dom.DOMCryptoContext)
   */
  protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attrs, context);

    // The attribute is optional; when it is absent, uri_ stays null.
    Attr uriAttr = (Attr )attrs.getNamedItemNS(null, "URI");

    if (uriAttr != null) {
    	String uriString = uriAttr.getValue();
    	try {
				uri_ = new URI(uriString);
	    } catch(URIException e) {
	      throw new MarshalException("URI reference '" +
	      		uriString + "' is RFC 2396 complaint. " + e.getMessage());
	    }
    }
  } // unmarshalAttributes

	/* (non-Javadoc)
	 * @see iaik.xml.crypto.dom.DOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Node, org.w3c.dom.Node)
	 */
	public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
		Node node = super.marshal(context, parent, nextSibling);

		// if no DigestValue is set in DigestMethod
		// calculate the digest now and set in DigestValue
		if(certDigest_.getDigestValue() == null) {
			// Only a stream from a constructor can feed the digest here; unlike CRLRefImpl,
			// marshal does not dereference the URI.
			if(digestInputStream_ == null)
				throw new MarshalException("Failed to get input for digest calculation.");

			try {
				// The digest is appended to the element built by super.marshal. Once a value
				// exists, later marshal calls skip this block, so the stream is read at most once
				// here.
				certDigest_.calculateAndAppendDigestValue( 
						context, digestInputStream_);
			} catch (XMLSignatureException e) {
				throw new MarshalException("Failed to calculate certificate digest.", e);
			} catch (IOException e) {
				throw new MarshalException("Failed to calculate certificate digest.", e);
			} 
		}
		return node;
	} // marshal

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.CertID#validate(javax.xml.crypto.XMLCryptoContext, javax.xml.crypto.Data)
   */
  public boolean validate(XMLCryptoContext context, Data digestInputData) throws XMLSignatureException {
    if (context == null)
      throw new NullPointerException("Argument 'context' must not be null.");
    
    // Without new data, the digest cached by an earlier call is compared again and nothing is
    // fetched.
    if ((digestInputData == null) && (calculatedDigestValue_ != null))
      return Arrays.equals(certDigest_.getDigestValue(), calculatedDigestValue_);
    
    // we may need to distribute some namespace nodes that are in scope to be able to calculate
    // the correct digest
    List distrEls = DOMUtils.distributeNSDeclarations((Element )getNode());

    try {
      // Explicitly passed data takes precedence over dereferencing this CertID's URI.
      if (digestInputData == null)
        digestInputData = getDigestInputData(context);

      if (!(digestInputData instanceof OctetStreamData))
        throw new XMLSignatureException("Failed to calculate certificate digest. Digest input must be octets.");
      
      try {
        // This replaces the cached digest used by later calls that pass no data.
        calculatedDigestValue_ = certDigest_.calculateDigestValue(((OctetStreamData )
            digestInputData).getOctetStream(), context);
      } catch (IOException e) {
        throw new XMLSignatureException("Failed to calculate certificate digest.", e);
      }
    } finally {
      DOMUtils.withdrawDistributedNSDeclarations((Element )getNode(), distrEls);
    }
    
    // An element without a DigestValue never validates, although the computed digest is still
    // cached.
    if (certDigest_.getDigestValue() == null)
      return false;
    
    return Arrays.equals(certDigest_.getDigestValue(), calculatedDigestValue_);
  } // validate

	/**
	 * Dereferences digest input data. The result is an octet stream.
	 *
	 * @param context XML crypto context
	 * @return digest input.
	 * @throws XMLSignatureException if digest input data can't be retrieved.
	 */
	private Data getDigestInputData(XMLCryptoContext context) throws XMLSignatureException {
		// If the context has no dereferencer, a new URIDereferencerImpl is used.
		URIDereferencer uriDereferencer = 
			context.getURIDereferencer() != null ?
					context.getURIDereferencer() : new URIDereferencerImpl();

			if (uriDereferencer == null)
				throw new XMLSignatureException("No URIDereferencer set in provider");

			Data dereferencedData;

			try {
				// This CertID is itself the URI reference, so the URI attribute decides which
				// certificate is fetched.
				dereferencedData = uriDereferencer.dereference(this, context);
			} catch (URIReferenceException e) {
				throw new XMLSignatureException("Failed to dereference URI '" + 
						getURI() + "'. ", e);
			}
			return dereferencedData;
	} // getDigestInputData
	
} // CertIDImpl
