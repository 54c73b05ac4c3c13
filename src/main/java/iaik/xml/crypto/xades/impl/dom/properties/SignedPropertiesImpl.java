package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.SignedDataObjectProperties;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Concrete implementation of XAdES signer <code>SignedProperties</code> element as specified by the XAdES standard.
 * 
 */
public class SignedPropertiesImpl extends XadesDOMStructure implements SignedProperties {

  /**
   * This structure's {@link SignedSignaturePropertiesImpl}.
   */
  protected SignedSignaturePropertiesImpl signedSignatureProperties_;

  /**
   * This structure's {@link SignedDataObjectPropertiesImpl}.
   */
  protected SignedDataObjectPropertiesImpl signedDataObjectProperties_;

  /**
   * The Id attribute.
   */
  protected String id_;

  /**
   * Creates a <code>SignedPropertiesImpl</code> by unmarshalling the given <code>Node</code>.
   * 
   * @param context
   *          The {@link DOMCryptoContext context} the <code>SignedPropertiesImpl</code> belongs to.
   * @param node
   *          The <code>SignedPropertiesImpl</code> to be parsed (a <code>Node</code> of type ELEMENT).
   * @throws MarshalException
   *           If a problem occurs during unmarshalling.
   * @throws NullPointerException
   *           If <code>context</code> is <code>null</code>.
   */
  public SignedPropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // The node is handed to the base class before the context check, so a null context is caught
    // only after that call.
    super(node);

    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    // Unmarshalling sets the two child fields through putChildStructure, so either can stay null
    // if the node lacks that child.
    unmarshal(context);
  }

  /**
   * Creates a <code>SignedPropertiesImpl</code> from the given properties.
   * 
   * @param signedSignatureProperties
   *          The SignedSignatureProperties of this SignedProperties.
   * @param signedDataObjectProperties
   *          The SignedDataObjectProperties of this SignedProperties.
   * @param id
   *          The Id attribute of this SignedProperties.
   * @throws NullPointerException
   *           If <code>signedSignatureProperties</code> is <code>null</code>.
   */
  public SignedPropertiesImpl(SignedSignaturePropertiesImpl signedSignatureProperties,
                              SignedDataObjectPropertiesImpl signedDataObjectProperties, String id) {
    // SignedSignatureProperties is required by this constructor; SignedDataObjectProperties and id
    // are optional.
    if (signedSignatureProperties == null) {
      throw new NullPointerException("Argument 'signedSignatureProperties' must not be null");
    }

    signedSignatureProperties_ = signedSignatureProperties;
    // A null signedDataObjectProperties is left out of getChildStructures, and a null id means no
    // Id attribute is marshalled.
    signedDataObjectProperties_ = signedDataObjectProperties;
    id_ = id;
  }

  /**
   * Returns the Id attribute.
   * 
   * @return The Id attribute.
   */
  public String getId() {
    return id_;
  }

  /**
   * Returns the SignedSignatureProperties of this SignedProperties structure.
   * 
   * @return SignedSignatureProperties A SignedSignatureProperties object.
   */
  public SignedSignatureProperties getSignedSignatureProperties() {
    return this.signedSignatureProperties_;
  }

  /**
   * Returns the SignedDataObjectProperties of this SignedProperties structure.
   * 
   * @return SignedDataObjectProperties A SignedDataObjectProperties object.
   */
  public SignedDataObjectProperties getSignedDataObjectProperties() {
    return this.signedDataObjectProperties_;
  }

  /**
   * @see javax.xml.crypto.XMLStructure#getLocalName()
   */
  @Override
  public String getLocalName() {
    return "SignedProperties";
  }

  /**
   * Marshals the <code>Id</code> attribute without namespace if an Id is set; returns <code>null</code> otherwise.
   */
  @Override
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element parent) {
    // The base result is discarded. With an Id, a new namespace-less Id attribute is created from
    // the parent's owner document; otherwise null is returned.
    Attr attr = super.marshalIDAttribute(context, parent);

    if (id_ != null) {
      Document doc = DOMUtils.getOwnerDocument(parent);
      attr = doc.createAttributeNS("", "Id");
      attr.setValue(id_);

      return attr;
    }

    return null;
  }

  /**
   * The method to be called in {@link #unmarshal} for this structure.
   * 
   * @param attributes
   *          The {@link org.w3c.dom.NamedNodeMap attributes} to be unmarshalled.
   * @param context
   *          The {@link DOMCryptoContext context} in which this context is being unmarshalled.
   * @throws MarshalException
   *           If the unmarshalling fails.
   */
  @Override
  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    // The Id is taken before the base class processes the rest of the attributes.
    id_ = unmarshalIDAttribute(attributes, context, "Id");

    super.unmarshalAttributes(attributes, context);
  }

  /**
   * Return the list of child structures.
   * 
   * @return The list of child structures. Implements {@link DOMStructure}.
   */
  @Override
  protected List getChildStructures() {
    List structures = super.getChildStructures();

    // Added without a null check. The list constructor guarantees a value, but after unmarshalling
    // the field is set only if a SignedSignatureProperties child was put.
    structures.add(signedSignatureProperties_);

    // SignedDataObjectProperties is optional and follows SignedSignatureProperties in the list.
    if (signedDataObjectProperties_ != null) {
      structures.add(signedDataObjectProperties_);
    }

    return structures;
  }

  /**
   * Adds a &lt;XAdES:ChildStructure> to this structure. Implements {@link DOMStructure}.
   * 
   * @param childStructure
   *          the &lt;XAdES:ChildStructure> to be added
   * @throws MarshalException
   *           if the addition fails
   */
  @Override
  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);

    // No count check here: a second child of either type replaces the first.
    if (childStructure instanceof SignedSignaturePropertiesImpl) {
      // set this structure's SignedSignatureProperties
      signedSignatureProperties_ = (SignedSignaturePropertiesImpl) childStructure;
    }
    else if (childStructure instanceof SignedDataObjectPropertiesImpl) {
      // set this structure's SignedDataObjectProperties
      signedDataObjectProperties_ = (SignedDataObjectPropertiesImpl) childStructure;
    }
  }
}
