package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Pure java implementation for <code>DocumentationReference</code> element.
 * 
 */
public class DocumentationReferenceImpl extends XadesDOMStructure implements
    DOMURIReference {

  /** The URI of the DocumentationReference. */
  private URI uri_;

  /**
   * Constructor to unmarshal primitive instance.
   * 
   * @param context
   *          the DOM cryptographic context.
   * @param element
   *          the context element.
   * 
   * @throws MarshalException
   *           if content of the element is invalid or the element cannot be
   *           parse.
   */
  public DocumentationReferenceImpl(DOMCryptoContext context, Node element)
      throws MarshalException {

    super(element);

    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    unmarshal(context);

    // uri_ is set only in unmarshalElement. If it is still null, the element counts as incomplete.
    if (this.uri_ == null) {
      throw new MarshalException("The content of element '" + element
          + "' is not complete.");
    }
  }

  /**
   * Constructs a <code>DocumentationReference</code> from the specified
   * parameters.
   * 
   * @param uri
   *          the URI the reference points to.
   */
  public DocumentationReferenceImpl(String uri) {
    if (uri == null) {
      throw new NullPointerException("Argument 'uri' must not be null.");
    }

    // Parsing up front makes an invalid URI fail at construction with IllegalArgumentException
    // rather than later while marshalling.
    try {
      this.uri_ = new URI(uri);
    } catch (URIException ex) {
      throw new IllegalArgumentException("URI reference '" + uri
          + "' is not RFC 2396 complaint. " + ex.getMessage());
    }
  }

  /**
   * @see javax.xml.crypto.URIReference#getURI()
   */
  public String getURI() {
    // uri_ is non-null after either constructor, so this call does not fail on a constructed
    // instance.
    return this.uri_.toString();
  }

  /**
   * @see javax.xml.crypto.dom.DOMURIReference#getType()
   */
  public String getType() {
    // No Type attribute is modelled, so the type is always null.
    return null;
  }

  /**
   * @see javax.xml.crypto.dom.DOMURIReference#getHere()
   */
  public Node getHere() {
    return super.getHere();
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
   */
  public String getLocalName() {
    return "DocumentationReference";
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#marshalElement(javax.xml.crypto.dom.DOMCryptoContext,
   *      org.w3c.dom.Node, org.w3c.dom.Node)
   */
  protected Element marshalElement(DOMCryptoContext context, Node parent,
      Node nextSibling) throws MarshalException {

    final Element elem = super.marshalElement(context, parent, nextSibling);

    // The URI is written as the element's text content, not as an attribute.
    DOMUtils.addTextToElement(elem, this.uri_.toString());

    return elem;
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#unmarshalElement(javax.xml.crypto.dom.DOMCryptoContext,
   *      org.w3c.dom.Element)
   */
  protected void unmarshalElement(DOMCryptoContext context, Element element)
      throws MarshalException {

    super.unmarshalElement(context, element);

    final String uriString = DOMUtils.getAllTextFromChildren(element);

    try {
      // On the unmarshal path an invalid URI raises MarshalException instead of
      // IllegalArgumentException.
      this.uri_ = new URI(uriString);
    } catch (URIException ex) {
      throw new MarshalException("URI reference '" + uriString
          + "' is not RFC 2396 complaint. " + ex.getMessage());
    }
  }
}
