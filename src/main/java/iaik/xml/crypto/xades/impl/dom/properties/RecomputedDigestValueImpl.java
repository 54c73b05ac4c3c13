package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.DigestValueImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.RecomputedDigestValue;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The RecomputedDigestValue element in the
 * <code>http://uri.etsi.org/01903/v1.4.1#</code> namespace.
 * 
 * <xsd:element name="RecomputedDigestValue"> <xsd:complexType
 * mixed="true"> <xsd:complexContent> <xsd:restriction
 * base="ds:DigestValueType"> <xsd:attribute name="Order" type="xsd:int"
 * use="required"/> </xsd:restriction> </xsd:complexContent> </xsd:complexType>
 * </xsd:element>
 */

public class RecomputedDigestValueImpl extends DigestValueImpl
    implements
      RecomputedDigestValue {

  /**
   * Stays 0 when unmarshalling finds no Order attribute.
   */
  protected int order_;

  /**
   * Disabled, because an {@link #order_} has to be given
   */
  private RecomputedDigestValueImpl() {
  }

  /**
   * Constructs a stateless <code>RecomputedDigestValue</code> instance.
   * 
   * @param value the digest value
   * @param order the value of the 'Order' attribute
   */
  public RecomputedDigestValueImpl(byte[] value, int order) {
    // The order is stored as given, and any int is accepted, including negative ones.
    super(value);
    order_ = order;
  }

  /**
   * Constructs a <code>RecomputedDigestValueImpl</code> by unmarshalling a
   * <code>Node</code>.
   * 
   * @param context unmarshalling context
   * @param node node of the <code>RecomputedDigestValue</code> element
   * @throws MarshalException if <code>context</code> reveals any inconsistency
   */
  public RecomputedDigestValueImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // order_ is set only through unmarshalAttributes. If the base constructor runs that method,
    // the value survives only because order_ has no field initializer.
    super(context, node);
  }

  /**
   * @see iaik.xml.crypto.dsig.DigestValueImpl#marshalAttributes(DOMCryptoContext, Element)
   */
  protected void marshalAttributes(DOMCryptoContext context, Element parent)
      throws MarshalException {
    super.marshalAttributes(context, parent);
    Document doc = DOMUtils.getOwnerDocument(parent);
    // Written as an unqualified attribute in decimal, for example order 3 gives Order="3".
    Attr orderAttr = doc.createAttributeNS("", "Order");
    orderAttr.setValue(Integer.toString(order_));
    parent.setAttributeNodeNS(orderAttr);
  }

  /**
   * @see iaik.xml.crypto.dsig.DigestValueImpl#unmarshalAttributes(NamedNodeMap, DOMCryptoContext)
   */
  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context)
      throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    // Looked up with a null namespace to match the unqualified attribute written by
    // marshalAttributes.
    Attr orderAttr = (Attr) attributes.getNamedItemNS(null, "Order");
    if (orderAttr != null) {
      String orderString = orderAttr.getValue();
      // Non-integer text such as "1.5", or values outside int range such as "2147483648", is
      // reported as a MarshalException.
      try {
        order_ = Integer.parseInt(orderString);
      } catch (NumberFormatException e) {
        throw new MarshalException("Invalid Order attribute: " + orderString, e);
      }
    }
  }

  /**
   * @return <code>String</code>, "RecomputedDigestValue"
   * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
   */
  public String getLocalName() {
    return "RecomputedDigestValue";
  }

  /**
   * @return the namespace
   * @see iaik.xml.crypto.dom.DOMStructure#getNamespace()
   */
  public String getNamespace() {
    // Uses the v1.4.1 namespace, unlike the v1.3.2 elements in this package.
    return "http://uri.etsi.org/01903/v1.4.1#";
  }

  /**
   * Returns the order.
   * 
   * @return int
   */
  public int getOrder() {
    return order_;
  }

}
