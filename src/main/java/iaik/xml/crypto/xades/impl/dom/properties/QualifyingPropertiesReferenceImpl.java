package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.ReferenceType;
import iaik.xml.crypto.xades.QualifyingPropertiesReference;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * The QualifyingPropertiesReference element.
 * 
 * <pre>
 *  &lt;xsd:element name="QualifyingPropertiesReference" type="ReferenceType" minOccurs="0" /&gt;
 * </pre>
 */

public class QualifyingPropertiesReferenceImpl extends ReferenceType
    implements
      QualifyingPropertiesReference {

  /**
   * The feature identifier of the QualifyingPropertiesReference.
   */
  public static final String FEATURE = "http://uri.etsi.org/01903/v1.3.2##QualifyingPropertiesReference";

  /**
   * The QualifyingPropertiesReference feature is not supported.
   * 
   * @see iaik.xml.crypto.dsig.ReferenceType#isFeatureSupported(java.lang.String)
   */
  public boolean isFeatureSupported(String feature) {
    // A null feature throws NullPointerException here. Returning false for FEATURE makes both
    // constructors end in RuntimeException unless a subclass overrides this method.
    if (feature.equals(FEATURE)) {
      return false;
    }
    return super.isFeatureSupported(feature);
  }

  /**
   * Constructs a <code>QualifyingPropertiesReference</code> by unmarshalling a
   * <code>Node</code>.
   * 
   * @param context unmarshalling context
   * @param node node of the <code>QualifyingPropertiesReference</code> element
   * @throws MarshalException if the unmarshalled content is inconsistent
   * @throws NullPointerException if <code>context</code> is <code>null</code>.
   * @throws RuntimeException if the feature is not supported
   */
  public QualifyingPropertiesReferenceImpl(DOMCryptoContext context, Node node)
      throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // The full unmarshal runs before the feature check, so malformed content shows as
    // MarshalException first.
    unmarshal(context);
    if (!isFeatureSupported(FEATURE)) {
      throw new RuntimeException("Not Supported");
    }
  }

  /**
   * Constructs an <code>QualifyingPropertiesReference</code> instance.
   * 
   * @param uri the reference URI
   * @param transforms the list of transforms
   * @param id of type <code>xsd:ID</code>
   * @throws RuntimeException if the feature is not supported
   */
  public QualifyingPropertiesReferenceImpl(String uri, List transforms, String id) {
    // Passes null as the third argument to ReferenceType, then applies the same feature check as
    // the unmarshalling constructor.
    super(uri, transforms, null, id);
    if (!isFeatureSupported(FEATURE)) {
      throw new RuntimeException("Not Supported");
    }
  }

  /**
   * @return "QualifyingPropertiesReference"
   * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
   */
  public String getLocalName() {
    return "QualifyingPropertiesReference";
  }

  /**
   * @return the namespace
   * @see iaik.xml.crypto.dom.DOMStructure#getNamespace()
   */
  public String getNamespace() {
    // This element uses the v1.3.2 namespace, not the v1.4.1 one used by RecomputedDigestValue.
    return "http://uri.etsi.org/01903/v1.3.2#";
  }

  /**
   * 'QualifyingPropertiesReference' does not define 'Transforms'.
   * @see ReferenceType#getTransforms()
   */
  public List getTransforms() {
    // The constructor accepts a transforms list, but any code reading transforms through this type
    // gets a RuntimeException.
    throw new RuntimeException("QualifyingPropertiesReference Transforms are not defined in "
        + getNamespace());
  }

}
