/*
 * Gives the CompleteRevocationRefs element name to the shared revocation-reference structure.
 * Instances can be built from ready-made CRL, OCSP and other reference structures, from plain
 * lists, or by parsing a DOM node, and each case is delegated unchanged to
 * CompleteRevocationRefsTypeImpl.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.CompleteRevocationRefs;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class CompleteRevocationRefsImpl extends CompleteRevocationRefsTypeImpl 
        implements CompleteRevocationRefs {
    
    public CompleteRevocationRefsImpl(CRLRefsImpl crlRefs, 
            OCSPRefsImpl ocspRefs, OtherRefsImpl otherRefs, String id) {

        super(crlRefs, ocspRefs, otherRefs, id);
    }
    
    public CompleteRevocationRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node);
    }
    
    /**
     * List-based variant of the structure constructor; the id is passed to the superclass
     * unchanged.
     */
    public CompleteRevocationRefsImpl(List crlRefs, List ocspRefs, List otherRefs, String id) {
        super(crlRefs, ocspRefs, otherRefs, id);
    }

    public String getLocalName() {
        return "CompleteRevocationRefs";
    }

}
