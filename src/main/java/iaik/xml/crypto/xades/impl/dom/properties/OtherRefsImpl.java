package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The OtherRefs element defined in <a href="http://uri.etsi.org/01903/v1.3.2#">
 * XAdES ETSI TS 101 903 V1.3.2</a>, section 7.2.11.2
 * 
 * <pre>
 * &lt;!-- Other references --&gt;
 * &lt;xsd:complexType name="OtherRefsType"&gt;
 *   &lt;xsd:sequence&gt;
 *     &lt;xsd:element name="OtherRef" type="AnyType" minOccurs="0" maxOccurs="unbounded"/&gt;
 *   &lt;/xsd:sequence&gt;
 * &lt;/xsd:complexType&gt;
 * </pre>
 */
public class OtherRefsImpl extends XadesDOMStructure {

  /**
   * Any child element of 'OtherRefs'
   */
  protected List otherRefs_ = new ArrayList();

  /**
   * Constructs a <code>OtherRefs</code> by unmarshalling a <code>Node</code>.
   * 
   * @param context unmarshalling context
   * @param node node of the <code>OtherRefs</code> element
   * @throws MarshalException if the unmarshalled content is inconsistent
   * @throws NullPointerException if <code>context</code> is <code>null</code>.
   */
  public OtherRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // This path does not check for emptiness, so an OtherRefs element with no OtherRef children
    // gives an empty list.
    unmarshal(context);
  }

  /**
   * Constructs <code>OtherRefs</code> instance.
   * 
   * @param otherRefs the elements contained by any <code>OtherRefs</code>
   *          element. must not be <code>null</code> or empty.
   * @throws IllegalArgumentException if <code>otherRefs</code> is empty.
   * @throws NullPointerException if <code>otherRefs</code> is
   *           <code>null</code>.
   */
  public OtherRefsImpl(List otherRefs) {
    // Only this constructor demands a non-empty list; null is rejected before the empty check.
    if (otherRefs == null) {
      throw new NullPointerException("Argument 'otherRefs' must not be null");
    }
    if (otherRefs.isEmpty()) {
      throw new IllegalArgumentException("Argument 'otherRefs' must not be empty");
    }
    // The caller's list is kept by reference, not copied, so later changes to it show in
    // getOtherRefs and in the marshalled output.
    otherRefs_ = otherRefs;
  }

  /**
   * Returns any child elements.
   * 
   * @return an unmodifiable List of {@link OtherRefImpl}s
   */
  public List getOtherRefs() {
    // A read-only view of the live list: callers cannot change it, but they see later additions.
    return Collections.unmodifiableList(otherRefs_);
  }

  /**
   * @return "OtherRefs"
   * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
   */
  public String getLocalName() {
    return "OtherRefs";
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
   */
  protected List getChildStructures() {
    // OtherRef children come after whatever the base class returns, in list order.
    List childStructures = super.getChildStructures();
    childStructures.addAll(otherRefs_);
    return childStructures;
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(DOMStructure)
   */
  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    // The base class is told about every child, but only AnyType instances are kept in otherRefs_.
    // These include OtherRefImpl and the other AnyType subclasses; any other child type is left
    // out.
    super.putChildStructure(childStructure);
    // add any OtherRefType in order of its occurrence
    if (childStructure instanceof AnyType) {
      otherRefs_.add(childStructure);
    }
  }

  /**
   * The ETSI-<code>UnsignedSignatureProperty</code> 'OtherRefs' does not have
   * any attributes.
   */

}
