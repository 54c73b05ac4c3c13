package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.SigningTime;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.text.ParseException;
import java.util.Date;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <code>SigningTime</code> implementation.
 */
public class SigningTimeImpl extends XadesDOMStructure implements SigningTime {
  /**
   * Null until unmarshalled or set by the Date constructor or setNow; marshalElement writes
   * whatever value is held here.
   */
  Date signingTime_ = null;

  /**
   * Creates a new SigningTime object from the Element specified by <code>node</code>.
   * 
   * @param context
   * @param node
   *          the node to create from.
   * @throws MarshalException
   */
  public SigningTimeImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // Java requires super(node) to run first, so the context check comes after it, but still
    // before any parsing starts.
    unmarshal(context);
  }

  public SigningTimeImpl() {
    super();
  }

  public SigningTimeImpl(Date date) {
    // The caller's Date is stored by reference, so later changes to it by the caller show up in
    // this object.
    signingTime_ = date;
  }

  public Date getDate() {
    return signingTime_;
  }

  public String getLocalName() {
    return "SigningTime";
  }

  public String toString() {
    return new StringBuilder("SigningTime (").append(signingTime_).append(")").toString();
  }

  protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling)
        throws MarshalException {
    // let the super class create the Element
    Element elementChild = super.marshalElement(context, parent, nextSibling);

    DOMUtils.addDateTimeToElement(elementChild, signingTime_);
    return elementChild;
  }

  protected void unmarshalElement(DOMCryptoContext context, Element element)
        throws MarshalException {
    // let the super class unmarshal the structure itself
    super.unmarshalElement(context, element);
    // handle the child structures of the Element
    try {
      signingTime_ = DOMUtils.getDateTimeFromElementChildren(element);
    } catch (ParseException e) {
      // The ParseException is rewrapped so callers only ever see MarshalException, with the
      // element name in the message.
      throw new MarshalException(new StringBuilder("Error unmarshalling <").append(
          getLocalName()).append(": ").append(e.getMessage()).toString());
    }
  }

  public void setNow() {
    // Captures the current instant; calling it again overwrites any earlier value. An element
    // already marshalled gets the new value as its text.
    signingTime_ = new Date();
    if (getNode() != null) {
      getNode().setTextContent(null);
      DOMUtils.addDateTimeToElement((Element) getNode(), signingTime_);
    }
  }
}
