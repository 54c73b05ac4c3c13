package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.xades.CounterSignature;
import iaik.xml.crypto.xades.dom.DOMExtensionContext;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Impementation of Xades {@link #CounterSignature} property.
 * <p>
 * This properties contains the counter signature of the signature or the
 * countersignature element on which this property is defined.
 */
public class CounterSignatureImpl extends XadesDOMStructure implements
    CounterSignature {

  /**
   * {@link #DOMSignContext} implementation, which wraps also
   * {@link #DOMExtensionContext} if applied.
   * 
   */
  public static final class DOMCounterSignContext extends DOMSignContext {

    /**
     * All context state except parent and next sibling is read from and written to this wrapped
     * context. Keys, properties, namespace prefixes, ids and the dereferencer are therefore shared
     * with the embedding signature.
     */
    DOMCryptoContext signOrExtensionContext_;

    /**
     * Constructor.
     * 
     * @param extensionContext
     *          the parent signature dom context.
     * @param csKeySelector
     *          the keyselector to use.
     * @param parent
     *          the parent.
     */
    public DOMCounterSignContext(DOMExtensionContext extensionContext,
        KeySelector csKeySelector, Node parent) {

      // The key selector is the counter signer's own, and the parent node decides where the
      // counter signature element is placed.
      super(csKeySelector, parent);
      this.signOrExtensionContext_ = extensionContext;
    }

    /**
     * Constructor.
     * 
     * @param parentSignContext
     *          the parent signature dom context.
     * @param csKeySelector
     *          the keyselector to use.
     * @param parent
     *          the parent.
     */
    public DOMCounterSignContext(DOMSignContext parentSignContext,
        KeySelector csKeySelector, Node parent) {

      super(csKeySelector, parent);
      this.signOrExtensionContext_ = parentSignContext;
    }

    /**
     * @see javax.xml.crypto.XMLCryptoContext#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
      return this.signOrExtensionContext_.equals(obj);
    }

    /**
     * @see javax.xml.crypto.XMLCryptoContext#get(java.lang.Object)
     */
    public Object get(Object key) {
      return this.signOrExtensionContext_.get(key);
    }

    /**
     * @see javax.xml.crypto.XMLCryptoContext#getBaseURI()
     */
    public String getBaseURI() {
      return this.signOrExtensionContext_.getBaseURI();
    }

    /**
     * @see javax.xml.crypto.dom.DOMCryptoContext#getDefaultNamespacePrefix()
     */
    public String getDefaultNamespacePrefix() {
      return this.signOrExtensionContext_.getDefaultNamespacePrefix();
    }

    /**
     * @see javax.xml.crypto.dom.DOMCryptoContext#getElementById(java.lang.String)
     */
    public Element getElementById(String idValue) {
      return this.signOrExtensionContext_.getElementById(idValue);
    }

    /**
     * @see javax.xml.crypto.dom.DOMCryptoContext#getNamespacePrefix(java.lang.String,
     *      java.lang.String)
     */
    public String getNamespacePrefix(String namespaceURI,
        String defaultNamespacePrefix) {
      return this.signOrExtensionContext_.getNamespacePrefix(namespaceURI,
          defaultNamespacePrefix);
    }

    /**
     * @see javax.xml.crypto.XMLCryptoContext#getProperty(java.lang.String)
     */
    public Object getProperty(String name) {
      return this.signOrExtensionContext_.getProperty(name);
    }

    /**
     * @see javax.xml.crypto.XMLCryptoContext#getURIDereferencer()
     */
    public URIDereferencer getURIDereferencer() {
      return this.signOrExtensionContext_.getURIDereferencer();
    }

    /**
     * @see javax.xml.crypto.XMLCryptoContext#hashCode()
     */
    public int hashCode() {
      // hashCode delegates in the same way as equals, so the two stay consistent with each other.
      return this.signOrExtensionContext_.hashCode();
    }

    /**
     * @see javax.xml.crypto.XMLCryptoContext#iterator()
     */
    public Iterator iterator() {
      return this.signOrExtensionContext_.iterator();
    }

    /**
     * @see javax.xml.crypto.XMLCryptoContext#put(java.lang.Object,
     *      java.lang.Object)
     */
    public Object put(Object key, Object value) {
      // Values stored while counter-signing go into the embedding context and remain visible there
      // afterwards.
      return this.signOrExtensionContext_.put(key, value);
    }

    /**
     * @see javax.xml.crypto.dom.DOMCryptoContext#putNamespacePrefix(java.lang.String,
     *      java.lang.String)
     */
    public String putNamespacePrefix(String namespaceURI, String prefix) {
      // Prefixes registered during counter-signing are also added to the embedding context.
      return this.signOrExtensionContext_.putNamespacePrefix(namespaceURI,
          prefix);
    }

    /**
     * @see javax.xml.crypto.XMLCryptoContext#setBaseURI(java.lang.String)
     */
    public void setBaseURI(String baseURI) {
      this.signOrExtensionContext_.setBaseURI(baseURI);
    }

    /**
     * @see javax.xml.crypto.dom.DOMCryptoContext#setDefaultNamespacePrefix(java.lang.String)
     */
    public void setDefaultNamespacePrefix(String newDefaultNamespacePrefix) {
      this.signOrExtensionContext_
          .setDefaultNamespacePrefix(newDefaultNamespacePrefix);
    }

    /**
     * @see javax.xml.crypto.dom.DOMCryptoContext#setIdAttributeNS(org.w3c.dom.Element,
     *      java.lang.String, java.lang.String)
     */
    public void setIdAttributeNS(Element element, String namespaceURI,
        String localName) {
      this.signOrExtensionContext_.setIdAttributeNS(element, namespaceURI,
          localName);
    }

    /**
     * @see javax.xml.crypto.XMLCryptoContext#setProperty(java.lang.String,
     *      java.lang.Object)
     */
    public Object setProperty(String name, Object value) {
      return this.signOrExtensionContext_.setProperty(name, value);
    }

    /**
     * @see javax.xml.crypto.XMLCryptoContext#setURIDereferencer(javax.xml.crypto.URIDereferencer)
     */
    public void setURIDereferencer(URIDereferencer dereferencer) {
      this.signOrExtensionContext_.setURIDereferencer(dereferencer);
    }

    /**
     * @see javax.xml.crypto.XMLCryptoContext#toString()
     */
    public String toString() {
      return this.signOrExtensionContext_.toString();
    }

    /**
     * @see javax.xml.crypto.dom.DOMCryptoContext#getNextSibling()
     */
    public Node getNextSibling() {
      // Parent and next sibling are the only state kept by this object itself, so the counter
      // signature is placed under its own parent node.
      return super.getNextSibling();
    }

    /**
     * @see javax.xml.crypto.dom.DOMCryptoContext#getParent()
     */
    public Node getParent() {
      return super.getParent();
    }

    /**
     * @see javax.xml.crypto.dom.DOMCryptoContext#setParent(org.w3c.dom.Node)
     */
    public void setParent(Node parent) {
      super.setParent(parent);
    }
  }

  /** The {@link #XMLSignature} of the counter signature. */
  private XMLSignatureImpl counterSignature_;

  /** The {@link #KeySelector} to sign with. */
  private KeySelector csKeySelector_;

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
  public CounterSignatureImpl(DOMCryptoContext context, Node node)
      throws MarshalException {

    super(node);

    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    unmarshal(context);

    // A CounterSignature element that holds no signature is rejected once parsing is done.
    if (this.counterSignature_ == null) {
      throw new MarshalException("The content of element '" + node
          + "' is not complete.");
    }
  }

  /**
   * Constructor for marshalling.
   * 
   * @param counterSignature
   *          the counter signature.
   */
  public CounterSignatureImpl(XMLSignatureImpl counterSignature) {

    if (counterSignature == null) {
      throw new NullPointerException("Argument 'counterSignature' "
          + "must not be null.");
    }

    // counterSignature_ is never null after either constructor, which getChildStructures relies
    // on.
    this.counterSignature_ = counterSignature;
  }

  /**
   * Creates a new instance of this class.
   * 
   * @param counterSignature
   *          the signature to add.
   * @param csKeySelector
   *          The {@link #KeySelector} to sign with.
   */
  public CounterSignatureImpl(XMLSignatureImpl counterSignature,
      KeySelector csKeySelector) {

    this(counterSignature);
    // The one-argument constructor leaves the key selector null, and sign then passes null on.
    this.csKeySelector_ = csKeySelector;
  }

  /**
   * Gets the counter signature.
   * 
   * @return the counter signature.
   */
  public XMLSignature getSignature() {
    return this.counterSignature_;
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
   */
  public String getLocalName() {
    return "CounterSignature";
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
   */
  protected List getChildStructures() {

    final List structures = super.getChildStructures();
    // The embedded signature is the only child this structure adds.
    structures.add(this.counterSignature_);

    return structures;
  }

  /**
   * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
   */
  protected void putChildStructure(DOMStructure childStructure)
      throws MarshalException {

    super.putChildStructure(childStructure);

    if (childStructure instanceof XMLSignatureImpl) {
      this.counterSignature_ = (XMLSignatureImpl) childStructure;
    }
  }

  /**
   * @see iaik.xml.crypto.xades.CounterSignature#sign(javax.xml.crypto.dom.DOMCryptoContext)
   */
  public void sign(DOMCryptoContext embeddingContext) throws MarshalException,
      XMLSignatureException {

    // The counter signature is placed beneath the parent's node. That node must therefore exist,
    // so sign has to run after the parent structure has been marshalled.
    if (getParentStructure().getNode() == null) {
      throw new MarshalException(
          "ParentStructure of CounterSignature has to be marshalled before");
    }

    final Node sigParent = getParentStructure().getNode();

    DOMCounterSignContext counterSignContext = null;

    // DOMExtensionContext is tested first, so an extension context always builds its own
    // counter-sign context, even if it is also a DOMSignContext.
    if (embeddingContext instanceof DOMExtensionContext) {
      counterSignContext = ((DOMExtensionContext) embeddingContext)
          .createCounterSignContext(this.csKeySelector_, sigParent);
    } else if (embeddingContext instanceof DOMSignContext) {
      counterSignContext = new DOMCounterSignContext(
          (DOMSignContext) embeddingContext, this.csKeySelector_, sigParent);
    } else {
      // Any other context type is refused. A null context also reaches this branch and fails with
      // NullPointerException on getClass.
      throw new XMLSignatureException(
          "Cannot create countersignature using context of type "
              + embeddingContext.getClass().getName() + " valid types are "
              + DOMSignContext.class.getName() + " and "
              + DOMExtensionContext.class.getName());
    }

    // Signing runs through the wrapping context, so ids and prefixes resolve through the embedding
    // signature's context.
    getSignature().sign(counterSignContext);
  }
}
