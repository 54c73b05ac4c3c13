package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.OtherValue;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The OtherValue element defined in <a href="http://uri.etsi.org/01903/v1.3.2#">
 * XAdES ETSI TS 101 903 V1.3.2</a>, section 7.2.12.3
 * 
 * <pre>
 * <code>
 * &lt;!-- Other values --&gt;
 * &lt;xsd:complexType name="OtherValueType"&gt;
 *   &lt;xsd:choice minOccurs="1" maxOccurs="unbounded"&gt;
 *     &lt;xsd:any namespace="##other" processContents="lax"/&gt;
 *   &lt;/xsd:choice&gt;
 * &lt;/xsd:complexType&gt;
 * 
 * &lt;xsd:element name="OtherValue" type="OtherValueType"/&gt;
 * </code>
 * </pre>
 */
public class OtherValueImpl extends AnyType implements OtherValue {

  /**
   * Constructs an <code>OtherValueImpl</code> by unmarshalling a
   * <code>Node</code>.
   *  
   * @param context unmarshalling context
   * @param node node of a <code>OtherValue</code> element
   * @throws MarshalException if the unmarshalled content reveals any
   *           inconsistency
   */
  public OtherValueImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // The node must be stored before unmarshal reads it; context is passed on without a null
    // check.
    super(node);
    unmarshal(context);
  }

  /**
   * Constructs <code>OtherValueImpl</code> instance.
   * 
   * @param content List of {@link javax.xml.crypto.dom.DOMStructure}s
   */
  public OtherValueImpl(List content) {
    // The content list goes to AnyType unchanged; no check for null or empty is made here.
    super(content);
  }

  /**
   * @return <code>"OtherValue"</code>
   * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
   */
  public String getLocalName() {
    // This element name is the only thing that sets this class apart from the other AnyType
    // subclasses.
    return "OtherValue";
  }
}
