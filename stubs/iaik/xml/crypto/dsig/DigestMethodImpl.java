// Stand-in for the outside class iaik.xml.crypto.dsig.DigestMethodImpl: only the members this project calls; digests are java.security.MessageDigest.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.spec.DigestMethodParameterSpec;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * ds:DigestMethod: the digest algorithm URI and the JCA digest behind it.
 */
public class DigestMethodImpl extends DOMStructure implements DigestMethod {

  private static final Map JCA_NAMES = new HashMap();

  static {
    JCA_NAMES.put(DigestMethod.SHA1, "SHA-1");
    JCA_NAMES.put(DigestMethod.SHA224, "SHA-224");
    JCA_NAMES.put(DigestMethod.SHA256, "SHA-256");
    JCA_NAMES.put(DigestMethod.SHA384, "SHA-384");
    JCA_NAMES.put(DigestMethod.SHA512, "SHA-512");
    JCA_NAMES.put(DigestMethod.SHA3_224, "SHA3-224");
    JCA_NAMES.put(DigestMethod.SHA3_256, "SHA3-256");
    JCA_NAMES.put(DigestMethod.SHA3_384, "SHA3-384");
    JCA_NAMES.put(DigestMethod.SHA3_512, "SHA3-512");
  }

  private String algorithm_;

  /**
   * @throws NoSuchAlgorithmException for an algorithm URI without a JCA digest
   * @throws InvalidAlgorithmParameterException for non-null parameters (none are defined)
   */
  public DigestMethodImpl(String algorithm, DigestMethodParameterSpec params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    if (algorithm == null) {
      throw new NullPointerException("Argument 'algorithm' must not be null");
    }
    if (getJCAName(algorithm) == null) {
      throw new NoSuchAlgorithmException("Unsupported digest algorithm " + algorithm);
    }
    if (params != null) {
      throw new InvalidAlgorithmParameterException("No parameters defined for " + algorithm);
    }
    algorithm_ = algorithm;
  }

  public DigestMethodImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
    if (algorithm_ == null) {
      throw new MarshalException("ds:DigestMethod without Algorithm attribute");
    }
  }

  /**
   * The JCA name of the digest identified by an XML-Signature URI, or null.
   */
  public static String getJCAName(String algorithmURI) {
    return (String) JCA_NAMES.get(algorithmURI);
  }

  public String getAlgorithm() {
    return algorithm_;
  }

  public AlgorithmParameterSpec getParameterSpec() {
    return null;
  }

  public String getLocalName() {
    return "DigestMethod";
  }

  /**
   * Digests everything the stream yields.
   */
  public byte[] calculateDigestValue(InputStream in) throws IOException {
    try {
      return newMessageDigest().digest(in.readAllBytes());
    } catch (NoSuchAlgorithmException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  byte[] digest(byte[] data) throws XMLSignatureException {
    try {
      return newMessageDigest().digest(data);
    } catch (NoSuchAlgorithmException e) {
      throw new XMLSignatureException(e);
    }
  }

  private MessageDigest newMessageDigest() throws NoSuchAlgorithmException {
    String name = getJCAName(algorithm_);
    if (name == null) {
      throw new NoSuchAlgorithmException("Unsupported digest algorithm " + algorithm_);
    }
    return MessageDigest.getInstance(name);
  }

  protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
    super.marshalAttributes(context, element);
    element.setAttributeNS(null, "Algorithm", algorithm_);
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    Attr a = (Attr) attributes.getNamedItemNS(null, "Algorithm");
    algorithm_ = (a == null) ? null : a.getValue();
  }
}
