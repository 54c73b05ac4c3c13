/*
 * Represents an identifier element whose text is a URI and whose optional Qualifier attribute
 * tells how an OID is written, as URN or as URI. Parsing joins the text of the element's children
 * into a URI and maps the attribute onto a Qualifier constant; marshalling writes the URI back as
 * text and the qualifier as an attribute. Both constructors end with a non-null uri_ or throw. The
 * class also acts as a DOMURIReference, returning the URI, no type and the node held by the base
 * class.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IdentifierImpl extends XadesDOMStructure implements Identifier,
        DOMURIReference {

    /**
     * Parsed form of the URI; non-null after construction, so getURI and marshalElement can use it
     * directly.
     */
    protected URI uri_;

    /**
     * Null when no recognized qualifier is given, in which case no Qualifier attribute is written.
     */
    protected Qualifier qualifier_;

    public IdentifierImpl(DOMCryptoContext context, Node here) throws MarshalException {

        super(here);

        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }

        // Parsing the node should set uri_; if it does not, the check below fails construction.
        unmarshal(context);

        if (uri_ == null) {
            throw new MarshalException("The content of element '" + here
                    + "' is not complete.");
        }
    }

    /**
     * qualifier may be null. A string the URI parser rejects is reported as
     * IllegalArgumentException, since this path builds a value rather than reading XML.
     */
    public IdentifierImpl(Qualifier qualifier, String uri) {
        if (uri == null) {
            throw new NullPointerException("Argument 'uri' must not be null.");
        }
        try {
            this.uri_ = new URI(uri);
        } catch (URIException ex) {
            throw new IllegalArgumentException(
                    "Argument 'uri' is not RFC 2396 complaint. " + ex.getMessage());
        }
        this.qualifier_ = qualifier;
    }

    public String getURI() {
        return uri_.toString();
    }

    public Qualifier getQualifier() {
        return qualifier_;
    }

    /**
     * Always null, as no type is stored or read.
     */
    public String getType() {
        return null;
    }

    public String getLocalName() {
        return "Identifier";
    }

    /**
     * Returns the node held by the base class, which DOMURIReference exposes publicly.
     */
    public Node getHere() {
        return super.getHere();
    }

    protected Element marshalElement(DOMCryptoContext context, Node xmlElement,
            Node nextSibling) throws MarshalException {

        Element identifier = super.marshalElement(context, xmlElement, nextSibling);

        DOMUtils.addTextToElement(identifier, uri_.toString());
        return identifier;

    }

    protected void unmarshalElement(DOMCryptoContext context, Element element)
            throws MarshalException {

        super.unmarshalElement(context, element);

        // The text of all children is joined before parsing, so a URI split over several text
        // nodes is read as one string.
        String uriString = DOMUtils.getAllTextFromChildren(element);

        try {
            this.uri_ = new URI(uriString);
        } catch (URIException ex) {
            // A text that is not a valid URI makes the element unreadable rather than leaving uri_
            // unset.
            throw new MarshalException("Identifier '" + uriString
                    + "' is not RFC 2396 complaint. " + ex.getMessage());
        }
    }

	protected void marshalAttributes(DOMCryptoContext context, Element element)  throws MarshalException {
		super.marshalAttributes(context, element);
		Document doc = DOMUtils.getOwnerDocument(element);

		// Only the two known constants write an attribute; a null qualifier writes none, which
		// reads back as null.
		if (this.qualifier_ == Qualifier.OID_AS_URN) {
			Attr qualifier = doc.createAttributeNS("", "Qualifier");
			qualifier.setValue("OIDAsURN");
			element.setAttributeNodeNS(qualifier);
		} else if (this.qualifier_ == Qualifier.OID_AS_URI) {
			Attr qualifier = doc.createAttributeNS("", "Qualifier");
			qualifier.setValue("OIDAsURI");
			element.setAttributeNodeNS(qualifier);
		}
	}

	protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
		Attr qualifierAttr = (Attr) attributes.getNamedItemNS(null, "Qualifier");

		String qualifier = qualifierAttr != null ? 
				qualifierAttr.getValue() : null;

		// An unrecognized value leaves qualifier_ unchanged, so on a parsed instance it stays
		// null; for example "OIDAsURN" maps to OID_AS_URN, while any other text maps to nothing.
		if (qualifier != null) {
			if (qualifier.equals("OIDAsURN")) this.qualifier_ = Qualifier.OID_AS_URN;
			else if (qualifier.equals("OIDAsURI")) this.qualifier_ =	Qualifier.OID_AS_URI;
		}

		super.unmarshalAttributes(attributes, context);
	}

}
