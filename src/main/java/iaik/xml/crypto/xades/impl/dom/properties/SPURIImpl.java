package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.SPURI;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Default implementation for {@link SPURI} interface.
 */
public class SPURIImpl extends XadesDOMStructure implements SPURI,
                DOMURIReference {

        /**
         * Holds the policy URI as plain text content, not as an attribute.
         */
        protected String uri_;

        /**
         * Creates a {@link SPURI} instance from the specified DOM Node.
         *
         * @param context
         *            The {@link XMLCryptoContext} used to unmarshal the
         *            {@link SPURI}.
         * @param node
         *            The node containing the {@link SPURI} element.
         *
         * @throws MarshalException
         *             If an error occurs while parsing the {@link SPURI}
         *             element.
         */
        public SPURIImpl(DOMCryptoContext context, Node node)
            throws MarshalException {

                super(node);

                if (context == null) {
                        throw new NullPointerException(
                        "Argument 'context' must not be null"
                        );
                }

                // The URI is filled by unmarshalElement during this call.
                unmarshal(context);
        }

        /**
         * Creates an instance of this object.
         * @param uri The URI of the {@link SPURI}.
         */
        public SPURIImpl(String uri) {
                // The value is not checked or normalized; a null URI is kept as null.
                this.uri_ = uri;
        }

        /* (non-Javadoc)
         * @see javax.xml.crypto.URIReference#getURI()
         */
        public String getURI() {
                return uri_;
        }

        /**
         * Returns the here node of this structure.
         *
         * @return Node The here node.
         */
        public Node getHere() {
                // Overridden only to make the DOMURIReference here-node available through this
                // type.
                return super.getHere();
        }

        /**
         * @see javax.xml.crypto.URIReference#getType()
         */
        public String getType() {
                // SPURI carries no type attribute, so the type is always null.
                return null;
        }

        /**
         * Returns the local name, e.g. "SPURI".
         *
         * @return String The local name, e.g. "SPURI".
         */
        public String getLocalName() {
                return "SPURI";
        }

        /**
         * Marshals the SPURI to the specified parent.
         * @param context
         *            The {@link XMLCryptoContext} used to marshal the
         *            element.
         * @param parent
         *            The parent node to add marshaled
         *            child nodes to.
         * @param nextSibling
         *            The next sibling to "insert before".
         * @return Element The marshaled element.
         */
        protected Element marshalElement(DOMCryptoContext context, Node parent,
                        Node nextSibling) throws MarshalException {

                Element spURIElement = super.marshalElement(context, parent, nextSibling);

                // The URI is written as the element's text after the superclass has created the
                // element.
                DOMUtils.addTextToElement(spURIElement, this.uri_);

                return spURIElement;
        }

        /**
         * Unmarshals the URI text from the element.
         *
         * @param context
         *            The context used for unmarshalling.
         * @param element
         *            The element from where to read from.
         *
         * @throws MarshalException
         *             If an error occurs while reading the element.
         */
        protected void unmarshalElement(
                        DOMCryptoContext context, Element element) throws MarshalException {

                super.unmarshalElement(context, element);

                // All child text is joined, so a URI split across several text nodes is read
                // whole.
                this.uri_ = DOMUtils.getAllTextFromChildren(element);

        }
}
