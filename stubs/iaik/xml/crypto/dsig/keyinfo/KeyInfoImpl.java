// Stand-in for the outside class iaik.xml.crypto.dsig.keyinfo.KeyInfoImpl: only the members this project calls; the content (X509Data, KeyValue, ...) is read and written by the JDK's "XMLDSig" KeyInfoFactory.
package iaik.xml.crypto.dsig.keyinfo;

import iaik.xml.crypto.dom.DOMStructure;

import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ds:KeyInfo. getContent() holds the JDK's KeyInfo content objects (X509Data, KeyValue, KeyName,
 * ...; unknown elements as javax DOMStructure).
 */
public class KeyInfoImpl extends DOMStructure implements KeyInfo {

  private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

  private static final String DSIG11 = "http://www.w3.org/2009/xmldsig11#";

  private final List content_ = new ArrayList();

  private String id_;

  /**
   * @param content XMLStructure objects as made by a KeyInfoFactory
   */
  public KeyInfoImpl(List content, String id) {
    if (content == null) {
      throw new NullPointerException("Argument 'content' must not be null");
    }
    if (content.isEmpty()) {
      throw new IllegalArgumentException("KeyInfo content must not be empty");
    }
    for (Iterator it = content.iterator(); it.hasNext();) {
      content_.add((XMLStructure) it.next());
    }
    id_ = id;
  }

  public KeyInfoImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  // the JDK's own KeyInfoFactory
  static javax.xml.crypto.dsig.keyinfo.KeyInfoFactory jdkFactory() {
    return javax.xml.crypto.dsig.keyinfo.KeyInfoFactory.getInstance("DOM", Security.getProvider("XMLDSig"));
  }

  public List getContent() {
    return Collections.unmodifiableList(content_);
  }

  public String getId() {
    return id_;
  }

  public String getLocalName() {
    return "KeyInfo";
  }

  /**
   * Marshals into the parent node of a javax DOMStructure (before the sign context's next
   * sibling, if any).
   */
  public void marshal(XMLStructure parent, XMLCryptoContext context) throws MarshalException {
    if (parent == null) {
      throw new NullPointerException("Argument 'parent' must not be null");
    }
    Node p = ((javax.xml.crypto.dom.DOMStructure) parent).getNode();
    Node next = (context instanceof DOMSignContext) ? ((DOMSignContext) context).getNextSibling() : null;
    marshal((DOMCryptoContext) context, p, next);
  }

  /**
   * Creates the ds:KeyInfo element; the JDK writes the content into it.
   */
  protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    Element e = super.marshalElement(context, parent, nextSibling);
    // a plain context carrying the prefixes, so the JDK appends to e and nowhere else
    iaik.xml.crypto.dom.DOMCryptoContext plain = new iaik.xml.crypto.dom.DOMCryptoContext();
    if (context != null) {
      String def = context.getDefaultNamespacePrefix();
      plain.setDefaultNamespacePrefix(def);
      plain.putNamespacePrefix(DSIG, context.getNamespacePrefix(DSIG, def));
      plain.putNamespacePrefix(DSIG11, context.getNamespacePrefix(DSIG11, def));
    }
    jdkFactory().newKeyInfo(content_).marshal(new javax.xml.crypto.dom.DOMStructure(e), plain);
    Element inner = (Element) e.getLastChild();
    while (inner.getFirstChild() != null) {
      e.appendChild(inner.getFirstChild());
    }
    e.removeChild(inner);
    return e;
  }

  protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
    return newIdAttribute(element, id_);
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    id_ = unmarshalIDAttribute(attributes, context, "Id");
  }

  /**
   * The JDK reads the content of the element.
   */
  protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
    KeyInfo parsed = jdkFactory().unmarshalKeyInfo(new javax.xml.crypto.dom.DOMStructure(getNode()));
    content_.clear();
    content_.addAll(parsed.getContent());
  }
}
