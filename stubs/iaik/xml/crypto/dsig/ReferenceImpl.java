// Stand-in for the outside class iaik.xml.crypto.dsig.ReferenceImpl: only the members this project calls; transforms and canonicalization are the JDK's "XMLDSig" TransformServices, digests java.security.MessageDigest.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.URIDereferencerImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * ds:Reference: dereferences its URI, applies the transforms, canonicalizes a resulting node set
 * (Canonical XML 1.0) and digests the octets. The digested octets are kept.
 */
public class ReferenceImpl extends ReferenceType implements Reference, DOMURIReference {

  private DigestMethodImpl digestMethod_;

  private DigestValueImpl digestValueStructure_;

  private byte[] digestValue_;

  // true when the digest value was given and must not be computed
  private boolean precomputed_;

  private byte[] calculatedDigestValue_;

  private byte[] digestInput_;

  // the raw dereferenced data: a node set, or the octets of an octet stream
  private Data dereferencedNodes_;

  private byte[] dereferencedOctets_;

  private String dereferencedURI_;

  private String dereferencedMimeType_;

  private Boolean validity_;

  /**
   * A reference not bound to the DOM; it can be dereferenced with only a context.
   */
  public ReferenceImpl(String uri, DigestMethod digestMethod, List transforms, String type, String id) {
    super(uri, transforms, type, id);
    if (digestMethod == null) {
      throw new NullPointerException("Argument 'digestMethod' must not be null");
    }
    digestMethod_ = (DigestMethodImpl) digestMethod;
  }

  /**
   * As above, with a digest value that is used as it is instead of being computed.
   */
  public ReferenceImpl(String uri, DigestMethod digestMethod, List transforms, String type, String id,
      byte[] digestValue) {
    this(uri, digestMethod, transforms, type, id);
    if (digestValue == null) {
      throw new NullPointerException("Argument 'digestValue' must not be null");
    }
    digestValue_ = (byte[]) digestValue.clone();
    precomputed_ = true;
  }

  public ReferenceImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
    if (digestMethod_ == null || digestValue_ == null) {
      throw new MarshalException("ds:Reference is not complete");
    }
  }

  public DigestMethod getDigestMethod() {
    return digestMethod_;
  }

  public byte[] getDigestValue() {
    return (digestValue_ == null) ? null : (byte[]) digestValue_.clone();
  }

  public byte[] getCalculatedDigestValue() {
    return (calculatedDigestValue_ == null) ? null : (byte[]) calculatedDigestValue_.clone();
  }

  /**
   * The URI attribute once bound to an element, else null.
   */
  public Node getHere() {
    Element e = (Element) getNode();
    return (e == null) ? null : e.getAttributeNodeNS(null, "URI");
  }

  /**
   * The octets that were digested by the last generateReference or validate, or null.
   */
  public InputStream getDigestInputStream() {
    return (digestInput_ == null) ? null : new ByteArrayInputStream(digestInput_);
  }

  /**
   * The last untransformed dereferenced data, or null.
   */
  public Data getDereferencedData() {
    if (dereferencedOctets_ != null) {
      return new OctetStreamData(new ByteArrayInputStream(dereferencedOctets_), dereferencedURI_, dereferencedMimeType_);
    }
    return dereferencedNodes_;
  }

  /**
   * Dereferences the URI with the context's dereferencer (else URIDereferencerImpl). A node set
   * comes back as DOMNodeSetData in document order.
   */
  public Data dereferenceButDontTransform(XMLCryptoContext context) throws URIReferenceException {
    URIDereferencer dereferencer = context.getURIDereferencer();
    if (dereferencer == null) {
      dereferencer = new URIDereferencerImpl();
    }
    Data data = dereferencer.dereference(this, context);
    if (data instanceof OctetStreamData) {
      OctetStreamData octets = (OctetStreamData) data;
      try {
        dereferencedOctets_ = octets.getOctetStream().readAllBytes();
      } catch (IOException e) {
        throw new URIReferenceException("Cannot read the data of '" + getURI() + "'", e);
      }
      dereferencedURI_ = octets.getURI();
      dereferencedMimeType_ = octets.getMimeType();
      dereferencedNodes_ = null;
      return getDereferencedData();
    }
    dereferencedOctets_ = null;
    dereferencedNodes_ = TransformImpl.toDOMNodeSetData(data);
    return dereferencedNodes_;
  }

  /**
   * Dereferences and applies the transforms, without a final canonicalization.
   */
  public Data dereference(XMLCryptoContext context) throws URIReferenceException, TransformException {
    return TransformImpl.toDOMNodeSetData(applyTransforms(transformInput(context), context));
  }

  /**
   * Dereferences, applies the transforms and canonicalizes a node set: the digest input.
   */
  public InputStream dereferenceAndCanonicalize(XMLCryptoContext context)
      throws NoSuchAlgorithmException, URIReferenceException, TransformException {
    Data data = applyTransforms(transformInput(context), context);
    if (data instanceof NodeSetData) {
      TransformService c14n = TransformImpl.getService(CanonicalizationMethod.INCLUSIVE);
      try {
        c14n.init(null);
      } catch (InvalidAlgorithmParameterException e) {
        throw new TransformException(e);
      }
      data = c14n.transform(TransformImpl.toDOMNodeSetData(data), context);
    }
    if (!(data instanceof OctetStreamData)) {
      throw new TransformException("The transforms of '" + getURI() + "' give no octets");
    }
    try {
      return new ByteArrayInputStream(((OctetStreamData) data).getOctetStream().readAllBytes());
    } catch (IOException e) {
      throw new TransformException(e);
    }
  }

  /**
   * The input of the transforms: the dereferenced data; but with an XPath filter transform, a
   * bound same-document reference is dereferenced by the JDK, whose filters need its own input.
   */
  private Data transformInput(XMLCryptoContext context) throws URIReferenceException {
    Data data = dereferenceButDontTransform(context);
    if (data instanceof NodeSetData && getHere() != null && getURI() != null
        && (getURI().length() == 0 || getURI().charAt(0) == '#')) {
      for (Iterator it = getTransforms().iterator(); it.hasNext();) {
        String algorithm = ((Transform) it.next()).getAlgorithm();
        if (Transform.XPATH.equals(algorithm) || Transform.XPATH2.equals(algorithm)) {
          return XMLSignatureFactory.jdk().getURIDereferencer().dereference(this, context);
        }
      }
    }
    return data;
  }

  private Data applyTransforms(Data data, XMLCryptoContext context) throws TransformException {
    for (Iterator it = getTransforms().iterator(); it.hasNext();) {
      data = ((Transform) it.next()).transform(data, context);
    }
    return data;
  }

  // computes the digest input and its digest
  private void digest(XMLCryptoContext context) throws XMLSignatureException {
    byte[] input;
    try {
      input = dereferenceAndCanonicalize(context).readAllBytes();
    } catch (NoSuchAlgorithmException e) {
      throw new XMLSignatureException("Cannot digest reference '" + getURI() + "'", e);
    } catch (URIReferenceException e) {
      throw new XMLSignatureException("Cannot dereference '" + getURI() + "'", e);
    } catch (TransformException e) {
      throw new XMLSignatureException("Cannot transform '" + getURI() + "'", e);
    } catch (IOException e) {
      throw new XMLSignatureException(e);
    }
    digestInput_ = input;
    calculatedDigestValue_ = digestMethod_.digest(input);
  }

  /**
   * Computes the digest value (unless it was given) and writes it into the ds:DigestValue
   * element.
   */
  public void generateReference(DOMCryptoContext context) throws XMLSignatureException {
    if (!precomputed_) {
      digest(context);
      digestValue_ = calculatedDigestValue_;
    }
    validity_ = null;
    if (digestValueStructure_ != null) {
      digestValueStructure_.setValue(digestValue_, context);
    }
  }

  /**
   * Recomputes the digest and compares it with the stored value; the result is kept.
   */
  public boolean validate(XMLValidateContext context) throws XMLSignatureException {
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    if (validity_ == null) {
      digest(context);
      validity_ = Boolean.valueOf(digestValue_ != null && MessageDigest.isEqual(digestValue_, calculatedDigestValue_));
    }
    return validity_.booleanValue();
  }

  protected List getChildStructures() {
    List list = super.getChildStructures();
    list.add(digestMethod_);
    if (digestValueStructure_ == null) {
      digestValueStructure_ = new DigestValueImpl(digestValue_);
    }
    list.add(digestValueStructure_);
    return list;
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException {
    super.putChildStructure(child);
    if (child instanceof DigestMethodImpl) {
      digestMethod_ = (DigestMethodImpl) child;
    } else if (child instanceof DigestValueImpl) {
      digestValueStructure_ = (DigestValueImpl) child;
      digestValue_ = digestValueStructure_.getValue();
    }
  }
}
