/*
 * Models a CommitmentTypeQualifier element whose free content is handled by AnyType, built by
 * parsing a DOM node or from a content list.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.CommitmentTypeQualifier;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class CommitmentTypeQualifierImpl extends AnyType implements CommitmentTypeQualifier {
    
    /**
     * The node is parsed during construction, so a malformed element fails here with
     * MarshalException.
     */
    public CommitmentTypeQualifierImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        unmarshal(context);
    }
    
    public CommitmentTypeQualifierImpl(List content) {
        super(content);
    }
    
    public String getLocalName() {
        return "CommitmentTypeQualifier";
    }

}
