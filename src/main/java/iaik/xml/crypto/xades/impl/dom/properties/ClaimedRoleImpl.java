/*
 * Models a ClaimedRole element, whose free content is handled by AnyType and built either by
 * parsing a DOM node or from a content list.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.ClaimedRole;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class ClaimedRoleImpl extends AnyType implements ClaimedRole {
    
    /**
     * Parses the node right away, so a failure surfaces as MarshalException from this constructor.
     */
    public ClaimedRoleImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        unmarshal(context);
    }
    
    public ClaimedRoleImpl(List content) {
        super(content);
    }
    
    public String getLocalName() {
        return "ClaimedRole";
    }

}
