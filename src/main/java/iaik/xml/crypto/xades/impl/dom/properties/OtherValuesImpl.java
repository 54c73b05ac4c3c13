package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The OtherValues element defined in <a
 * href="http://uri.etsi.org/01903/v1.3.2#">XAdES ETSI TS 101 903 V1.3.2</a>,
 * section 7.2.12.2
 * 
 * <pre>
 * &lt;!-- Other values --&gt;
 * &lt;xsd:complexType name="OtherValuesType"&gt;
 *   &lt;xsd:sequence&gt;
 *     &lt;xsd:element name="OtherValue" type="OtherValueType" minOccurs="1" maxOccurs="unbounded"/&gt;
 *  &lt;/xsd:sequence&gt;
 * &lt;/xsd:complexType&gt;
 * </pre>
 */
public class OtherValuesImpl extends XadesDOMStructure {

  /**
   * Any child element of 'OtherValues'
   */
  protected List otherValues_ = new ArrayList();

  /**
   * Constructs a <code>OtherValues</code> by unmarshalling a <code>Node</code>.
   *  
   * @param context unmarshalling context
   * @param node node of a <code>OtherValues</code> element
   * @throws MarshalException if the unmarshalled content reveals any
   *           inconsistency
   * @throws NullPointerException if <code>context</code> is <code>null</code>.
   */
  public OtherValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // Goes through the unmarshalStructures override below, so only elements named OtherValue
    // become children.
    unmarshal(context);
  }

  /**
   * Constructs <code>OtherValues</code> instance.
   * 
   * @param otherValues the elements contained by any <code>OtherValues</code>
   *          element; if <code>null</code>, an empty list is used.
   */
  public OtherValuesImpl(List otherValues) {
    // With null, the field keeps its own empty ArrayList. Any other list is kept by reference, and
    // an empty one is accepted.
    if (otherValues != null) {
      otherValues_ = otherValues;
    }
  }

  /**
   * Returns any child elements.
   * 
   * @return an unmodifiable List of {@link OtherValueImpl}s
   */
  public List getOtherValues() {
    // A read-only view of the live list, so later additions still show.
    return Collections.unmodifiableList(otherValues_);
  }

  /**
   * @return "OtherValues"
   * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
   */
  public String getLocalName() {
    return "OtherValues";
  }

  /**
   * Since the corresponding DOMStructures are not accessible from the public
   * interface {@link XMLStructure}, this method must handle DOMStructures as
   * well as javax.xml.crypto.dom.DOMStructures.
   */
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
      throws MarshalException {
    // The base marshal creates this element; the values are then appended to it in list order.
    Node node = super.marshal(context, parent, nextSibling);
    Iterator content = otherValues_.iterator();
    while (content.hasNext()) {
      // Every entry must be an XMLStructure; anything else fails here with ClassCastException.
      XMLStructure xmlStructure = (XMLStructure) content.next();
      if (xmlStructure instanceof DOMStructure) {
        DOMStructure domStructure = (DOMStructure) xmlStructure;
        // This calls the base method, not this class's override. The override would add the entry
        // to otherValues_ again while it is being iterated, which would throw
        // ConcurrentModificationException.
        super.putChildStructure(domStructure);
        domStructure.marshal(context, getNode(), null);
      } else if (xmlStructure instanceof javax.xml.crypto.dom.DOMStructure) {
        Node childNode = ((javax.xml.crypto.dom.DOMStructure) xmlStructure).getNode();
        if (childNode.getOwnerDocument() != node.getOwnerDocument()) {
          // we must import the node because otherwise a WrongDocument Exception will
          // be thrown.
          childNode = node.getOwnerDocument().importNode(childNode, true);
        }
        // A node that already belongs to this document is moved from its current parent, not
        // copied.
        node.appendChild(childNode);
      } else {
        // Ends the whole marshal; values already appended stay in the node.
        throw new MarshalException("XMLObject supports the DOM marshaling mechanism only");
      }
    }
    return node;
  }

  /**
   * Only element children with the local name OtherValue are unmarshalled. Text, comments and
   * elements with other names are skipped without error, and the namespace is not compared.
   */
  protected void unmarshalStructures(NodeList nodes, DOMCryptoContext context)
      throws MarshalException {
    // A null list is treated as having no children.
    if (nodes == null) {
      return;
    }
    for (int i = 0; i < nodes.getLength(); i++) {
      // Declared final so the anonymous DOMStructure below can read it.
      final Node childNode = nodes.item(i);
      if (childNode.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      //unmarshal all known nodes
      if (childNode.getLocalName().equals("OtherValue")) {
        DOMStructure childStructure = getInstance(childNode, context);
        // If getInstance returns null, the element is still kept, wrapped so that it reports its
        // own name and namespace.
        if (childStructure != null) {
          putChildStructure(childStructure);
        } else {
          //unmarshal any else node
          putChildStructure(new DOMStructure(childNode) {
            /**
             * Returns the local name of this XML structure.
             * 
             * @return the local name
             */
            public String getLocalName() {
              return childNode.getLocalName();
            }

            /**
             * Returns the namespace URI.
             * 
             * @return the namespace URI
             */
            public String getNamespace() {
              return childNode.getNamespaceURI();
            }
          });
        }
      }
    }
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(DOMStructure)
   */
  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    // Unlike OtherRefsImpl, every child is added to otherValues_, in document order.
    super.putChildStructure(childStructure);
    otherValues_.add(childStructure);
  }
}
