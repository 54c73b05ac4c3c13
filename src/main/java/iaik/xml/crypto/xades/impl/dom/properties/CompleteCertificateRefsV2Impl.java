/*
 * Models the CompleteCertificateRefsV2 element on top of CertIDListV2Impl. It supplies only the
 * element name and the v1.4.1 XAdES namespace, and leaves parsing and content handling to the
 * superclass.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.CompleteCertificateRefsV2;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class CompleteCertificateRefsV2Impl extends CertIDListV2Impl implements CompleteCertificateRefsV2 {

    /**
     * Passes only the node, with no context, so any parsing is left to the superclass.
     */
    public CompleteCertificateRefsV2Impl(Node node) {
        super(node);
    }

    public CompleteCertificateRefsV2Impl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node);
    }

    public CompleteCertificateRefsV2Impl(List certIDs) {
        super(certIDs);
    }

    public String getLocalName() {
        return "CompleteCertificateRefsV2";
    }

    /**
     * Overrides the namespace so that the element is marshalled under the v1.4.1 XAdES namespace.
     */
    public String getNamespace() {
        return "http://uri.etsi.org/01903/v1.4.1#";
    }
}
