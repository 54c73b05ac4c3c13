package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.DigestMethodImpl;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * <p>
 *  A DOM-based implementation of the CertDigest element, a digest algorithm and value
 *  calculated over a certificate.
 * </p>
 */
public class CertDigestImpl extends DigestAlgAndValueImpl {

	/**
	 * Constructs a new CertDigestImpl from the CertDigest element stored as the specified <code>node</code> 
	 * in the specified <code>context</code>.
	 *
	 * @param context the context in which the data structure to unmarshal is stored.
	 * @param node the node from which the data structure should be constructed
	 * @exception NullPointerException if <code>context</code> is <code>null</code>
	 * @exception javax.xml.crypto.MarshalException if the content of node is invalid.
	 */
	public CertDigestImpl(DOMCryptoContext context, Node node) throws MarshalException {
		// unmarshal fills the inherited digestMethod_ and digestValue_ fields from the child
		// elements.
		super(node);

		if (context == null)
			throw new NullPointerException("Argument 'context' must not be null");

		unmarshal(context);

		// A parsed CertDigest must carry both an algorithm and a value; no digest is computed
		// later for it.
		if((digestMethod_ == null) || (digestValue_ == null))
			throw new MarshalException("The content of element '" + node + 
					"' is not complete.");
	} // CertDigestImpl

	/**
	 * Constructs a new CertDigestImpl.
	 *
	 * @param digestMethod the digest algorithm sub-element.
	 */
	public CertDigestImpl(DigestMethodImpl digestMethod) {
		// No value is set here. CertIDImpl.marshal calculates and appends it from the
		// certificate's encoding.
		super(digestMethod);
	} // CertDigestImpl
	
	/**
	 * Constructs a new CertDigestImpl.
	 *
	 * @param digestMethod the digest algorithm sub-element.
	 * @param digestValue the value of a digest calculation over some data
	 */
	public CertDigestImpl(DigestMethodImpl digestMethod, byte[] digestValue) {
		super(digestMethod, digestValue);
	} // CertDigestImpl

  /**
   * Returns the local name of this element.
   *
   * @return the local name of this element.
   */
  public String getLocalName() {
    return "CertDigest";
  } // getLocalName
  
} // CertDigestImpl
