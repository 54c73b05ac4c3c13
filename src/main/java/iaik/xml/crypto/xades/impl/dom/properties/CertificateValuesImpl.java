package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.CertificateValues;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Implementation of {@link CertificateValues}.
 */
public class CertificateValuesImpl extends CertificateValuesTypeImpl implements CertificateValues {

	/**
	 * Creates a new CertificateValuesImpl from existing 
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
	public CertificateValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
		// Parsing is delegated. An element without any EncapsulatedX509Certificate or
		// OtherCertificate child is rejected with MarshalException.
		super(context, node);
	}

    /**
     * Creates a new CertificateValuesImpl from a number of 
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
    public CertificateValuesImpl(List certificateValues, String id) {
    	// The superclass limits entries to EncapsulatedX509CertificateImpl and
    	// OtherCertificateImpl. The id may be null, in which case no Id attribute is written.
    	super(certificateValues, id);
    }
    
    // inherits JavaDoc
    public String getLocalName() {
    	// Element name used for both marshalling and parsing.
    	return "CertificateValues";
    }
}
