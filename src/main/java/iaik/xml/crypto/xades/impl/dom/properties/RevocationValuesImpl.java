package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.RevocationValues;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Default implementation of {@link RevocationValues} interface.
 */
public class RevocationValuesImpl extends RevocationValuesTypeImpl implements RevocationValues 
{
    /**
     * Constructs a new {@link RevocationValuesImpl} object.
     * @param crlValues The {@link RevocationValues#getCRLValues()} value.
     * @param ocspValues The {@link RevocationValues#getOCSPValues()} value.
     * @param otherValues The {@link RevocationValues#getOtherValues()} value.
     * @param id An optional ID.
     */
    public RevocationValuesImpl(
            CRLValuesImpl crlValues,
            OCSPValuesImpl ocspValues,
            OtherValuesImpl otherValues,
            String id) {
        // Each part may be null. A null part is left out of the marshaled element.
        super(crlValues, ocspValues, otherValues, id);
    }
    
    /**
     * Creates a {@link RevocationValues} instance from the specified DOM node.
     * @param context The XMLCryptoContext used to unmarshal the element.
     * @param node The DOM node containing the RevocationValues child element.
     * @throws MarshalException If an error occurs while parsing the object.
     */
    public RevocationValuesImpl(DOMCryptoContext context, Node node)
            throws MarshalException 
    {
        // The superclass checks the context and unmarshals all child containers.
        super(context, node);
    }
    
    /**
     * Creates an {@link RevocationValuesImpl} instance from the specified values
     * which must be parsed from the DER format.
     * They need not be modified.
     * 
     * @param crlValues The {@link Object}s of {@link CertificateList} type.
     * @param ocspValues The {@link Object}s of {@link BasicOCSPResp} type.
     * @param otherValues The {@link Object}s of {@link XMLStructure} type.
     * @param id Optional id (can be <code>null</code>). 
     */
    public RevocationValuesImpl(
             List crlValues,
             List ocspValues,
             List otherValues, 
             String id) 
    {
        // Null or empty lists produce no container, so no empty CRLValues, OCSPValues or
        // OtherValues element is emitted.
        super(crlValues, ocspValues, otherValues, id);
    }
    
    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#getLocalName()
     */
    public String getLocalName() 
    {
        // This subclass only fixes the element name. Content handling lives in
        // RevocationValuesTypeImpl.
        return "RevocationValues";
    }

}
