/*
 * Gives the CompleteCertificateRefs element name to the shared certificate-reference structure;
 * parsing, the Id attribute and the certificate references are all handled by
 * CompleteCertificateRefsTypeImpl.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.CompleteCertificateRefs;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class CompleteCertificateRefsImpl extends CompleteCertificateRefsTypeImpl 
        implements CompleteCertificateRefs {
    
    public CompleteCertificateRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node);
    }
    
    public CompleteCertificateRefsImpl(List certRefs, String id) {
        super(certRefs, id);
    }
    
    public String getLocalName() {
        return "CompleteCertificateRefs";
    }

}
