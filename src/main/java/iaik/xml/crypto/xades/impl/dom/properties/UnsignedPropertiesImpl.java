/*
 * Represents an UnsignedProperties element holding an UnsignedSignaturePropertiesImpl child, an
 * UnsignedDataObjectPropertiesImpl child and an optional Id, each field holding at most one of
 * them. An object is built either from a DOM node through unmarshal, with putChildStructure
 * storing each recognised child, or directly from the two children and the Id. getChildStructures
 * hands the children to the superclass, with signature properties first. The two append methods
 * add a child that is missing. When this element already has a DOM node, they also marshal the new
 * child into place straight away.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.UnsignedDataObjectProperties;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Implementation of the UnsignedProperties interface.
 */
public class UnsignedPropertiesImpl extends XadesDOMStructure implements UnsignedProperties {
  /**
   * Null when absent. putChildStructure and appendUnsignedSignatureProperties set it, and the
   * append method refuses to replace an existing one.
   */
  protected UnsignedSignaturePropertiesImpl unsignedSignatureProperties_;
  /**
   * Null when absent. It is set by putChildStructure or by appendUnsignedDataObjectProperties.
   */
  protected UnsignedDataObjectPropertiesImpl unsignedDataObjectProperties_;
  protected String id_;

  /**
   * Parses an existing element. A null context fails with NullPointerException before unmarshal
   * runs.
   */
  public UnsignedPropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  /**
   * Either child may be null; getChildStructures and the append methods treat null as absent.
   */
  public UnsignedPropertiesImpl(UnsignedSignaturePropertiesImpl unsignedSignatureProperties,
      UnsignedDataObjectPropertiesImpl unsignedDataObjectProperties, String id) {
    this.unsignedSignatureProperties_ = unsignedSignatureProperties;
    this.unsignedDataObjectProperties_ = unsignedDataObjectProperties;
    this.id_ = id;
  }

  public String getId() {
    return this.id_;
  }

  public UnsignedSignatureProperties getUnsignedSignatureProperties() {
    return this.unsignedSignatureProperties_;
  }

  public UnsignedDataObjectProperties getUnsignedDataObjectProperties() {
    return this.unsignedDataObjectProperties_;
  }

  public String getLocalName() {
    return "UnsignedProperties";
  }

  /**
   * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#marshalIDAttribute(javax.xml.crypto.dom.DOMCryptoContext,
   *      org.w3c.dom.Element)
   */
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element elem) {
    // The superclass attribute is discarded and only this object's Id is written. With no Id the
    // method returns null.
    Attr idAttr = super.marshalIDAttribute(context, elem);
    if (this.id_ != null) {
      idAttr = DOMUtils.getOwnerDocument(elem).createAttributeNS(
          "",
          "Id");
      idAttr.setValue(id_);
      return idAttr;
    } else {
      return null;
    }
  }

  /**
   * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#unmarshalAttributes(org.w3c.dom.NamedNodeMap,
   *      javax.xml.crypto.dom.DOMCryptoContext)
   */
  protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context)
      throws MarshalException {
    // The Id attribute is read before the superclass processes the rest of the attributes.
    id_ = unmarshalIDAttribute(attrs, context, "Id");
    super.unmarshalAttributes(attrs, context);
  }

  protected List getChildStructures() {
    // Signature properties are listed before data object properties, after anything the superclass
    // contributes. Null children are skipped.
    List result = super.getChildStructures();
    // Own child types
    if (this.unsignedSignatureProperties_ != null) {
      result.add(this.unsignedSignatureProperties_);
    }
    if (this.unsignedDataObjectProperties_ != null) {
      result.add(this.unsignedDataObjectProperties_);
    }
    return result;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);
    // A later child of the same type replaces the earlier one. Other structures go only to the
    // superclass.
    if (childStructure instanceof UnsignedSignaturePropertiesImpl) {
      this.unsignedSignatureProperties_ = (UnsignedSignaturePropertiesImpl) childStructure;
    } else if (childStructure instanceof UnsignedDataObjectPropertiesImpl) {
      this.unsignedDataObjectProperties_ = (UnsignedDataObjectPropertiesImpl) childStructure;
    }
  }

  /**
   * Appends the given UnsignedSignatureProperties element to this UnsignedProperties element.
   * Throws an exception if there is already one.
   * 
   * @param unsignedSignatureProperties
   *          the UnsignedSignatureProperties element to append.
   * @param context
   *          is needed for marshalling the property if this UnsignedProperties element is already
   *          marshalled.
   * @throws MarshalException
   * @throws XMLSignatureException
   */
  public void appendUnsignedSignatureProperties(
      UnsignedSignaturePropertiesImpl unsignedSignatureProperties, DOMCryptoContext context)
      throws MarshalException, XMLSignatureException {
    // The check comes first, so a second call throws XMLSignatureException and leaves the existing
    // child untouched.
    if (this.unsignedSignatureProperties_ != null) {
      throw new XMLSignatureException("UnsignedSignatureProperties are already present");
    }
    // The child is recorded before the marshal step below, which reads it back from the field.
    putChildStructure(unsignedSignatureProperties);
    if (this.state_ >= 1) {
      // The current first child is passed as nextSibling so the signature properties are placed
      // ahead of any existing children, keeping the same order as getChildStructures.
      this.unsignedSignatureProperties_.marshal(context, this.getNode(),
          this.getNode().getFirstChild());
    }
  }

  /**
   * Appends the given UnsignedDataObjectProperties element to this UnsignedProperties element.
   * Throws an exception if there is already one.
   * 
   * @param unsignedDataObjectProperties
   *          the UnsignedDataObjectProperties element to append.
   * @param context
   *          is needed for marshalling the property if this UnsignedProperties element is already
   *          marshalled.
   * @throws MarshalException
   * @throws XMLSignatureException
   */
  public void appendUnsignedDataObjectProperties(
      UnsignedDataObjectPropertiesImpl unsignedDataObjectProperties, DOMCryptoContext context)
      throws MarshalException, XMLSignatureException {
    // Only a missing child may be set. Because the check comes before any marshalling, a refused
    // call changes nothing.
    if (this.unsignedDataObjectProperties_ == null) {
      this.unsignedDataObjectProperties_ = unsignedDataObjectProperties;
      if (this.state_ >= 1) {
        // A null nextSibling puts the new element after the existing children, behind any
        // UnsignedSignatureProperties.
        this.unsignedDataObjectProperties_.marshal(context, this.getNode(), null);
      }
    } else {
      throw new XMLSignatureException(
        "There is already a UnsignedDataObjectProperties element present in this UnsigendProperties element");
    }
  }
}
