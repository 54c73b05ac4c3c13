package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.x509.attr.AttributeCertificate;
import iaik.xml.crypto.xades.CertifiedRole;

import java.io.InputStream;
import java.security.cert.CertificateEncodingException;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Implementation of {@link CertifiedRole}.
 */
public class CertifiedRoleImpl extends EncapsulatedPKIDataType implements CertifiedRole {

    /** The underlying iaik.x509.attr.AttributeCertificate. */
    private AttributeCertificate attributeCertificate_;

    /**
     * Creates an instance of CertifiedRoleImpl and parses from an 
     * existing node the value contained within it.
     * 
     * @param context
     *        A DOM crypto context. Must not be <code>null</code>.
     * @param node
     *        The Node this object should be created from.
     * @throws MarshalException
     *         If parsing failed.
     */
    public CertifiedRoleImpl(DOMCryptoContext context, Node node) 
    	throws MarshalException {
    	
        // Only setEncodedPKIValue sets the certificate besides the other constructor, so unmarshal
        // must reach it or the check below fails.
        super(node);
        if (context == null) {
            throw new NullPointerException(
            	"Argument 'context' must not be null");
        }
        unmarshal(context);
        if (attributeCertificate_ == null) {
            throw new MarshalException(
        		"The content of element '" + node + "' is not complete.");
        }
    }

    /**
     * Creates an instance of CertifiedRoleImpl with given parameters.
     * 
     * @param attributeCertificate
     *        The AttributeCertificate contained within this element should 
     *        be initialized to.
     * @param id
     *		  The id to set or <code>null</code>.
     * @param encoding
     *        Encoding of base64 string to create or <code>null</code> 
     *        if the default one is to be used.
     */
    public CertifiedRoleImpl(AttributeCertificate attributeCertificate, 
    		String id, String encoding) {
    	
        // A null id means no Id attribute; a null encoding selects the default one.
        super(id, encoding);
        if (attributeCertificate == null) {
            throw new NullPointerException(
            	"Argument 'attributeCertificate' must not be null");
        }
        attributeCertificate_ = attributeCertificate;
    }
    
    // inherits JavaDoc    
    protected InputStream getEncodedPKIValue(String encoding)
		throws MarshalException {
    	
    	// The certificate is encoded in the requested encoding each time this is called.
    	return AttributeCertificateUtils.getEncodedPKIValue(
    			attributeCertificate_, encoding);
    }

    // inherits JavaDoc
    protected void setEncodedPKIValue(InputStream encodedPKIDataStream, String encoding) 
    	throws MarshalException {
    	
    	// Replaces any certificate held before.
    	attributeCertificate_ = AttributeCertificateUtils.getAttributeCertificate(
    			encodedPKIDataStream, encoding);
    }
    
    /**
     * Returns a representation of this properties
     * encapsulated AttributeCertificate.
     * 
     * @return byte[] The ASN.1 encoded AttributeCertificate.
     */
    public byte[] getAttributeCertificate() {
        try {
			// Encoding failure becomes an unchecked RuntimeException carrying only the message;
			// the original exception is not kept as the cause.
			return attributeCertificate_.getEncoded();
		} catch (CertificateEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
    }
        
    // inherits JavaDoc    
    public String getLocalName() {
        // Element name, shared with CertifiedRoleV2Impl.
        return "CertifiedRole";
    }
}
