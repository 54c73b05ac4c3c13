// Stand-in for the outside class iaik.xml.crypto.XSecProvider: only the members this project calls; a java.security.Provider for the stand-in factories, c14n through the JDK's "XMLDSig" provider, digests from the JDK, base64 with java.util.Base64.
package iaik.xml.crypto;

import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.utils.URIDereferencerImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.crypto.Data;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Node;

/**
 * The XML-Signature provider. Install it first: Security.insertProviderAt(new XSecProvider(), 1).
 * <p>
 * It also keeps the delegation map: for a key such as "TransformService." + algorithm, the
 * provider that the framework asks for that service. The canonicalization algorithms are
 * pre-registered to an instance of this provider.
 */
public class XSecProvider extends Provider {

  private static final String C14N_SERVICE = "iaik.xml.crypto.alg.transform.C14NTransformService";

  private static final String[] C14N = { CanonicalizationMethod.INCLUSIVE,
      CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS, CanonicalizationMethod.EXCLUSIVE,
      CanonicalizationMethod.EXCLUSIVE_WITH_COMMENTS, CanonicalizationMethod.INCLUSIVE_11,
      CanonicalizationMethod.INCLUSIVE_11_WITH_COMMENTS };

  private static final String[] DIGESTS = { DigestMethod.SHA1, DigestMethod.SHA224, DigestMethod.SHA256,
      DigestMethod.SHA384, DigestMethod.SHA512, DigestMethod.SHA3_224, DigestMethod.SHA3_256,
      DigestMethod.SHA3_384, DigestMethod.SHA3_512 };

  private static final Map DELEGATION = new HashMap();

  static {
    XSecProvider c14n = new XSecProvider();
    for (int i = 0; i < C14N.length; i++) {
      DELEGATION.put("TransformService." + C14N[i], c14n);
    }
  }

  public XSecProvider() {
    super("XSec", "1.0", "XML-Signature and XAdES (DOM) on the JDK's XMLDSig provider");
    put("XMLSignatureFactory.DOM", "iaik.xml.crypto.xades.impl.dom.XAdESSignatureFactory");
    put("KeyInfoFactory.DOM", "iaik.xml.crypto.dsig.keyinfo.KeyInfoFactory");
    put("QualifyingPropertiesFactory.DOM", "iaik.xml.crypto.xades.impl.dom.QualifyingPropertiesFactory");
    for (int i = 0; i < C14N.length; i++) {
      put("TransformService." + C14N[i], C14N_SERVICE);
      put("TransformService." + C14N[i] + " MechanismType", "DOM");
    }
    put("TransformService." + Transform.BASE64, Base64Transform.class.getName());
    put("TransformService." + Transform.BASE64 + " MechanismType", "DOM");
    put("CertificateFactory.X.509", "iaik.x509.X509CertificateFactorySpi");
    // MessageDigest by XML-Signature URI: a fresh JDK digest of the matching JCA name
    for (int i = 0; i < DIGESTS.length; i++) {
      final String jcaName = DigestMethodImpl.getJCAName(DIGESTS[i]);
      putService(new Provider.Service(this, "MessageDigest", DIGESTS[i], MessageDigest.class.getName(), null, null) {
        public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
          return MessageDigest.getInstance(jcaName);
        }
      });
    }
  }

  /**
   * The dereferencer for same-document and external URIs.
   */
  public URIDereferencer getURIDereferencer() {
    return new URIDereferencerImpl();
  }

  /**
   * Registers provider for key (e.g. "TransformService." + algorithm), and under each of the
   * alias keys, if any.
   */
  public static void setDelegationProvider(String key, Provider provider, String[] aliases) {
    synchronized (DELEGATION) {
      DELEGATION.put(key, provider);
      if (aliases != null) {
        for (int i = 0; i < aliases.length; i++) {
          DELEGATION.put(aliases[i], provider);
        }
      }
    }
  }

  /**
   * The provider registered for key, else fallback.
   */
  public static Provider getDelegationProvider(String key, Provider fallback) throws NoSuchAlgorithmException {
    Provider p;
    synchronized (DELEGATION) {
      p = (Provider) DELEGATION.get(key);
    }
    return (p != null) ? p : fallback;
  }

  /**
   * The base64 transform, usable without being marshalled: decodes the text nodes of a node set
   * in order.
   */
  public static final class Base64Transform extends TransformService {

    public void init(TransformParameterSpec params) throws InvalidAlgorithmParameterException {
      if (params != null) {
        throw new InvalidAlgorithmParameterException("The base64 transform has no parameters");
      }
    }

    public void init(XMLStructure parent, XMLCryptoContext context) {
    }

    public void marshalParams(XMLStructure parent, XMLCryptoContext context) {
    }

    public AlgorithmParameterSpec getParameterSpec() {
      return null;
    }

    public Data transform(Data data, XMLCryptoContext context) throws TransformException {
      StringBuilder text = new StringBuilder();
      for (Iterator it = ((NodeSetData) data).iterator(); it.hasNext();) {
        Node n = (Node) it.next();
        if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
          text.append(n.getNodeValue());
        }
      }
      try {
        return new OctetStreamData(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text.toString())));
      } catch (IllegalArgumentException e) {
        throw new TransformException("Input is no valid Base64", e);
      }
    }

    public Data transform(Data data, XMLCryptoContext context, OutputStream os) throws TransformException {
      try {
        os.write(((OctetStreamData) transform(data, context)).getOctetStream().readAllBytes());
      } catch (IOException e) {
        throw new TransformException(e);
      }
      return null;
    }

    public boolean isFeatureSupported(String feature) {
      if (feature == null) {
        throw new NullPointerException();
      }
      return false;
    }
  }
}
