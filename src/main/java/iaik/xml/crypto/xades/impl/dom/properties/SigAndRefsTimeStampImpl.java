package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.SigAndRefsTimeStamp;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The default implementation of the {@link SigAndRefsTimeStamp}
 * interface.
 * 
 * <p>See {@link XAdESTimeStampImpl} for details about the covered content.</p>
 * 
 * @see XAdESTimeStampImpl
 */
public class SigAndRefsTimeStampImpl extends XAdESTimeStampImpl implements SigAndRefsTimeStamp {

    /**
     * Creates a {@link SigAndRefsTimeStamp} instance from the
     * specified DOM node.
     * 
     * @param context The XMLCryptoContext used to unmarshal the SigAndRefsTimeStamp.
     * @param node The node containing the SigAndRefsTimeStamp child element.
     * 
     * @throws MarshalException If an error occurs parsing the object.
     */
    public SigAndRefsTimeStampImpl(DOMCryptoContext context,  
                Node node) throws MarshalException {
        // Context is checked after super(node) but before unmarshal, which needs it.
        super(node);
        if (context == null) {
            throw new NullPointerException(
            "Argument 'context' must not be null"
            );
        }
        unmarshal(context); 
    }
    
    /**
     * Constructs a SigAndRefsTimeStamp for use during signing with the specified parameters.
     * 
     * @param includes TimeStamp includes.
     * @param c14nMethod The requested c14n method.
     * @param id Optional id (can be <code>null</code>)
     * @param tokenId The id of the time stamp token.
     * @see #getId()
     */
    public SigAndRefsTimeStampImpl(List includes, CanonicalizationMethodImpl c14nMethod,
                    String id, String tokenId) {
            // The coverage rules come from the cover methods below, not from these arguments.
            super(includes, c14nMethod, id, tokenId);
    }

    /**
     * @see XAdESTimeStampImpl#getLocalName()
     */
    public String getLocalName() {
        return "SigAndRefsTimeStamp";
    }
    
    /**
     * @see XAdESTimeStampImpl#coverSignatureValue()
     */
    boolean coverSignatureValue() {
        // All cover flags return true. This time stamp covers the signature value, signature time
        // stamps, and the complete and attribute certificate and revocation refs.
        return true;
    }
    
    /**
     *  @see XAdESTimeStampImpl#coverSignatureTimeStamp()
     */
    boolean coverSignatureTimeStamp() {
        return true;
    }
    
    /**
     *  @see XAdESTimeStampImpl#coverCompleteCertificateRefs()
     */
    boolean coverCompleteCertificateRefs() {
        return true;
    }
    
    /**
     *  @see XAdESTimeStampImpl#coverCompleteRevocationRefs()
     */
    boolean coverCompleteRevocationRefs() {
        return true;
    }
    
    /**
     *  @see XAdESTimeStampImpl#coverAttributeCertificateRefs()
     */
    boolean coverAttributeCertificateRefs() {
        return true;
    }
    
    /**
     *  @see XAdESTimeStampImpl#coverAttributeRevocationRefs()
     */
    boolean coverAttributeRevocationRefs() {
        return true;
    }
}
