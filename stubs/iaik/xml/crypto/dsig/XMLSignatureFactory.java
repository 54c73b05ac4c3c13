// Stand-in for the outside class iaik.xml.crypto.dsig.XMLSignatureFactory: only what this project and the javax base class need; it builds the iaik.xml.crypto.dsig structures, whose work is done by the JDK's java.xml.crypto and java.security.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.URIDereferencerImpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignatureProperties;
import javax.xml.crypto.dsig.SignatureProperty;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.DigestMethodParameterSpec;
import javax.xml.crypto.dsig.spec.SignatureMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Node;

/**
 * The DOM XMLSignatureFactory: every object it makes is one of this package's structures. The
 * subclass makes the signature itself (newXMLSignature).
 */
public abstract class XMLSignatureFactory extends javax.xml.crypto.dsig.XMLSignatureFactory {

  public Reference newReference(String uri, DigestMethod dm) {
    return newReference(uri, dm, null, null, null);
  }

  public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id) {
    return new ReferenceImpl(uri, dm, transforms, type, id);
  }

  public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id, byte[] digestValue) {
    return new ReferenceImpl(uri, dm, transforms, type, id, digestValue);
  }

  /**
   * A reference over data transformed beforehand: built by the JDK's own factory.
   */
  public Reference newReference(String uri, DigestMethod dm, List appliedTransforms, Data result, List transforms,
      String type, String id) {
    return jdk().newReference(uri, dm, appliedTransforms, result, transforms, type, id);
  }

  /**
   * The JDK's "XMLDSig" factory, for the structures that this package does not build itself.
   */
  static javax.xml.crypto.dsig.XMLSignatureFactory jdk() {
    return javax.xml.crypto.dsig.XMLSignatureFactory.getInstance("DOM", Security.getProvider("XMLDSig"));
  }

  public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references) {
    return newSignedInfo(cm, sm, references, null);
  }

  public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references, String id) {
    return new SignedInfoImpl(cm, sm, references, id);
  }

  public XMLObject newXMLObject(List content, String id, String mimeType, String encoding) {
    return new XMLObjectImpl(content, id, mimeType, encoding);
  }

  public Manifest newManifest(List references) {
    return newManifest(references, null);
  }

  public Manifest newManifest(List references, String id) {
    return new ManifestImpl(references, id);
  }

  /**
   * Built by the JDK's own factory.
   */
  public SignatureProperty newSignatureProperty(List content, String target, String id) {
    return jdk().newSignatureProperty(content, target, id);
  }

  /**
   * Built by the JDK's own factory.
   */
  public SignatureProperties newSignatureProperties(List properties, String id) {
    return jdk().newSignatureProperties(properties, id);
  }

  public DigestMethod newDigestMethod(String algorithm, DigestMethodParameterSpec params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    return new DigestMethodImpl(algorithm, params);
  }

  public SignatureMethod newSignatureMethod(String algorithm, SignatureMethodParameterSpec params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    return new SignatureMethodImpl(algorithm, params);
  }

  public Transform newTransform(String algorithm, TransformParameterSpec params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    return new TransformImpl(algorithm, params);
  }

  public Transform newTransform(String algorithm, XMLStructure params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    return new TransformImpl(algorithm, params);
  }

  public CanonicalizationMethod newCanonicalizationMethod(String algorithm, C14NMethodParameterSpec params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    return new CanonicalizationMethodImpl(algorithm, params);
  }

  public CanonicalizationMethod newCanonicalizationMethod(String algorithm, XMLStructure params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    return new CanonicalizationMethodImpl(algorithm, params);
  }

  /**
   * Reads the ds:Signature element that the DOMValidateContext points to.
   */
  public XMLSignature unmarshalXMLSignature(XMLValidateContext context) throws MarshalException {
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    DOMValidateContext dvc = (DOMValidateContext) context;
    return unmarshal(dvc.getNode(), dvc);
  }

  /**
   * Reads the ds:Signature element of a javax DOMStructure.
   */
  public XMLSignature unmarshalXMLSignature(XMLStructure xmlStructure) throws MarshalException {
    if (xmlStructure == null) {
      throw new NullPointerException("Argument 'xmlStructure' must not be null");
    }
    Node node = ((javax.xml.crypto.dom.DOMStructure) xmlStructure).getNode();
    return unmarshal(node, new iaik.xml.crypto.dom.DOMCryptoContext());
  }

  private static XMLSignature unmarshal(Node node, DOMCryptoContext context) throws MarshalException {
    if (node == null || node.getNodeType() != Node.ELEMENT_NODE
        || !XMLSignature.XMLNS.equals(node.getNamespaceURI()) || !"Signature".equals(node.getLocalName())) {
      throw new MarshalException("The node is no ds:Signature element");
    }
    return (XMLSignature) DOMStructure.getInstance(node, context);
  }

  public boolean isFeatureSupported(String feature) {
    if (feature == null) {
      throw new NullPointerException();
    }
    return false;
  }

  public URIDereferencer getURIDereferencer() {
    return new URIDereferencerImpl();
  }
}
