package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.DataObjectFormat;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Impementation of XAdES {@link #DataObjectFormat} property.
 * <p>
 * 
 * This property gathers information about the format of the signed data object
 * allowing the recipient to use it properly.
 */
public class DataObjectFormatImpl extends XadesDOMStructure implements
    DataObjectFormat {

  /**
   * URI reference built from the ObjectReference attribute value each time it is requested. The
   * type is supplied by the caller.
   */
  public static class ObjectReference implements DOMURIReference {

    /**
     * Constructor.
     * 
     * @param here
     *          node here the reference is applied.
     * @param uri
     *          the uri of the reference.
     * @param type
     *          the type of the reference.
     */
    public ObjectReference(Node here, String uri, String type) {
      this.here_ = here;
      this.uri_ = uri;
      this.type_ = type;
    }

    public Node getHere() {
      return this.here_;
    }

    public String getURI() {
      return this.uri_;
    }

    public String getType() {
      return this.type_;
    }

    /** The node where the reference is applied. */
    private Node here_;

    /** The URI of the reference. */
    private String uri_;

    /** The type of the reference. */
    private String type_;
  }

  /** A textual description of the signed data object format. */
  private String description_;

  /** An ObjectIdentifier uniquely identifying the format. */
  private ObjectIdentifierImpl objectIdentifier_;

  /** The description of the MIME type of the signed data object. */
  private String mimeType_;

  /**
   * A description of the encoding of the signed data object, using XML name
   * space, or any other means.
   */
  private String encoding_;

  /**
   * An attribute indicating a reference to the signed object allowing to
   * complete the information it contains.
   */
  private String objectReference_;

  /**
   * Constructor for unmarshalling.
   * 
   * @param context
   *          the cryptographic context.
   * @param node
   *          the context element.
   * 
   * @throws MarshalException
   *           if an error occurs when reading the node.
   */
  public DataObjectFormatImpl(DOMCryptoContext context, Node node)
      throws MarshalException {

    super(node);

    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    unmarshal(context);
  }

  /**
   * Constructor for marshalling.
   * 
   * @param description
   *          A textual description of the signed data object format.
   * @param objectIdentifier
   *          An ObjectIdentifier uniquely identifying the format.
   * @param mimeType
   *          The description of the MIME type of the signed data object.
   * @param encoding
   *          A description of the encoding of the signed data object, using XML
   *          name space, or any other means.
   * @param objectReference
   *          An attribute indicating a reference to the signed object allowing
   *          to complete the information it contains.
   */
  public DataObjectFormatImpl(String description,
      ObjectIdentifierImpl objectIdentifier, String mimeType, String encoding,
      String objectReference) {

    this.description_ = description;

    // The local name is set so the identifier marshals as ObjectIdentifier inside this property.
    // The caller's instance is changed in place.
    if (objectIdentifier != null) {
      this.objectIdentifier_ = objectIdentifier;
      this.objectIdentifier_.setLocalName("ObjectIdentifier");
    }

    this.mimeType_ = mimeType;
    this.encoding_ = encoding;

    // ObjectReference is mandatory when building for marshalling. The check runs after the other
    // fields are set, but the exception aborts construction anyway.
    if (objectReference == null) {
      throw new NullPointerException("Argument 'objectReference' must "
          + "not be null");
    }

    this.objectReference_ = objectReference;
  }

  /**
   * @see iaik.xml.crypto.xades.DataObjectFormat#getDescription()
   */
  public String getDescription() {
    return this.description_;
  }

  /**
   * @see iaik.xml.crypto.xades.DataObjectFormat#getObjectIdentifier()
   */
  public ObjectIdentifier getObjectIdentifier() {
    return this.objectIdentifier_;
  }

  /**
   * @see iaik.xml.crypto.xades.DataObjectFormat#getMIMEType()
   */
  public String getMIMEType() {
    return this.mimeType_;
  }

  /**
   * @see iaik.xml.crypto.xades.DataObjectFormat#getEncoding()
   */
  public String getEncoding() {
    return this.encoding_;
  }

  /**
   * @see iaik.xml.crypto.xades.DataObjectFormat#getObjectReference()
   */
  public URIReference getObjectReference() {
    // A new reference object is returned on every call. Its here node is this property's node, and
    // its type is always null.
    return new ObjectReference(getNode(), this.objectReference_, null);
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
   */
  public String getLocalName() {
    return "DataObjectFormat";
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#marshalAttributes(javax.xml.crypto.dom.DOMCryptoContext,
   *      org.w3c.dom.Element)
   */
  protected void marshalAttributes(DOMCryptoContext context, Element element)
      throws MarshalException {

    super.marshalAttributes(context, element);

    final Document doc = DOMUtils.getOwnerDocument(element);

    // An empty namespace URI makes ObjectReference an unqualified attribute, matching the
    // null-namespace lookup in unmarshalAttributes.
    final Attr objectReferenceAttr = doc.createAttributeNS("",
        "ObjectReference");
    objectReferenceAttr.setValue(this.objectReference_);
    element.setAttributeNodeNS(objectReferenceAttr);
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#unmarshalAttributes(org.w3c.dom.NamedNodeMap,
   *      javax.xml.crypto.dom.DOMCryptoContext)
   */
  protected void unmarshalAttributes(NamedNodeMap elementAttributes,
      DOMCryptoContext context) throws MarshalException {

    // When the attribute is absent the field becomes null; no error is raised here.
    final Attr objectReferenceAttr = (Attr) elementAttributes.getNamedItemNS(
        null, "ObjectReference");

    this.objectReference_ = (objectReferenceAttr != null) ? objectReferenceAttr
        .getValue() : null;

    super.unmarshalAttributes(elementAttributes, context);
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext,
   *      org.w3c.dom.Node, org.w3c.dom.Node)
   */
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
      throws MarshalException {

    // The base class creates the DataObjectFormat element. Children are then appended in the fixed
    // order Description, ObjectIdentifier, MimeType, Encoding.
    final Node node = super.marshal(context, parent, nextSibling);

    Document doc;
    Element element;
    String namespacePrefix;

    if (this.description_ != null) {
      doc = DOMUtils.getOwnerDocument(parent);

      // The prefix is resolved from the context for each element, falling back to the default
      // prefix.
      namespacePrefix = context.getNamespacePrefix(
          "http://uri.etsi.org/01903/v1.3.2#", context
              .getDefaultNamespacePrefix());

      element = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
          getQualifiedName(namespacePrefix, "Description"));

      DOMUtils.addTextToElement(element, this.description_);

      node.appendChild(element);
    }

    if (this.objectIdentifier_ != null) {
      // Called on the superclass directly; the override here would only reassign the same field.
      // The identifier is then appended under this node with no next sibling, so it follows
      // Description.
      super.putChildStructure(this.objectIdentifier_);
      this.objectIdentifier_.marshal(context, getNode(), null);
    }

    if (this.mimeType_ != null) {
      doc = DOMUtils.getOwnerDocument(parent);

      namespacePrefix = context.getNamespacePrefix(
          "http://uri.etsi.org/01903/v1.3.2#", context
              .getDefaultNamespacePrefix());

      element = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
          getQualifiedName(namespacePrefix, "MimeType"));

      DOMUtils.addTextToElement(element, this.mimeType_);

      node.appendChild(element);
    }

    if (this.encoding_ != null) {
      doc = DOMUtils.getOwnerDocument(parent);

      namespacePrefix = context.getNamespacePrefix(
          "http://uri.etsi.org/01903/v1.3.2#", context
              .getDefaultNamespacePrefix());

      element = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
          getQualifiedName(namespacePrefix, "Encoding"));

      DOMUtils.addTextToElement(element, this.encoding_);

      node.appendChild(element);
    }

    return node;
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#unmarshalStructures(org.w3c.dom.NodeList,
   *      javax.xml.crypto.dom.DOMCryptoContext)
   */
  protected void unmarshalStructures(NodeList childElements,
      DOMCryptoContext context) throws MarshalException {

    // A null list means there are no children, and all optional fields stay null.
    if (childElements == null) {
      return;
    }

    Node childNode;
    DOMStructure childStructure;

    for (int i = 0; i < childElements.getLength(); i++) {
      childNode = childElements.item(i);

      // need to check in case of whitespaces
      if (childNode.getNodeType() == Node.ELEMENT_NODE
          && "http://uri.etsi.org/01903/v1.3.2#".equals(childNode.getNamespaceURI())) {

        // Description, MimeType and Encoding are plain text elements kept as strings. Any other
        // XAdES child goes through getInstance. Children from other namespaces are skipped, and a
        // repeated element overwrites the earlier value.
        if (childNode.getLocalName().equals("Description")) {
          this.description_ = DOMUtils.getAllTextFromChildren((Element) childNode);
        } else if (childNode.getLocalName().equals("MimeType")) {
          this.mimeType_ = DOMUtils.getAllTextFromChildren((Element) childNode);
        } else if (childNode.getLocalName().equals("Encoding")) {
          this.encoding_ = DOMUtils.getAllTextFromChildren((Element) childNode);
        } else {
          childStructure = getInstance(childNode, context);

          if (childStructure != null) {
            putChildStructure(childStructure);
          }
        }
      }
    }
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
   */
  protected void putChildStructure(DOMStructure childStructure)
      throws MarshalException {

    super.putChildStructure(childStructure);

    if (childStructure instanceof ObjectIdentifierImpl) {
      this.objectIdentifier_ = (ObjectIdentifierImpl) childStructure;
    }
  }
}
