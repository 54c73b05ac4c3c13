package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.OtherCertificate;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The OtherCertificate element defined in <a href="http://uri.etsi.org/01903/v1.3.2#">
 * XAdES ETSI TS 101 903 V1.3.2</a>, section 7.2.2
 * 
 * <pre>
 * <code>
 * &lt;!-- Other certificates --&gt;
 * &lt;xsd:complexType name="OtherCertificateType"&gt;
 *   &lt;xsd:choice maxOccurs="unbounded"&gt;
 *     &lt;xsd:any namespace="##other" processContents="lax"/&gt;
 *   &lt;/xsd:choice&gt;
 * &lt;/xsd:complexType&gt;
 * 
 * &lt;xsd:element name="OtherCertificate" type="OtherCertificateType"/&gt;
 * </code>
 * </pre>
 */
public class OtherCertificateImpl extends AnyType implements OtherCertificate {

  /**
   * Constructs a <code>OtherCertificateImpl</code> by unmarshalling a
   * <code>Node</code>. The content is unmarshalled to an AnyType
   * element.
   * 
   * @param context unmarshalling context
   * @param node node of a <code>OtherCertificate</code> element
   * @throws MarshalException if the unmarshalled content is inconsistent
   */
  public OtherCertificateImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // The node must be stored before unmarshal reads it, so this order is fixed. Unlike
    // OtherRefImpl, context is passed on without a null check.
    super(node);
    unmarshal(context);
  }

  /**
   * Constructs <code>OtherCertificateImpl</code> instance.
   * 
   * @param content List of {@link javax.xml.crypto.XMLStructure}s
   */
  public OtherCertificateImpl(List content) {
    // The content list goes to AnyType unchanged; no check for null or empty is made here.
    super(content);
  }

  /**
   * @return java.lang.String
   * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
   */
  public String getLocalName() {
    // This element name is the only thing that sets this class apart from the other AnyType
    // subclasses.
    return "OtherCertificate";
  }

}
