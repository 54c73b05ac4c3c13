package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.OtherRef;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The OtherRef element defined in <a href="http://uri.etsi.org/01903/v1.3.2#">
 * XAdES ETSI TS 101 903 V1.3.2</a>, section 7.4.4.3.1
 * 
 * <pre>
 * <code>
 * &lt;!-- Other types for referencing --&gt;
 * &lt;xsd:complexType name="OtherRefType"&gt;
 *   &lt;xsd:choice maxOccurs="unbounded"&gt;
 *     &lt;xsd:any namespace="##other" processContents="lax"/&gt;
 *  &lt;/xsd:choice&gt;
 * &lt;/xsd:complexType&gt;
 * 
 * &lt;xsd:element name="OtherRef" type="OtherRefType"/&gt;
 * </code>
 * </pre>
 */
public class OtherRefImpl extends AnyType implements OtherRef {

  /**
   * Constructs a <code>OtherRefImpl</code> by unmarshalling a <code>Node</code>.
   * 
   * @param context unmarshalling context
   * @param node node of a <code>OtherRef</code> element
   * @throws MarshalException if the unmarshalled content reveals any
   *           inconsistency
   * @throws NullPointerException if <code>context</code> is <code>null</code>.
   */
  public OtherRefImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // The node is stored before the null check, so a null context fails only after the base
    // constructor has run.
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // Reads attributes and children from the node stored by super(node), so it must stay after
    // that call.
    unmarshal(context);
  }

  /**
   * Constructs <code>OtherRefImpl</code> instance.
   * 
   * @param content List of {@link javax.xml.crypto.dom.DOMStructure}s
   */
  public OtherRefImpl(List content) {
    // The content list goes to AnyType unchanged; no check for null or empty is made here.
    super(content);
  }

  /**
   * @return <code>String</code>, "OtherRef"
   * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
   */
  public String getLocalName() {
    // This element name is the only thing that sets this class apart from the other AnyType
    // subclasses.
    return "OtherRef";
  }

}
