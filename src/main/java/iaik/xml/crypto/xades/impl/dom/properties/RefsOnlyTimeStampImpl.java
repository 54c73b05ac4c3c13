package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.RefsOnlyTimeStamp;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Represents the RefsOnlyTimeStamp element as defined in XAdES.
 * 
 * Similar to XAdES-T but the normative specification is:
 * "XAdES-T + Certificate and revocation references (i.e. CompleteCertificateRefs, 
 * RevocationRefs, AttributeCertificateRefs and RevocationRefs) (but no values)."
 *  
 * <pre>
 * &lt;!-- The RefsOnlyTimeStamp element --&gt;
 *  &lt;xsd:element name="RefsOnlyTimeStamp" type="TimeStampType" /&gt;
 * 
 *    &lt;xsd:complexType name="TimeStampType" mixed="true"&gt;
 *    &lt;xsd:choice maxOccurs="unbounded"&gt;
 *      &lt;xsd:element name="Include" maxOccurs="unbounded"&gt;
 *        &lt;xsd:complexType&gt;
 *          &lt;xsd:attribute name="URI" type="xsd:anyURI" use="required"/&gt;
 *          &lt;xsd:attribute name="referencedData" type="xsd:boolean" use="optional"/&gt;
 *        &lt;/xsd:complexType&gt;
 *      &lt;/xsd:element&gt;
 *      &lt;xsd:element name="v1:ReferenceInfo" minOccurs="0" maxOccurs="unbounded"/&gt;
 *      &lt;xsd:any namespace="##other" minOccurs="0" maxOccurs="unbounded"/&gt;
 *    &lt;/xsd:choice&gt;
 *    &lt;xsd:attribute name="Id" type="xsd:ID" use="optional"/&gt;
 *  &lt;/xsd:complexType&gt;
 * </pre>
 */
public class RefsOnlyTimeStampImpl extends XAdESTimeStampImpl
    implements
      RefsOnlyTimeStamp {

  /**
   * Constructs a <code>RefsOnlyTimeStampImpl</code> by unmarshalling a
   * <code>Node</code>.
   * 
   * @param context unmarshalling context
   * @param node node of the <code>RefsOnlyTimeStamp</code> element
   * @throws MarshalException if <code>context</code> reveals any inconsistency
   * @throws NullPointerException if <code>context</code> is <code>null</code>.
   */
  public RefsOnlyTimeStampImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // The node is stored before the null check, so a null context fails only after the base
    // constructor has run.
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // Attributes and children are read from the node stored by super(node), so this must come
    // after that call.
    unmarshal(context);
  }

  /**
   * Constructs a <code>RefsOnlyTimeStampImpl</code> instance.
   * 
   * @param includes the list of includes elements
   * @param cm the canonicalization method
   * @param id of type <code>ID</code> may be <code>null</code>
   * @param tokenId the id of the time stamp token
   */
  public RefsOnlyTimeStampImpl(List includes, CanonicalizationMethodImpl cm, String id, String tokenId) {
    // All arguments go to XAdESTimeStampImpl unchecked.
    super(includes, cm, id, tokenId);
  }

  /**
   * Only the element name is overridden; the namespace comes from XAdESTimeStampImpl.
   */
  public String getLocalName() {
    return "RefsOnlyTimeStamp";
  }

  /**
   * See {@link RefsOnlyTimeStamp#coverCompleteCertificateRefs()}.
   * @return <code>boolean</code> <em>always</em> returns <code>true</code>.
   */
  boolean coverCompleteCertificateRefs() {
    // This version covers all four v1 reference properties: certificate, revocation, attribute
    // certificate and attribute revocation refs. RefsOnlyTimeStampV2Impl swaps the two certificate
    // ones for their V2 forms.
    return true;
  }

  /**
   * See {@link RefsOnlyTimeStamp#coverCompleteRevocationRefs()}.
   * @return <code>boolean</code> <em>always</em> returns <code>true</code>.
   */
  boolean coverCompleteRevocationRefs() {
    // Complete revocation refs are covered in both this version and the V2 time stamp.
    return true;
  }

  /**
   * See {@link RefsOnlyTimeStamp#coverAttributeCertificateRefs()}.
   * @return <code>boolean</code> <em>always</em> returns <code>true</code>.
   */
  boolean coverAttributeCertificateRefs() {
    // The v1 attribute certificate refs are covered here; the V2 time stamp covers the V2 form
    // instead.
    return true;
  }

  /**
   * See {@link RefsOnlyTimeStamp#coverAttributeRevocationRefs()}.
   * @return <code>boolean</code> <em>always</em> returns <code>true</code>.
   */
  boolean coverAttributeRevocationRefs() {
    // Attribute revocation refs are covered in both this version and the V2 time stamp.
    return true;
  }

}
