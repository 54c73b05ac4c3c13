// Stand-in for the outside signature-method class of iaik.xml.crypto.dsig (the ds:SignatureMethod structure): signing and verifying are java.security.Signature and javax.crypto.Mac.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.spec.HMACParameterSpec;
import javax.xml.crypto.dsig.spec.SignatureMethodParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ds:SignatureMethod: maps the algorithm URI to a JCA Signature (r||s form for DSA and ECDSA, as
 * XML-Signature wants) or Mac.
 */
public class SignatureMethodImpl extends DOMStructure implements SignatureMethod {

  private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

  // URI -> {JCA name, PSS digest or null}
  private static final Map JCA = new HashMap();

  static {
    JCA.put(RSA_SHA1, new String[] { "SHA1withRSA", null });
    JCA.put(RSA_SHA224, new String[] { "SHA224withRSA", null });
    JCA.put(RSA_SHA256, new String[] { "SHA256withRSA", null });
    JCA.put(RSA_SHA384, new String[] { "SHA384withRSA", null });
    JCA.put(RSA_SHA512, new String[] { "SHA512withRSA", null });
    JCA.put(SHA1_RSA_MGF1, new String[] { "RSASSA-PSS", "SHA-1" });
    JCA.put(SHA224_RSA_MGF1, new String[] { "RSASSA-PSS", "SHA-224" });
    JCA.put(SHA256_RSA_MGF1, new String[] { "RSASSA-PSS", "SHA-256" });
    JCA.put(SHA384_RSA_MGF1, new String[] { "RSASSA-PSS", "SHA-384" });
    JCA.put(SHA512_RSA_MGF1, new String[] { "RSASSA-PSS", "SHA-512" });
    JCA.put(DSA_SHA1, new String[] { "SHA1withDSAinP1363Format", null });
    JCA.put(DSA_SHA256, new String[] { "SHA256withDSAinP1363Format", null });
    JCA.put(ECDSA_SHA1, new String[] { "SHA1withECDSAinP1363Format", null });
    JCA.put(ECDSA_SHA224, new String[] { "SHA224withECDSAinP1363Format", null });
    JCA.put(ECDSA_SHA256, new String[] { "SHA256withECDSAinP1363Format", null });
    JCA.put(ECDSA_SHA384, new String[] { "SHA384withECDSAinP1363Format", null });
    JCA.put(ECDSA_SHA512, new String[] { "SHA512withECDSAinP1363Format", null });
    JCA.put(HMAC_SHA1, new String[] { "HmacSHA1", null });
    JCA.put(HMAC_SHA224, new String[] { "HmacSHA224", null });
    JCA.put(HMAC_SHA256, new String[] { "HmacSHA256", null });
    JCA.put(HMAC_SHA384, new String[] { "HmacSHA384", null });
    JCA.put(HMAC_SHA512, new String[] { "HmacSHA512", null });
  }

  private String algorithm_;

  private SignatureMethodParameterSpec params_;

  public SignatureMethodImpl(String algorithm, SignatureMethodParameterSpec params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    if (algorithm == null) {
      throw new NullPointerException("Argument 'algorithm' must not be null");
    }
    if (!JCA.containsKey(algorithm)) {
      throw new NoSuchAlgorithmException("Unsupported signature algorithm " + algorithm);
    }
    if (params != null && !(isHmac(algorithm) && params instanceof HMACParameterSpec)) {
      throw new InvalidAlgorithmParameterException("Unsupported parameters for " + algorithm);
    }
    algorithm_ = algorithm;
    params_ = params;
  }

  public SignatureMethodImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  private static boolean isHmac(String algorithm) {
    return ((String[]) JCA.get(algorithm))[0].startsWith("Hmac");
  }

  public String getAlgorithm() {
    return algorithm_;
  }

  public AlgorithmParameterSpec getParameterSpec() {
    return params_;
  }

  public String getLocalName() {
    return "SignatureMethod";
  }

  /**
   * Signs (or MACs) the data with the key.
   */
  byte[] sign(Key key, byte[] data) throws XMLSignatureException {
    String[] jca = (String[]) JCA.get(algorithm_);
    try {
      if (isHmac(algorithm_)) {
        Mac mac = Mac.getInstance(jca[0]);
        mac.init(key);
        return checkOutputLength(mac.doFinal(data));
      }
      if (!(key instanceof PrivateKey)) {
        throw new XMLSignatureException("Signing with " + algorithm_ + " needs a private key");
      }
      Signature s = newSignature(jca);
      s.initSign((PrivateKey) key);
      s.update(data);
      return s.sign();
    } catch (GeneralSecurityException e) {
      throw new XMLSignatureException("Cannot sign with " + algorithm_, e);
    }
  }

  /**
   * Checks a signature value (or MAC) over the data with the key.
   */
  boolean verify(Key key, byte[] data, byte[] value) throws XMLSignatureException {
    String[] jca = (String[]) JCA.get(algorithm_);
    try {
      if (isHmac(algorithm_)) {
        Mac mac = Mac.getInstance(jca[0]);
        mac.init(key);
        return MessageDigest.isEqual(checkOutputLength(mac.doFinal(data)), value);
      }
      if (!(key instanceof PublicKey)) {
        throw new XMLSignatureException("Verifying with " + algorithm_ + " needs a public key");
      }
      Signature s = newSignature(jca);
      s.initVerify((PublicKey) key);
      s.update(data);
      return s.verify(value);
    } catch (GeneralSecurityException e) {
      throw new XMLSignatureException("Cannot verify with " + algorithm_, e);
    }
  }

  private static Signature newSignature(String[] jca) throws GeneralSecurityException {
    Signature s = Signature.getInstance(jca[0]);
    if (jca[1] != null) {
      int len = MessageDigest.getInstance(jca[1]).getDigestLength();
      s.setParameter(new PSSParameterSpec(jca[1], "MGF1", new MGF1ParameterSpec(jca[1]), len, 1));
    }
    return s;
  }

  // an HMACOutputLength shorter than the MAC is refused (truncated MACs are forgeable)
  private byte[] checkOutputLength(byte[] mac) throws XMLSignatureException {
    // The check is an exact match, so a longer length fails too. With HMAC-SHA256 the MAC is 32
    // bytes, so only 256 passes, while 128 or 512 throw. The XML-Signature HMACOutputLength
    // parameter exists to express a truncated MAC, but this stub accepts no truncated length.
    if (params_ instanceof HMACParameterSpec && ((HMACParameterSpec) params_).getOutputLength() != mac.length * 8) {
      throw new XMLSignatureException("HMACOutputLength must be " + (mac.length * 8));
    }
    return mac;
  }

  protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
    super.marshalAttributes(context, element);
    element.setAttributeNS(null, "Algorithm", algorithm_);
    if (params_ instanceof HMACParameterSpec) {
      String prefix = (context == null) ? null : context.getNamespacePrefix(DSIG, context.getDefaultNamespacePrefix());
      Element len = element.getOwnerDocument().createElementNS(DSIG, getQualifiedName(prefix, "HMACOutputLength"));
      len.appendChild(element.getOwnerDocument().createTextNode(
          Integer.toString(((HMACParameterSpec) params_).getOutputLength())));
      element.appendChild(len);
    }
  }

  protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
    super.unmarshalAttributes(attributes, context);
    Element e = (Element) getNode();
    algorithm_ = e.getAttributeNS(null, "Algorithm");
    if (!JCA.containsKey(algorithm_)) {
      throw new MarshalException("Unsupported signature algorithm '" + algorithm_ + "'");
    }
  }

  protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE && DSIG.equals(n.getNamespaceURI())
          && "HMACOutputLength".equals(n.getLocalName())) {
        try {
          params_ = new HMACParameterSpec(Integer.parseInt(n.getTextContent().trim()));
        } catch (NumberFormatException ex) {
          throw new MarshalException("Invalid HMACOutputLength", ex);
        }
      }
    }
  }
}

