// Stand-in for the outside class iaik.xml.crypto.dom.DOMStructure: only the members this project calls; marshalling is plain org.w3c.dom, Base64 is java.util.Base64.
package iaik.xml.crypto.dom;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of every XML structure of the framework. An instance is bound to one DOM element, either
 * by marshal (it creates the element) or by unmarshal (it reads a given element). An element-name
 * registry maps (namespace, local name) to the class that reads such an element.
 * <p>
 * It extends the javax DOMStructure so that callers can treat it as one; the javax constructor
 * gets a shared placeholder node, and getNode() returns the real (changing) node.
 */
public abstract class DOMStructure extends javax.xml.crypto.dom.DOMStructure {

  private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

  private static final String XMLNS = "http://www.w3.org/2000/xmlns/";

  // key under which an element keeps the structure bound to it (user data)
  private static final String USER_DATA_KEY = "iaik.xml.crypto.dom.DOMStructure";

  private static final Node PLACEHOLDER;

  // (namespace + ' ' + local name) -> class name
  private static final Map REGISTRY = new HashMap();

  private static boolean xadesLoaded_;

  static {
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      PLACEHOLDER = dbf.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException("No DOM implementation", e);
    }
    // class names as strings: a class literal would initialise a subclass too early
    // (ds:Signature is registered by XadesDOMStructure, to its XAdES signature class)
    String pkg = "iaik.xml.crypto.dsig.";
    putImplClass(DSIG, "SignedInfo", pkg + "SignedInfoImpl");
    putImplClass(DSIG, "CanonicalizationMethod", pkg + "CanonicalizationMethodImpl");
    putImplClass(DSIG, "SignatureMethod", pkg + "SignatureMethodImpl");
    putImplClass(DSIG, "Reference", pkg + "ReferenceImpl");
    putImplClass(DSIG, "Transforms", pkg + "TransformsImpl");
    putImplClass(DSIG, "Transform", pkg + "TransformImpl");
    putImplClass(DSIG, "DigestMethod", pkg + "DigestMethodImpl");
    putImplClass(DSIG, "DigestValue", pkg + "DigestValueImpl");
    putImplClass(DSIG, "SignatureValue", pkg + "SignatureValueImpl");
    putImplClass(DSIG, "KeyInfo", pkg + "keyinfo.KeyInfoImpl");
    putImplClass(DSIG, "Object", pkg + "XMLObjectImpl");
    putImplClass(DSIG, "Manifest", pkg + "ManifestImpl");
  }

  /**
   * 0 new, 1 marshalled, 3 unmarshalled, 4 signed (signatures only).
   */
  protected int state_;

  private Node node_;

  private DOMStructure parent_;

  protected DOMStructure() {
    super(PLACEHOLDER);
  }

  /**
   * Binds this structure to the given node without reading it.
   */
  protected DOMStructure(Node node) {
    super(PLACEHOLDER);
    bind(node);
  }

  private void bind(Node node) {
    node_ = node;
    if (node != null) {
      node.setUserData(USER_DATA_KEY, this, null);
    }
  }

  /**
   * The bound element, or null before marshal or unmarshal.
   */
  public Node getNode() {
    return node_;
  }

  /**
   * The node a same-document URI of this structure is resolved from: the element itself.
   */
  public Node getHere() {
    return getNode();
  }

  public abstract String getLocalName();

  /**
   * The namespace of this structure's own element; XML-Signature unless overridden.
   */
  public String getNamespace() {
    return DSIG;
  }

  /**
   * Creates this structure's element under parent (before nextSibling), then the Id attribute,
   * the other attributes and the child structures.
   */
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    Element e = marshalElement(context, parent, nextSibling);
    Attr id = marshalIDAttribute(context, e);
    if (id != null) {
      registerID(context, e, id);
    }
    marshalAttributes(context, e);
    List children = new ArrayList(getChildStructures());
    for (int i = 0; i < children.size(); i++) {
      Object child = children.get(i);
      if (child == null) {
        continue;
      }
      if (child instanceof DOMStructure) {
        ((DOMStructure) child).parent_ = this;
        ((DOMStructure) child).marshal(context, e, null);
      } else if (child instanceof javax.xml.crypto.dom.DOMStructure) {
        Node n = ((javax.xml.crypto.dom.DOMStructure) child).getNode();
        if (n.getOwnerDocument() != e.getOwnerDocument()) {
          n = e.getOwnerDocument().importNode(n, true);
        }
        e.appendChild(n);
      } else {
        throw new MarshalException("Cannot marshal child structure of type " + child.getClass().getName());
      }
    }
    state_ = 1;
    return e;
  }

  /**
   * Creates the element getNamespace()/getLocalName() with the context's prefix for that
   * namespace, inserts it and binds this structure to it. A namespace declaration is added when
   * the binding is not already declared in scope.
   */
  protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    if (parent == null) {
      throw new MarshalException("No parent node to marshal " + getLocalName() + " into");
    }
    Document doc = (parent.getNodeType() == Node.DOCUMENT_NODE) ? (Document) parent : parent.getOwnerDocument();
    String ns = getNamespace();
    String prefix = (context == null) ? null : context.getNamespacePrefix(ns, context.getDefaultNamespacePrefix());
    Element e = doc.createElementNS(ns, getQualifiedName(prefix, getLocalName()));
    if (nextSibling != null && nextSibling.getParentNode() == parent) {
      parent.insertBefore(e, nextSibling);
    } else {
      parent.appendChild(e);
    }
    bind(e);
    if (!isNSDeclInScope(prefix, ns)) {
      if (prefix == null || prefix.length() == 0) {
        e.setAttributeNS(XMLNS, "xmlns", ns);
      } else {
        e.setAttributeNS(XMLNS, "xmlns:" + prefix, ns);
      }
    }
    return e;
  }

  /**
   * Hook for attributes other than the Id; does nothing here.
   */
  protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
  }

  /**
   * Hook returning the Id attribute to set on the element, or null (the default).
   */
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    return null;
  }

  /**
   * A detached no-namespace "Id" attribute with the given value, or null for a null id.
   */
  protected static Attr newIdAttribute(Element element, String id) {
    if (id == null) {
      return null;
    }
    Attr a = element.getOwnerDocument().createAttributeNS(null, "Id");
    a.setValue(id);
    return a;
  }

  /**
   * Sets id on e (if not there yet) and makes it known as an ID to the DOM and to the context.
   */
  protected void registerID(DOMCryptoContext context, Element e, Attr id) {
    if (id.getOwnerElement() != e) {
      e.setAttributeNodeNS(id);
    }
    e.setIdAttributeNode(id, true);
    if (context != null) {
      String name = (id.getLocalName() != null) ? id.getLocalName() : id.getName();
      try {
        context.setIdAttributeNS(e, id.getNamespaceURI(), name);
      } catch (IllegalArgumentException ex) {
        // attribute not reachable by namespace lookup (DOM level 1); the document still knows it
      }
      context.put(newIDforLookUp(id.getValue()), this);
    }
  }

  /**
   * Reads the bound element: attributes first, then child structures.
   */
  public void unmarshal(DOMCryptoContext context) throws MarshalException {
    if (!(getNode() instanceof Element)) {
      throw new MarshalException("No element to unmarshal " + getLocalName() + " from");
    }
    unmarshalElement(context, (Element) getNode());
    state_ = 3;
  }

  protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
    unmarshalAttributes(element.getAttributes(), context);
    unmarshalStructures(element.getChildNodes(), context);
  }

  /**
   * Hook for reading attributes; does nothing here.
   */
  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
  }

  /**
   * Builds a registered structure for every element child and hands it to putChildStructure;
   * unregistered elements are skipped.
   */
  protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
    if (children == null) {
      return;
    }
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        DOMStructure s = getInstance(child, context);
        if (s != null) {
          putChildStructure(s);
        }
      }
    }
  }

  /**
   * The child structures to marshal, in order; a new list on every call (empty here).
   */
  protected List getChildStructures() {
    return new ArrayList();
  }

  /**
   * Records this structure as the child's parent.
   */
  protected void putChildStructure(DOMStructure child) throws MarshalException {
    if (child != null) {
      child.parent_ = this;
    }
  }

  /**
   * The parent structure; without a recorded link, the nearest DOM ancestor bound to a structure.
   */
  protected DOMStructure getParentStructure() {
    if (parent_ != null) {
      return parent_;
    }
    Node n = (getNode() == null) ? null : getNode().getParentNode();
    while (n != null) {
      Object o = n.getUserData(USER_DATA_KEY);
      if (o instanceof DOMStructure) {
        return (DOMStructure) o;
      }
      n = n.getParentNode();
    }
    return null;
  }

  public static DOMStructure getParentStructureOf(DOMStructure structure) {
    return structure.getParentStructure();
  }

  public static synchronized void putImplClass(String nsUri, String localName, String className) {
    REGISTRY.put(nsUri + " " + localName, className);
  }

  public static synchronized String getImplClass(String nsUri, String localName) {
    return (String) REGISTRY.get(nsUri + " " + localName);
  }

  /**
   * The structure for a registered element, read from it; null for an unregistered element.
   */
  public static DOMStructure getInstance(Node node, DOMCryptoContext context) throws MarshalException {
    loadXAdESRegistrations();
    return getInstance(node, context, getImplClass(node.getNamespaceURI(), node.getLocalName()));
  }

  /**
   * Builds className through its public (DOMCryptoContext, Node) constructor, which reads the
   * node; null for a null className.
   */
  public static DOMStructure getInstance(Node node, DOMCryptoContext context, String className) throws MarshalException {
    if (className == null) {
      return null;
    }
    try {
      Class c = Class.forName(className);
      return (DOMStructure) c.getConstructor(new Class[] { DOMCryptoContext.class, Node.class })
          .newInstance(new Object[] { context, node });
    } catch (InvocationTargetException e) {
      Throwable t = e.getTargetException();
      if (t instanceof MarshalException) {
        throw (MarshalException) t;
      }
      if (t instanceof RuntimeException) {
        throw (RuntimeException) t;
      }
      throw new MarshalException("Cannot read element " + node.getNodeName(), t);
    } catch (ReflectiveOperationException e) {
      throw new MarshalException("Cannot instantiate " + className, e);
    }
  }

  // the XAdES element names are registered by XadesDOMStructure's static initialiser
  private static void loadXAdESRegistrations() {
    synchronized (DOMStructure.class) {
      if (xadesLoaded_) {
        return;
      }
      xadesLoaded_ = true;
    }
    try {
      Class.forName("iaik.xml.crypto.xades.dom.XadesDOMStructure");
    } catch (ClassNotFoundException e) {
      // plain XML-Signature only
    }
  }

  /**
   * The context key under which the structure carrying Id value id is stored.
   */
  public static Object newIDforLookUp(String id) {
    return new AbstractMap.SimpleImmutableEntry(USER_DATA_KEY, id);
  }

  /**
   * Reads the unqualified attribute name as an Id: returns its value (null if absent) and makes it
   * known as an ID to the DOM and to the context.
   */
  protected String unmarshalIDAttribute(NamedNodeMap attributes, DOMCryptoContext context, String name) {
    Attr a = (Attr) attributes.getNamedItemNS(null, name);
    if (a == null) {
      a = (Attr) attributes.getNamedItem(name);
    }
    if (a == null) {
      return null;
    }
    Element owner = a.getOwnerElement();
    if (owner != null) {
      registerID(context, owner, a);
    }
    return a.getValue();
  }

  protected static String getQualifiedName(String prefix, String localName) {
    return (prefix == null || prefix.length() == 0) ? localName : prefix + ":" + localName;
  }

  /**
   * True if the nearest declaration of prefix (the default namespace for null or "") seen from
   * the bound element upwards binds nsUri.
   */
  protected boolean isNSDeclInScope(String prefix, String nsUri) {
    String local = (prefix == null || prefix.length() == 0) ? "xmlns" : prefix;
    for (Node n = getNode(); n != null; n = n.getParentNode()) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        Attr a = ((Element) n).getAttributeNodeNS(XMLNS, local);
        if (a != null) {
          return a.getValue().equals(nsUri);
        }
      }
    }
    return false;
  }

  /**
   * Appends data as Base64 text (76 characters a line).
   */
  protected void addBytesToElement(Element element, byte[] data, DOMCryptoContext context) {
    String text = Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(data);
    element.appendChild(element.getOwnerDocument().createTextNode(text));
  }

  protected void addBytesToElement(Element element, InputStream data, DOMCryptoContext context) throws MarshalException {
    try {
      addBytesToElement(element, data.readAllBytes(), context);
    } catch (IOException e) {
      throw new MarshalException("Cannot read the data to encode", e);
    }
  }

  /**
   * Decodes the Base64 text of the element's text children; whitespace is ignored.
   */
  protected byte[] getBytesFromElement(Element element) throws MarshalException {
    try {
      return Base64.getMimeDecoder().decode(element.getTextContent());
    } catch (IllegalArgumentException e) {
      throw new MarshalException("Element " + element.getNodeName() + " holds no valid Base64", e);
    }
  }

  protected InputStream getBytesFromElementStream(Element element) throws MarshalException {
    return new ByteArrayInputStream(getBytesFromElement(element));
  }
}
