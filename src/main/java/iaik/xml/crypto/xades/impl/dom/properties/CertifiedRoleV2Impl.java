package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.CertifiedRoleV2;
import iaik.xml.crypto.xades.OtherAttributeCertificate;
import iaik.xml.crypto.xades.X509AttributeCertificate;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Implementation of {@link iaik.xml.crypto.xades.CertifiedRoleV2}.
 */
public class CertifiedRoleV2Impl extends XadesDOMStructure implements
		CertifiedRoleV2 {
	
	/** Instance of the X509AttributeCertificate. */
	private X509AttributeCertificate x509AttributeCertificate_ = null;

	/** Instance of the OtherAttributeCertificate. */
	private OtherAttributeCertificate otherAttributeCertificate_;

	/**
	 * Creates a CertifiedRoleV2Impl from existing 
	 * {@link Node} in accordance with the given 
	 * {@link DOMCryptoContext}.
	 * 
	 * @param context
	 *            A DOM crypto context. Must not be <code>null</code>.
	 * @param node
	 *            The Node, this element should be created from. This Node might
	 *            be used by an actual implementation and cannot be changed.
	 * @throws MarshalException
	 *             If a valid element can not be created from given
	 *             <code>node</code>.
	 */
	public CertifiedRoleV2Impl(DOMCryptoContext context, Node node)
			throws MarshalException {
		// Unlike CertifiedRoleImpl, there is no completeness check. An element with neither child
		// leaves both fields null, and toString then reports "No correct CertifiedRole".
		super(node);
		if (context == null) {
			throw new NullPointerException(
					"Argument 'context' must not be null");
		}
		unmarshal(context);
	}

	/**
	 * Creates an instance of CertifiedRoleV2Impl from given
	 * x509AttributeCertificate.
	 * 
	 * @param x509AttributeCertificate
	 *            Instance of the X509AttributeCertificate. Must not be
	 *            <code>null</code>.
	 */
	public CertifiedRoleV2Impl(
			X509AttributeCertificate x509AttributeCertificate) {

		// Each public constructor sets exactly one of the two fields.
		if (x509AttributeCertificate == null) {
			throw new NullPointerException(
					"Argument \"x509AttributeCertificate \" must not be null.");
		}
		x509AttributeCertificate_ = x509AttributeCertificate;
	}

	/**
	 * Creates an instance of CertifiedRoleV2Impl from given
	 * otherAttributeCertificate.
	 * 
	 * @param otherAttributeCertificate
	 *            Instance of the OtherAttributeCertificate. Must not be
	 *            <code>null</code>.
	 */
	public CertifiedRoleV2Impl(
			OtherAttributeCertificate otherAttributeCertificate) {

		if (otherAttributeCertificate == null) {
			throw new NullPointerException(
					"Argument \"otherAttributeCertificate \" must not be null.");
		}
		otherAttributeCertificate_ = otherAttributeCertificate;
	}

	// inherits JavaDoc
	public String getLocalName() {

		// Same element name as the v1 CertifiedRoleImpl.
		return "CertifiedRole";
	}

	// inherits JavaDoc
	public String toString() {

		if (x509AttributeCertificate_ != null) {
			return "CertifiedRole : X509AttributeCertificate";
		} else if (otherAttributeCertificate_ != null) {
			return "CertifiedRole : OtherAttributeCertificate";
		} else {
			return "No correct CertifiedRole" ;
		}
	}

	// inherits JavaDoc
	protected List getChildStructures() {

		List childs = super.getChildStructures();
		// If both fields are set, which parsing allows, only the X509 attribute certificate is
		// written.
		if (x509AttributeCertificate_ != null) {
			childs.add(x509AttributeCertificate_);
		} else if (otherAttributeCertificate_ != null) {
			childs.add(otherAttributeCertificate_);
		}
		return childs;
	}

	// inherits JavaDoc
	protected void putChildStructure(DOMStructure child)
			throws MarshalException {

		super.putChildStructure(child);
		
		// These are separate ifs, not else-if, so a child implementing both interfaces sets both
		// fields. A later child of the same kind replaces an earlier one.
		if (child instanceof X509AttributeCertificate) {
			x509AttributeCertificate_ = (X509AttributeCertificate) child;
		}
		if (child instanceof OtherAttributeCertificate) {
			otherAttributeCertificate_ = (OtherAttributeCertificate) child;
		}
	}
	
	/**
	 * Returns instance of X509AttributeCertificate
	 * @return instance of X509AttributeCertificate
	 */
	public X509AttributeCertificate getX509AttributeCertificate() {
		// Null when the role holds an OtherAttributeCertificate or was parsed without this child.
		return x509AttributeCertificate_;
	}

	/**
	 * Returns instance of otherAttributeCertificate
	 * @return instance of otherAttributeCertificate
	 */
	public OtherAttributeCertificate getOtherAttributeCertificate() {
		// Null when the role holds an X509AttributeCertificate or was parsed without this child.
		return otherAttributeCertificate_;
	}

}
