// Stand-in for the outside class iaik.xml.crypto.dsig.DigestAlgAndValueType: only the members this project calls; digests are java.security.MessageDigest through DigestMethodImpl.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

/**
 * An element holding ds:DigestMethod and ds:DigestValue (always in the XML-Signature namespace);
 * the element's own name comes from the subclass.
 */
public abstract class DigestAlgAndValueType extends DOMStructure {

  protected DigestMethodImpl digestMethod_;

  protected byte[] digestValue_;

  protected DigestAlgAndValueType(Node node) throws MarshalException {
    super(node);
  }

  /**
   * The value is computed later by calculateAndAppendDigestValue.
   */
  public DigestAlgAndValueType(DigestMethodImpl method) {
    this(method, null);
  }

  public DigestAlgAndValueType(DigestMethodImpl method, byte[] value) {
    if (method == null) {
      throw new NullPointerException("Argument 'method' must not be null");
    }
    digestMethod_ = method;
    digestValue_ = (value == null) ? null : (byte[]) value.clone();
  }

  public DigestMethod getDigestMethod() {
    return digestMethod_;
  }

  /**
   * The digest value, or null while it is not known.
   */
  public byte[] getDigestValue() {
    return (digestValue_ == null) ? null : (byte[]) digestValue_.clone();
  }

  /**
   * Digests the stream with this digest method; the result is not stored.
   */
  public byte[] calculateDigestValue(InputStream in, XMLCryptoContext context) throws IOException {
    return digestMethod_.calculateDigestValue(in);
  }

  /**
   * Digests the stream, keeps the value and appends it as ds:DigestValue to the marshalled
   * element.
   */
  public void calculateAndAppendDigestValue(DOMCryptoContext context, InputStream in)
      throws XMLSignatureException, IOException {
    digestValue_ = calculateDigestValue(in, context);
    if (getNode() != null) {
      try {
        DigestValueImpl value = new DigestValueImpl(digestValue_);
        super.putChildStructure(value);
        value.marshal(context, getNode(), null);
      } catch (MarshalException e) {
        throw new XMLSignatureException(e);
      }
    }
  }

  protected List getChildStructures() {
    List list = super.getChildStructures();
    list.add(digestMethod_);
    if (digestValue_ != null) {
      list.add(new DigestValueImpl(digestValue_));
    }
    return list;
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException {
    super.putChildStructure(child);
    if (child instanceof DigestMethodImpl) {
      digestMethod_ = (DigestMethodImpl) child;
    } else if (child instanceof DigestValueImpl) {
      digestValue_ = ((DigestValueImpl) child).getValue();
    }
  }
}
