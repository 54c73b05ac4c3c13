/*
 * Gives the tests one way into the XML signature and XAdES factories of the registered provider,
 * plus ready-made parts for building, signing and reading back a signature. The static block runs
 * once when the class loads. It reuses a provider already registered as "XSec", or installs a new
 * XSecProvider, and then gets both "DOM" factories from that provider. signBES chains
 * dataDocument, signedSignatureProperties, newSignature and sign. readBack sends a signed document
 * through serialize and parse, then unmarshals it with a context from validateContext. The Ids
 * "data-1", "Signature-1" and "SignedProperties-1" are fixed, so the references built here point
 * at the element that dataDocument creates.
 */
package iaik.xml.crypto.xades;

import iaik.tsp.server.TsaStandInServer;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.utils.KeySelectorImpl;
import iaik.xml.crypto.xades.dom.DOMExtensionContext;
import iaik.xml.crypto.xades.impl.HTTPTSPTimeStampProcessor;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Test helper: joins the library as a user program does. It installs XSecProvider, gets the two factories,
 * signs a small document XAdES-BES, serializes, parses and reads a signature back.
 */
public class XAdESTestSupport {

  /**
   * sign and extendContext both put their HTTP time-stamp processor into the context under this
   * key.
   */
  public static final String TSP_KEY = "iaik.xml.crypto.xades.timestamp.TimeStampProcessor";
  /**
   * The second reference in newSignature carries this Type, which marks it as pointing at
   * SignedProperties.
   */
  public static final String SIGNED_PROPERTIES_TYPE = "http://uri.etsi.org/01903#SignedProperties";

  public static final Provider PROVIDER;
  public static final XMLSignatureFactory FAC;
  public static final QualifyingPropertiesFactory QPF;

  static {
    // A new provider is inserted only when none is registered under "XSec". Position 1 makes it
    // the most preferred, so lookups that name no provider also reach it.
    Provider p = Security.getProvider("XSec");
    if (p == null) {
      p = new XSecProvider();
      Security.insertProviderAt(p, 1);
    }
    PROVIDER = p;
    try {
      FAC = XMLSignatureFactory.getInstance("DOM", PROVIDER);
      QPF = QualifyingPropertiesFactory.getInstance("DOM", PROVIDER);
    } catch (Exception e) {
      // A static initializer cannot throw checked exceptions, so a failed factory lookup is
      // rethrown as an error and the class stays unusable.
      throw new ExceptionInInitializerError(e);
    }
  }

  public static Document parse(String xml) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Namespace awareness lets validateContext find ds:Signature with getElementsByTagNameNS.
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
  }

  public static String serialize(Node n) throws Exception {
    StringWriter w = new StringWriter();
    // A Transformer with no stylesheet copies the node unchanged and writes it out as XML text.
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(n), new StreamResult(w));
    return w.toString();
  }

  /** A document with one data element &lt;data Id="data-1"&gt;. */
  public static Document dataDocument() throws Exception {
    return parse("<doc><data Id=\"data-1\">payload to sign</data></doc>");
  }

  public static Element dataElement(Document doc) {
    // Returns null when the document has no "data" element; validateContext checks for that case.
    return (Element) doc.getElementsByTagName("data").item(0);
  }

  public static DigestMethod sha256() throws Exception {
    return FAC.newDigestMethod(DigestMethod.SHA256, null);
  }

  public static CanonicalizationMethod c14n() throws Exception {
    // Inclusive canonicalization takes no parameters, so the spec is null.
    return FAC.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null);
  }

  public static KeyInfo keyInfo(X509Certificate cert) {
    KeyInfoFactory kif = FAC.getKeyInfoFactory();
    // The KeyInfo holds one X509Data with only the given certificate; no chain certificates are
    // added.
    return kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert))));
  }

  /** SignedSignatureProperties with a signing time set at signing and a SigningCertificate of the signer. */
  public static SignedSignatureProperties signedSignatureProperties(X509Certificate signer) throws Exception {
    // The CertID digests the signer certificate with SHA-256. The remaining optional signed
    // signature properties are passed as null.
    return QPF.newSignedSignatureProperties(QPF.newSigningTime(),
        QPF.newSigningCertificate(Collections.singletonList(QPF.newCertID(null, signer, sha256()))), null, null, null,
        null);
  }

  /**
   * A signature "Signature-1" over the data element and over the SignedProperties "SignedProperties-1", its
   * QualifyingProperties in a ds:Object.
   */
  public static XMLSignature newSignature(SignedProperties sp, UnsignedProperties up, String signatureMethod,
      X509Certificate signer) throws Exception {
    // When up is null, the overload without unsigned properties is used. "#Signature-1" matches
    // the Id given to the signature below.
    QualifyingProperties qp = up == null ? QPF.newQualifyingProperties(sp, "#Signature-1", null)
        : QPF.newQualifyingProperties(sp, up, "#Signature-1", null);
    // Both references use SHA-256 and no transforms. The second fragment is built from sp.getId(),
    // so sp must carry an Id.
    List refs = Arrays.asList(new Reference[] { FAC.newReference("#data-1", sha256()),
        FAC.newReference("#" + sp.getId(), sha256(), null, SIGNED_PROPERTIES_TYPE, null) });
    // The caller chooses signatureMethod, so the key later given to sign must suit that algorithm.
    SignedInfo si = FAC.newSignedInfo(c14n(), FAC.newSignatureMethod(signatureMethod, null), refs);
    return FAC.newXMLSignature(si, keyInfo(signer),
        Collections.singletonList(FAC.newXMLObject(Collections.singletonList(qp), null, null, null)), "Signature-1",
        "SignatureValue-1");
  }

  /** Signs an enveloped XAdES-BES (RSA-SHA256) into a new data document; a TSA, if given, serves the context. */
  public static Document signBES(TestPki pki, TsaStandInServer tsa) throws Exception {
    Document doc = dataDocument();
    SignedProperties sp = QPF.newSignedProperties(signedSignatureProperties(pki.signerCert), null,
        "SignedProperties-1");
    XMLSignature sig = newSignature(sp, null, SignatureMethod.RSA_SHA256, pki.signerCert);
    sign(sig, doc, pki.signerKeys.getPrivate(), tsa);
    return doc;
  }

  public static void sign(XMLSignature sig, Document doc, java.security.Key key, TsaStandInServer tsa)
      throws Exception {
    // With the document element as parent, the ds:Signature is appended inside the signed
    // document, making it enveloped.
    DOMSignContext ctx = new DOMSignContext(key, doc.getDocumentElement());
    // A parsed DOM does not know that "Id" is an ID attribute. It must be registered before sign,
    // or "#data-1" cannot be dereferenced.
    ctx.setIdAttributeNS(dataElement(doc), null, "Id");
    if (tsa != null) {
      // A time-stamp processor is put into the context only when a TSA is passed.
      ctx.put(TSP_KEY, new HTTPTSPTimeStampProcessor(tsa.getHttpUrl()));
    }
    sig.sign(ctx);
  }

  /** A validate context over the first ds:Signature of the document, keys from its KeyInfo. */
  public static DOMValidateContext validateContext(Document doc) {
    // Takes the first ds:Signature in document order, or null if there is none.
    Element sigElem = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
    DOMValidateContext ctx = new DOMValidateContext(new KeySelectorImpl(), sigElem);
    Element data = dataElement(doc);
    if (data != null) {
      ctx.setIdAttributeNS(data, null, "Id");
    }
    return ctx;
  }

  /** Serializes the document, parses it again and unmarshals its signature. */
  public static XAdESSignature readBack(Document doc, DOMValidateContext[] ctxOut) throws Exception {
    // The text round trip drops ID registrations, so validateContext registers the Id again on the
    // freshly parsed document.
    Document again = parse(serialize(doc));
    DOMValidateContext ctx = validateContext(again);
    // ctxOut is a one-element out-parameter that hands the caller the context it needs to
    // validate.
    ctxOut[0] = ctx;
    return (XAdESSignature) FAC.unmarshalXMLSignature(ctx);
  }

  /** An extension context holding an HTTP time-stamp processor for the TSA. */
  public static DOMExtensionContext extendContext(TsaStandInServer tsa) throws Exception {
    // Unlike sign, this method needs a non-null tsa.
    DOMExtensionContext ctx = new DOMExtensionContext();
    ctx.put(TSP_KEY, new HTTPTSPTimeStampProcessor(tsa.getHttpUrl()));
    return ctx;
  }
}
