package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.SignedDataObjectProperties;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Concrete implementation of XAdES signature <code>SignedDataObjectProperties</code> element as specified by the XAdES
 * standard.
 * 
 */
public class SignedDataObjectPropertiesImpl extends XadesDOMStructure implements SignedDataObjectProperties {

  /**
   * List of data object formats.
   */
  private List dataObjectFormats_ = new ArrayList();

  /**
   * List of commitment type indications.
   */
  private List commitmentTypeIndications_ = new ArrayList();

  /**
   * List of all data objects time stamps.
   */
  private List allDataObjectsTimeStamps_ = new ArrayList();

  /**
   * List of individual data objects time stamps.
   */
  private List individualDataObjectsTimeStamps_ = new ArrayList();

  /**
   * The Id attribute.
   */
  private String id_;

  /**
   * Creates a <code>SignedDataObjectPropertiesImpl</code> by unmarshalling the given <code>Node</code>.
   * 
   * @param context
   *          The {@link DOMCryptoContext context} the <code>SignedDataObjectPropertiesImpl</code> belongs to.
   * @param node
   *          The <code>SignedDataObjectPropertiesImpl</code> to be parsed (a <code>Node</code> of type ELEMENT).
   * @throws MarshalException
   *           If a problem occurs during unmarshalling.
   * @throws NullPointerException
   *           If <code>context</code> is <code>null</code>.
   */
  public SignedDataObjectPropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // The node goes to the base class before the context is checked, so a null context fails with
    // NullPointerException only after that call; unmarshal runs last because it needs both.
    super(node);

    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    // The four lists start empty and are filled only by putChildStructure, so a node with no
    // matching children leaves all of them empty.
    unmarshal(context);
  }

  /**
   * Creates a <code>SignedDataObjectPropertiesImpl</code> from the given lists. A <code>null</code> list leaves the
   * respective list empty.
   * 
   * @param dataObjectFormats
   *          List of data object formats
   * @param commitmentTypeIndications
   *          List of commitment type indications
   * @param allDataObjectsTimeStamps
   *          List of all data object time stamps
   * @param individualDataObjectsTimeStamps
   *          List of individual data object time stamps
   * @param id
   *          The Id attribute.
   */
  public SignedDataObjectPropertiesImpl(List dataObjectFormats, List commitmentTypeIndications,
                                        List allDataObjectsTimeStamps, List individualDataObjectsTimeStamps, String id) {
    // A list passed in is kept by reference, not copied: later changes by the caller show through
    // the getters and getChildStructures. A null list keeps the empty default.
    if (dataObjectFormats != null) {
      dataObjectFormats_ = dataObjectFormats;
    }

    if (commitmentTypeIndications != null) {
      commitmentTypeIndications_ = commitmentTypeIndications;
    }

    if (allDataObjectsTimeStamps != null) {
      allDataObjectsTimeStamps_ = allDataObjectsTimeStamps;
    }

    if (individualDataObjectsTimeStamps != null) {
      individualDataObjectsTimeStamps_ = individualDataObjectsTimeStamps;
    }

    // A null id means marshalIDAttribute writes no Id attribute.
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
   * Returns the list of data object formats.
   * 
   * @return The list of all data object formats or an empty list.
   */
  public List getDataObjectFormats() {
    // The getters return read-only views of the live lists, so children added later by
    // putChildStructure still show through; calling add on a view throws
    // UnsupportedOperationException.
    return Collections.unmodifiableList(dataObjectFormats_);
  }

  /**
   * Returns the list of commitment type indications.
   * 
   * @return The list of all commitment type indications or an empty list.
   */
  public List getCommitmentTypeIndications() {
    return Collections.unmodifiableList(commitmentTypeIndications_);
  }

  /**
   * Returns the list of all data objects time stamps.
   * 
   * @return The list of all data objects time stamps or an empty list.
   */
  public List getAllDataObjectsTimeStamps() {
    return Collections.unmodifiableList(allDataObjectsTimeStamps_);
  }

  /**
   * Returns the list of individual data objects time stamps.
   * 
   * @return The list of individual data objects time stamps or an empty list.
   */
  public List getIndividualDataObjectsTimeStamps() {
    return Collections.unmodifiableList(individualDataObjectsTimeStamps_);
  }

  /**
   * @see javax.xml.crypto.XMLStructure#getLocalName()
   */
  @Override
  public String getLocalName() {
    return "SignedDataObjectProperties";
  }

  /**
   * Marshals this structure using the specified <code>DOMCryptoContext</code>. Implements {@link DOMStructure}.
   * An empty structure is rejected if the context's XAdES version is at least 1.4.2.
   * 
   * @param context
   *          The {@link DOMCryptoContext context} DOMCryptoContext into which this structure is to be marshalled.
   * @param parent
   *          The <code>Node</code> representing the here to be created structure's parent.
   * @param nextSibling
   *          The optional sibling which this structure must be inserted before
   * @return The <code>Node</code> containing the newly created <code>SignedDataObjectProperties</code>.
   * @throws MarshalException
   *           If a problem occurs during marshaling.
   */
  @Override
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    // With a null context the empty check is skipped entirely and the structure is marshalled as
    // is.
    if (context != null) {
      // Example: all four lists empty and the version property set to "1.4.2" gives a
      // MarshalException. One DataObjectFormat, or no version property, lets marshalling go on.
      if (dataObjectFormats_.size() + commitmentTypeIndications_.size() + allDataObjectsTimeStamps_.size() +
          individualDataObjectsTimeStamps_.size() == 0) {

        Object obj = context.getProperty("iaik.xml.crypto.xades.VERSION");
        // When set, the property must hold a String; any other type fails the cast with
        // ClassCastException.
        if (obj != null &&
            DOMUtils.isAtLeastVersion((String) obj, "1.4.2")) {
          throw new MarshalException(
                                     "It is strongly recommended not to include empty xades:SignedProperties or empty xades:UnsignedProperties elements within the signature. XAdES 1.4.2 clause 6.2");
        }
      }
    }

    return super.marshal(context, parent, nextSibling);
  }

  /**
   * Marshals the <code>Id</code> attribute without namespace if an Id is set.
   * 
   * @param context
   *          The {@link DOMCryptoContext context} to be used for marshalling
   * @param parent
   *          The parent node.
   * @return The marshalled <code>Attr</code>, or <code>null</code> if no Id is set.
   */
  @Override
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element parent) {
    // The base result is always replaced. With an Id, a new attribute named Id with no namespace
    // is built from the parent's owner document. Without one, null is returned whatever the base
    // produced.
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
    // The Id is read first; the base class then handles the remaining attributes.
    id_ = unmarshalIDAttribute(attributes, context, "Id");

    super.unmarshalAttributes(attributes, context);
  }

  /**
   * Returns a list containing the already present &lt;XAdES:ChildStructure> structures of this <code>SignedDataObjectProperties</code>. Implements
   * {@link DOMStructure}.
   * 
   * @return This structure's child structures as list.
   */
  @Override
  protected List getChildStructures() {
    // The lists are appended after whatever the base class returns, in the fixed order: formats,
    // commitment type indications, all-objects time stamps, individual time stamps.
    List structures = super.getChildStructures();

    structures.addAll(dataObjectFormats_);
    structures.addAll(commitmentTypeIndications_);
    structures.addAll(allDataObjectsTimeStamps_);
    structures.addAll(individualDataObjectsTimeStamps_);

    return structures;
  }

  /**
   * Puts the given&lt;XAdES:ChildStructure> subelement
   * 
   * @param childStructure
   *          The &lt;XAdES:ChildStructure> subelement to be added to this structure. Implements {@link DOMStructure}.
   * @throws MarshalException
   *           if the setting fails.
   */
  @Override
  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    // The base class sees every child first; the type checks below only sort it into this class's
    // lists. Child types not listed here are not kept in any list.
    super.putChildStructure(childStructure);

    if (childStructure instanceof DataObjectFormatImpl) {
      // set this structure's DataObjectFormat
      dataObjectFormats_.add(childStructure);
    }
    else if (childStructure instanceof CommitmentTypeIndicationImpl) {
      // set this structure's CommitmentTypeIndication
      commitmentTypeIndications_.add(childStructure);
    }
    else if (childStructure instanceof XAdESTimeStampImpl) {
      // set this structure's AllDataObjectsTimeStamp or IndividualDataObjectsTimeStamp
      if (childStructure.getLocalName().equals("AllDataObjectsTimeStamp")) {
        // A time stamp child whose local name is neither AllDataObjectsTimeStamp nor
        // IndividualDataObjectsTimeStamp lands in neither list.
        allDataObjectsTimeStamps_.add(childStructure);
      }
      else if (childStructure.getLocalName().equals("IndividualDataObjectsTimeStamp")) {
        individualDataObjectsTimeStamps_.add(childStructure);
      }
    }
  }
}
