package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.DigestAlgAndValueType;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.xades.DigestAlgAndValue;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Impementation of XAdES <code>DigestAlgAndValue</code> property.
 * <p>
 * This property is very similar to XML Signature {@link #DigestMethod} property.
 * The only difference is the namespace, the {@link #DigestMethod} is used from
 * XMLDSIG namespace and the {@link #DigestAlgAndValue} is used from spcific
 * XADES namespace.
 * <p>
 * This implemention extends from DigestAlgAndValueType.
 */
public class DigestAlgAndValueImpl extends DigestAlgAndValueType implements
    DigestAlgAndValue {

  /**
   * Constructor.
   * 
   * @param node
   *          the context element.
   * 
   * @throws MarshalException
   *           if an error occurs when reading the node.
   */
  protected DigestAlgAndValueImpl(Node node) throws MarshalException {
    // Binds the node only and does not unmarshal, unlike the public constructor that takes a
    // context.
    super(node);
  }

  /**
   * Constructor for unmarshalling.
   * 
   * @param context
   *          the cryptographic context.
   * @param node
   *          the context element.
   * 
   * @throws MarshalException
   *           if an error occurs when reading the node.
   */
  public DigestAlgAndValueImpl(DOMCryptoContext context, Node node)
      throws MarshalException {

    super(node);

    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    unmarshal(context);

    // Both the digest method and the digest value are required; if either is missing,
    // unmarshalling fails.
    if (this.digestMethod_ == null || this.digestValue_ == null) {
      throw new MarshalException("The content of element '" + node
          + "' is not complete.");
    }
  }

  /**
   * Constructor. Creates an
   * <code>DigestAlgAndValueImpl</code> from the specified parameters.
   * The digest will be calculated later automatically during marshalling.
   * 
   * @param method
   *          the digest method.
   */
  public DigestAlgAndValueImpl(DigestMethodImpl method) {
    // No value is given here; the digest is filled in during marshalling.
    super(method);
  }

  /**
   * Constructor. Creates an
   * <code>DigestAlgAndValueImpl</code> from the specified parameters.
   * 
   * @param method
   *          the digest method.
   * @param value
   *          the digest value.
   */
  public DigestAlgAndValueImpl(DigestMethodImpl method, byte[] value) {
    super(method, value);
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
   */
  public String getLocalName() {
    return "DigestAlgAndValue";
  }

  /**
   * Returns the XAdES namespace.
   */
  public String getNamespace() {
    // Writes the element in the XAdES namespace instead of the XML Signature one. This is the only
    // behavioural difference from the base type.
    return "http://uri.etsi.org/01903/v1.3.2#";
  }
}
