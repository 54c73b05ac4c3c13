package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.OtherAttributeCertificate;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Implementation of the OtherAttributeCertificate XML structure.
 */
public class OtherAttributeCertificateImpl extends AnyType implements OtherAttributeCertificate {

    /** 
     * Unmarshals a AttributeCertificate from an element node.
     * @param context the current XML context.
     * @param node the element node.
     * @throws MarshalException if unmarshalling fails.
     */
    public OtherAttributeCertificateImpl(DOMCryptoContext context, Node node) throws MarshalException {
	super(node);
	// The arbitrary child content is read from the node by the AnyType superclass.
	unmarshal(context);
    }

    /** 
     * Creates an AttributeCertificate using the list of elements.
     * 
     * @param attrCertificates a {@code List} containing an arbitrary number of any elements.
     */
    public OtherAttributeCertificateImpl(List attrCertificates) {
	// The list of arbitrary elements is handed unchanged to AnyType.
	super(attrCertificates);
    }

    /*
     * (non-Javadoc)
     * 
     * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#getLocalName()
     */
    public String getLocalName() {
	// Element name used when marshalling.
	return "OtherAttributeCertificate";
    }

}
