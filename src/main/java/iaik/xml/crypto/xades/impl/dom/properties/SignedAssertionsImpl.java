package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * <code>SignedAssertionsImpl</code> is a DOM-based implementation of
 * the <code>SignedAssertions</code> element.
 * 
 */
public class SignedAssertionsImpl extends XadesDOMStructure {

    /**
     * Name of this property.
     */
    public static final String LOCAL_NAME = "SignedAssertions";
    
    /**
     * Holds SignedAssertionImpl entries. They are filled by the list constructor or, during
     * unmarshalling, by putChildStructure.
     */
    private List signedAssertions_;

    /**
     * Construct SignedAssertionsImpl by unmarshalling given XML element.
     * @param context the marshalling context.
     * @param node the root element to be parsed.
     * @throws MarshalException if there is an error during unmarshalling.
     */    
    public SignedAssertionsImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        // The list must exist before unmarshal, because putChildStructure adds to it during that
        // call.
        signedAssertions_ = new ArrayList();
        unmarshal(context);
        // A parsed element must yield at least one SignedAssertion child.
        if (signedAssertions_.isEmpty()) {
            throw new MarshalException("The content of element '" + node + "' is not complete.");
        }
    }

    public SignedAssertionsImpl(List signedAssertions) {
        signedAssertions_ = Utils.copyList(signedAssertions, 
                SignedAssertionImpl.class, LOCAL_NAME, false, false);
    }

    public List getSignedAssertions() {
        // This is a read-only view. It still reflects entries added to the underlying list.
        return Collections.unmodifiableList(signedAssertions_);
    }

    /**
     * @return always {@link #LOCAL_NAME}.
     * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
     */
    public String getLocalName() {
        return LOCAL_NAME;
    }

    protected List getChildStructures() {
        List result = super.getChildStructures();
        // Assertions follow the superclass's children, in their stored order.
        result.addAll(signedAssertions_);
        return result;
    }
    
    protected void putChildStructure(DOMStructure struct) throws MarshalException {
        super.putChildStructure(struct);
        // Only SignedAssertionImpl instances are collected. Other structures are kept only by the
        // superclass.
        if (struct instanceof SignedAssertionImpl) {
            signedAssertions_.add(struct);
        }
    }

}
