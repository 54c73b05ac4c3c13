package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Impementation of XAdES <code>DocumentationReferences</code> property.
 * <p>
 * This property is an optional property defined in <code>SignedDataObjectProperties</code> elemement,
 * and allows to include any number of References to documents providing useful
 * information for verifying or understanding the signature.
 */
public class DocumentationReferencesImpl extends XadesDOMStructure {

  /** The {@link #DocumentationReference}s of this property. */
  private List references_;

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
  public DocumentationReferencesImpl(DOMCryptoContext context, Node node)
      throws MarshalException {

    super(node);

    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    // The list must exist before unmarshal, because putChildStructure adds to it during parsing.
    this.references_ = new ArrayList();

    unmarshal(context);

    // At least one DocumentationReference is required; an element with none is rejected.
    if (this.references_.isEmpty()) {
      throw new MarshalException("The content of element '" + node
          + "' is not complete.");
    }
  }

  /**
   * Constructs a <code>DocumentationReferences</code> from the specified
   * parameters.
   * 
   * @param references
   *          the references to include in the this property.
   */
  public DocumentationReferencesImpl(List references) {
    if (references == null) {
      throw new NullPointerException("Argument 'references' must not be null");
    }

    // The same rule applies when building: an empty list is refused.
    if (references.isEmpty()) {
      throw new IllegalArgumentException(
          "Argument 'references' must not be empty");
    }

    this.references_ = new ArrayList();
    Iterator refs = references.iterator();

    while (refs.hasNext()) {
      // Each entry must be a String URI. Any other type fails with ClassCastException, and an
      // invalid URI fails with IllegalArgumentException.
      this.references_.add(new DocumentationReferenceImpl((String) refs.next()));
    }
  }

  /**
   * Gets the list of the {@link #DocumentationReference}s list.
   * 
   * @return the list of the {@link #DocumentationReference}s list.
   */
  public List getReferences() {

    // Returns URI strings rather than the reference objects, as a read-only snapshot in list
    // order.
    List uris = new ArrayList();
    Iterator refs = this.references_.iterator();
    DocumentationReferenceImpl ref;

    while (refs.hasNext()) {
      ref = (DocumentationReferenceImpl) refs.next();
      uris.add(ref.getURI());
    }

    return Collections.unmodifiableList(uris);
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
   */
  public String getLocalName() {
    return "DocumentationReferences";
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
   */
  protected List getChildStructures() {

    final List structures = super.getChildStructures();
    // References are handed out as children in the order they were added or parsed.
    structures.addAll(this.references_);

    return structures;
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
   */
  protected void putChildStructure(DOMStructure childStructure)
      throws MarshalException {

    super.putChildStructure(childStructure);

    // Child types other than DocumentationReferenceImpl are recorded by the base class only.
    if (childStructure instanceof DocumentationReferenceImpl) {
      this.references_.add(childStructure);
    }
  }
}
