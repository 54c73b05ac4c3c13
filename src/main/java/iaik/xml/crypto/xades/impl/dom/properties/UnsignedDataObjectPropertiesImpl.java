/*
 * Models an UnsignedDataObjectProperties element as a list of UnsignedDataObjectPropertyImpl
 * children plus an optional Id. An object is built either from a DOM node, where unmarshal reads
 * the Id attribute and putChildStructure collects the property children, or from a list and Id
 * given by the caller. Before the superclass writes the element, marshal refuses an empty list
 * when the context's VERSION property is at least 1.4.2. The superclass takes the Id attribute
 * from marshalIDAttribute and the children from getChildStructures.
 * appendUnsignedDataObjectProperty can add a property even after the element has been marshalled.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.UnsignedDataObjectProperties;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 
 * Implementation of the UnsignedDataObjectProperties interface.
 */
public class UnsignedDataObjectPropertiesImpl extends XadesDOMStructure implements
    UnsignedDataObjectProperties {
  /**
   * putChildStructure adds to this list, and getUnsignedDataObjectProperties exposes it only as a
   * read-only view.
   */
  protected List unsignedDataObjectProperties_ = new ArrayList();
  protected String id_;

  /**
   * Reads an existing element. A null context fails with NullPointerException before unmarshal
   * runs.
   */
  public UnsignedDataObjectPropertiesImpl(DOMCryptoContext context, Node node)
      throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  /**
   * A null list keeps the empty default, so marshal and getChildStructures never see null. A
   * non-null list is stored as given, so later appends go into that same list.
   */
  public UnsignedDataObjectPropertiesImpl(List unsignedDataObjectProperties, String id) {
    if (unsignedDataObjectProperties != null) {
      this.unsignedDataObjectProperties_ = unsignedDataObjectProperties;
    }
    this.id_ = id;
  }

  public String getId() {
    return this.id_;
  }

  public List getUnsignedDataObjectProperties() {
    return Collections.unmodifiableList(unsignedDataObjectProperties_);
  }

  public String getLocalName() {
    return "UnsignedDataObjectProperties";
  }

  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    // The check runs only with a non-null context and only when the VERSION property is set and
    // DOMUtils.isAtLeastVersion reports it as at least 1.4.2. For example, VERSION "1.4.2" with no
    // properties throws, while a context without VERSION lets an empty element be written.
    if (context != null && (unsignedDataObjectProperties_ == null || unsignedDataObjectProperties_.size() == 0)) {
      Object version = context.getProperty("iaik.xml.crypto.xades.VERSION");
      if (version != null && DOMUtils.isAtLeastVersion((String) version, "1.4.2")) {
        throw new MarshalException(
          "It is strongly recommended not to include empty xades:SignedProperties or empty xades:UnsignedProperties elements within the signature. XAdES 1.4.2 clause 6.2");
      }

    }
    return super.marshal(context, parent, nextSibling);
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
    // The Id attribute is taken before the superclass handles the remaining attributes.
    id_ = unmarshalIDAttribute(attrs, context, "Id");
    super.unmarshalAttributes(attrs, context);
  }

  protected List getChildStructures() {
    // The own properties follow whatever the superclass contributes, in list order.
    List result = super.getChildStructures();
    // Own child types
    result.addAll(unsignedDataObjectProperties_);
    return result;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);
    // Only UnsignedDataObjectPropertyImpl children are recorded in the list. Any other structure
    // is handled by the superclass alone.
    if (childStructure instanceof UnsignedDataObjectPropertyImpl) {
      this.unsignedDataObjectProperties_.add(childStructure);
    }
  }

  /**
   * Appends the given UnsignedDataObjectProperty to this UnsignedDataObjectProperties element.
   * 
   * @param unsignedDataObjectProperty
   *          the given UnsignedDataObjectProperty.
   * @param context
   *          is needed for marshalling the property if this UnsignedDataObjectProperties element is
   *          already marshalled.
   * @throws MarshalException
   */
  public void appendUnsignedDataObjectProperty(
      UnsignedDataObjectPropertyImpl unsignedDataObjectProperty, DOMCryptoContext context)
      throws MarshalException {
    // marshal the property directly if this element is already marshalled
    if (this.state_ >= 1) {
      // A null nextSibling places the new property after the existing children. The context is
      // used only on this path.
      unsignedDataObjectProperty.marshal(context, this.getNode(), null);
    }
    // The property is recorded whether or not it was marshalled, so getChildStructures includes it
    // from now on.
    putChildStructure(unsignedDataObjectProperty);
  }
}
