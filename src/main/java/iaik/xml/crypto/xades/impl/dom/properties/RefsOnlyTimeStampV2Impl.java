package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.RefsOnlyTimeStampV2;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Represents the RefsOnlyTimeStampV2 element as defined in XAdES version 1.4.1.
 * 
 * Similar to XAdES-T but the normative specification is:
 * "XAdES-T + Certificate and revocation references (i.e. CompleteCertificateRefs, 
 * RevocationRefs, AttributeCertificateRefs and RevocationRefs) (but no values)."
 *  
 * <pre>
 * &lt;xsd:element name="RefsOnlyTimeStampV2" type="TimeStampType"/&gt;
 * </pre>
 */
public class RefsOnlyTimeStampV2Impl extends XAdESTimeStampImpl
    implements
      RefsOnlyTimeStampV2 {

  /**
   * Constructs a <code>RefsOnlyTimeStampV2Impl</code> by unmarshalling a
   * <code>Node</code>.
   * 
   * @param context unmarshalling context
   * @param node node of the <code>RefsOnlyTimeStampV2</code> element
   * @throws MarshalException if <code>context</code> reveals any inconsistency
   * @throws NullPointerException if <code>context</code> is <code>null</code>.
   */
  public RefsOnlyTimeStampV2Impl(DOMCryptoContext context, Node node) throws MarshalException {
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
   * Constructs a <code>RefsOnlyTimeStampV2Impl</code> instance.
   * 
   * @param includes the list of includes elements
   * @param cm the canonicalization method
   * @param id of type <code>ID</code> may be <code>null</code>
   * @param tokenId the id of the time stamp token
   */
  public RefsOnlyTimeStampV2Impl(List includes, CanonicalizationMethodImpl cm, String id, String tokenId) {
    // All arguments go to XAdESTimeStampImpl unchecked.
    super(includes, cm, id, tokenId);
  }

  /**
   * @return "RefsOnlyTimeStampV2"
   * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
   */
  public String getLocalName() {
    // The local name differs from RefsOnlyTimeStamp, and with it the namespace below, so the two
    // versions can be told apart.
    return "RefsOnlyTimeStampV2";
  }

  /**
   * @return the namespace
   * @see iaik.xml.crypto.dom.DOMStructure#getNamespace()
   */
  public String getNamespace() {
    // Overrides the inherited namespace with v1.4.1, where the V2 element is defined.
    return "http://uri.etsi.org/01903/v1.4.1#";
  }
  
  /**
   * See {@link RefsOnlyTimeStampV2#coverCompleteCertificateRefs()}.
   * @return <code>boolean</code> <em>always</em> returns <code>false</code>.
   */
  boolean coverCompleteCertificateRefs() {
    // False here, unlike RefsOnlyTimeStampImpl; the certificate refs are covered through their V2
    // form below.
    return false;
  }

  /**
   * See {@link RefsOnlyTimeStampV2#coverCompleteCertificateRefsV2()}.
   * @return <code>boolean</code> <em>always</em> returns <code>true</code>.
   */
  boolean coverCompleteCertificateRefsV2() {
    // Takes the place of the v1 complete certificate refs covered by RefsOnlyTimeStampImpl.
    return true;
  }

  /**
   * See {@link RefsOnlyTimeStampV2#coverCompleteRevocationRefs()}.
   * @return <code>boolean</code> <em>always</em> returns <code>true</code>.
   */
  boolean coverCompleteRevocationRefs() {
    // Revocation refs have no V2 variant here, so they stay covered as in version 1.
    return true;
  }

  /**
   * See {@link RefsOnlyTimeStampV2#coverAttributeCertificateRefs()}.
   * @return <code>boolean</code> <em>always</em> returns <code>false</code>.
   */
  boolean coverAttributeCertificateRefs() {
    // False here, unlike RefsOnlyTimeStampImpl; the attribute certificate refs are covered through
    // their V2 form below.
    return false;
  }
  
  /**
   * See {@link RefsOnlyTimeStampV2#coverAttributeCertificateRefsV2()}.
   * @return <code>boolean</code> <em>always</em> returns <code>true</code>.
   */
  boolean coverAttributeCertificateRefsV2() {
    // Takes the place of the v1 attribute certificate refs covered by RefsOnlyTimeStampImpl.
    return true;
  }

  /**
   * See {@link RefsOnlyTimeStampV2#coverAttributeRevocationRefs()}.
   * @return <code>boolean</code> <em>always</em> returns <code>true</code>.
   */
  boolean coverAttributeRevocationRefs() {
    // Attribute revocation refs have no V2 variant here, so they stay covered as in version 1.
    return true;
  }

}
