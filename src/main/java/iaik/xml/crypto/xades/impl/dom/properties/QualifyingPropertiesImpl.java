package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The QualifyingProperties element defined in <a
 * href="http://uri.etsi.org/01903/v1.3.2#">XAdES ETSI TS 101 903 V1.3.2</a>,
 * section 6.2, 6.3
 * 
 * <pre>
 * &lt;!-- XAdES qualifying properties. --&gt;
 * &lt;xsd:element name="QualifyingProperties"&gt;
 *   &lt;xsd:complexType&gt;
 *     &lt;xsd:sequence&gt;
 *       &lt;xsd:element ref="SignedProperties"/&gt;
 *       &lt;xsd:element ref="UnsignedProperties" minOccurs="0"/&gt;
 *     &lt;/xsd:sequence&gt;
 *     &lt;xsd:attribute name="Id" type="xsd:ID" use="optional"/&gt;
 *     &lt;xsd:attribute name="Target" type="xsd:anyURI" use="required"/&gt;
 *   &lt;/xsd:complexType&gt;
 * &lt;/xsd:element&gt;
 * </pre>
 */
public class QualifyingPropertiesImpl extends XadesDOMStructure
    implements
      QualifyingProperties {

  /**
   * Maps to the 'SignedProperties' element
   */
  private SignedPropertiesImpl signedProperties_;

  /**
   * Maps to the 'UnsignedProperties' element
   */
  private UnsignedPropertiesImpl unsignedProperties_;

  /**
   * The 'Id' of this element if present
   */
  private String id_;

  /**
   * The signature these properties belong to
   */
  private XMLSignatureImpl targetSignature_;

  /**
   * The target of this element
   */
  private URI target_;

  /**
   * Constructs an <code>QualifyingProperties</code> by unmarshalling a
   * <code>Node</code>.
   * 
   * @param context unmarshalling context
   * @param node node of the <code>QualifyingProperties</code> element
   * @throws MarshalException if <code>context</code> reveals any inconsistency
   * @throws NullPointerException if <code>context</code> is <code>null</code>.
   */
  public QualifyingPropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // The node is stored before the null check, so a null context fails only after the base
    // constructor has run.
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // Attribute reading goes through unmarshalAttributes below. A missing or invalid Target throws
    // MarshalException there.
    unmarshal(context);
  }

  /**
   * Constructs <code>QualifyingPropertiesImpl</code> instance.
   * 
   * @param signedProperties the signed properties
   * @param unsignedProperties maybe <code>null</code>
   * @param target of type <code>xsd:anyURI</code> must not be <code>null</code>
   * @param id of type <code>xsd:ID</code> may be <code>null</code>
   * @throws IllegalArgumentException if <code>target</code> is not a
   *           same-document URI
   * @throws NullPointerException if <code>target</code> is <code>null</code>.
   */
  public QualifyingPropertiesImpl(SignedPropertiesImpl signedProperties,
      UnsignedPropertiesImpl unsignedProperties, String target, String id) {
    // Neither properties argument is checked. A null one is simply left out by getChildStructures.
    signedProperties_ = signedProperties;
    unsignedProperties_ = unsignedProperties;
    // Checked here so that a null target gives NullPointerException rather than the
    // IllegalArgumentException from setTarget.
    if (target == null) {
      throw new NullPointerException("Argument 'target' must not be null");
    }
    setTarget(target);
    id_ = id;
  }

  /**
   * The target must parse as a URI and be a same-document reference, such as "#sig-1". Both
   * failures give IllegalArgumentException, and the URIException cause is not kept.
   */
  private void setTarget(String target) {
    try {
      // Assigned before the reference test, so a rejected value is briefly held in target_ before
      // the exception propagates.
      target_ = new URI(target);
      // test if it is a same-document URI (e.g. "#id")
      if (!target_.isReference()) {
        throw new IllegalArgumentException(target + " has to be a same-document URI. "
            + "cf. ETSI TS 101 903 V1.3.2 section 6.2");
      }
    } catch (URIException e) {
      throw new IllegalArgumentException(target + " is not a valid Target URI");
    }
  }

  /**
   * Returns the signedProperties.
   * 
   * @return SignedProperties
   */
  public SignedProperties getSignedProperties() {
    return signedProperties_;
  }

  /**
   * Returns the unsignedProperties.
   * 
   * @return UnsignedProperties
   */
  public UnsignedProperties getUnsignedProperties() {
    return unsignedProperties_;
  }

  /**
   * Returns the target.
   * 
   * @return String
   */
  public String getTarget() {
    // Never null after construction, because setTarget throws instead of leaving target_ unset.
    return target_.toString();
  }

  /**
   * Returns the id.
   * 
   * @return String
   */
  public String getId() {
    return id_;
  }

  /**
   * Returns the target signature, or the parent signature of this element if
   * none is set.
   * 
   * @return XMLSignatureImpl
   * @throws XMLSignatureException if no corresponding signature could be found.
   */
  protected XMLSignatureImpl getTargetSignature() throws XMLSignatureException {
    // Falls back to the signature that encloses this element when no target signature has been
    // set.
    return (targetSignature_ == null) ? getParentSignatureOf(this) : targetSignature_;
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
   */
  public String getLocalName() {
    return "QualifyingProperties";
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#marshal(DOMCryptoContext, Node,
   *      Node)
   */
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    // Adds nothing to the base marshal; attributes and children come from the overridden hooks.
    return super.marshal(context, parent, nextSibling);
  }

  /**
   * @throws MarshalException
   * @see iaik.xml.crypto.dom.DOMStructure#marshalAttributes(DOMCryptoContext,Element)
   */
  protected void marshalAttributes(DOMCryptoContext context, Element parent)
      throws MarshalException {
    super.marshalAttributes(context, parent);
    Document doc = DOMUtils.getOwnerDocument(parent);
    // The empty namespace makes Target an unqualified attribute, as in the schema.
    // unmarshalAttributes looks it up with a null namespace to match.
    Attr targetAttr = doc.createAttributeNS("", "Target");
    targetAttr.setValue(target_.toString());
    parent.setAttributeNodeNS(targetAttr);
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#marshalIDAttribute(DOMCryptoContext, Element)
   */
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element parent) {
    // The base result is never returned. Without id_, null is returned; with id_, a new
    // unqualified "Id" attribute is returned.
    Attr idAttribute = super.marshalIDAttribute(context, parent);
    if (id_ != null) {
      idAttribute = DOMUtils.getOwnerDocument(parent).createAttributeNS("", "Id");
      idAttribute.setValue(id_);
      return idAttribute;
    }
    return null;
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#unmarshalAttributes(NamedNodeMap, DOMCryptoContext)
   */
  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context)
      throws MarshalException {
    // Id is read before Target. A missing or invalid Target attribute is reported as a
    // MarshalException.
    id_ = unmarshalIDAttribute(attributes, context, "Id");
    Attr targetAttr = (Attr) attributes.getNamedItemNS(null, "Target");
    try {
      setTarget((targetAttr != null) ? targetAttr.getValue() : null);
    } catch (IllegalArgumentException e) {
      throw new MarshalException(e.getMessage(), e);
    }
    super.unmarshalAttributes(attributes, context);
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
   */
  protected List getChildStructures() {
    // SignedProperties is added before UnsignedProperties, matching the schema sequence.
    List childStructures = super.getChildStructures();
    if (signedProperties_ != null) {
      childStructures.add(signedProperties_);
    }
    if (unsignedProperties_ != null) {
      childStructures.add(unsignedProperties_);
    }
    return childStructures;
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(DOMStructure)
   */
  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    // A later child of the same type replaces the earlier one; only the last SignedProperties or
    // UnsignedProperties is kept.
    super.putChildStructure(childStructure);
    if (childStructure instanceof SignedPropertiesImpl) {
      signedProperties_ = (SignedPropertiesImpl) childStructure;
    } else if (childStructure instanceof UnsignedPropertiesImpl) {
      unsignedProperties_ = (UnsignedPropertiesImpl) childStructure;
    }
  }

  /**
   * Adds UnsignedProperties at most once, and writes it into the DOM as well if this element has
   * already been marshalled.
   */
  public void appendUnsignedProperties(UnsignedPropertiesImpl unsignedProperties,
      DOMCryptoContext context) throws XMLSignatureException, MarshalException {
    if (unsignedProperties_ != null) {
      throw new XMLSignatureException("UnsignedProperties are already present");
    }
    // This sets unsignedProperties_, which the marshal call below depends on.
    putChildStructure(unsignedProperties);
    // marshal to DOM-Node if this object is already marshaled
    if (state_ >= 1) {
      unsignedProperties_.marshal(context, getNode(), null);
    }
  }

}
