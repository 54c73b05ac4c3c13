/*
 * Tests that extend XAdES signatures with unsigned properties through the XAdESSignature append
 * methods, using one test PKI and one time-stamp server shared by all tests of the class. A
 * one-element Document array carries the current document: signFresh fills it, and check replaces
 * it with the document it read back, so further appends on the signature check returns go into the
 * document that the next check reads. Each extension step is followed by check, which
 * core-validates the signature, counts its time-stamps and verifies each against its rebuilt
 * input. appendRules shows the order the code needs: a signature must have been signed, or read
 * back and validated, before anything is appended, and time-stamps need a processor in the
 * context.
 */
package iaik.xml.crypto.xades;

import static iaik.xml.crypto.xades.XAdESTestSupport.*;
import static org.junit.Assert.*;

import iaik.tsp.server.TsaStandInServer;
import iaik.xml.crypto.xades.dom.DOMExtensionContext;
import iaik.xml.crypto.xades.impl.HTTPTSPTimeStampProcessor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Extends a XAdES-BES to -T, -C, -X, -XL and -A and adds the other unsigned properties through the
 * XAdESSignature append methods, on the signature object that signed and on one read back and
 * validated; after each step the document is read back, core-validated and its time-stamps verified.
 */
public class ExtendTest {

  /**
   * The XAdES 1.4.1 namespace, used in extendToA to find the RecomputedDigestValue element
   * directly in the DOM.
   */
  static final String XADES141 = "http://uri.etsi.org/01903/v1.4.1#";

  /**
   * Both are created once in start and shared by every test; the server is stopped in stop.
   */
  static TestPki pki;
  static TsaStandInServer tsa;

  @BeforeClass
  public static void start() throws Exception {
    pki = new TestPki("Extend CA");
    tsa = new TsaStandInServer(0, -1, -1);
  }

  @AfterClass
  public static void stop() {
    tsa.stop();
  }

  /**
   * Signs a BES (with the given unsigned properties, and a Manifest over detachedUri if given) into
   * doc[0]; returns the signature object that signed.
   */
  static XAdESSignature signFresh(Document[] doc, UnsignedProperties up, String detachedUri) throws Exception {
    // The array lets this helper hand back the new document as well as the signature.
    doc[0] = dataDocument();
    SignedProperties sp = QPF.newSignedProperties(signedSignatureProperties(pki.signerCert), null,
        "SignedProperties-1");
    XMLSignature sig = newSignature(sp, up, SignatureMethod.RSA_SHA256, pki.signerCert);
    // With a detached URI, a Manifest holding one reference to that URI is added in a new
    // ds:Object and referenced from SignedInfo with type Manifest.TYPE, so the detached file is
    // covered through the manifest.
    if (detachedUri != null) {
      // JSR 105 structures are immutable, so the references and objects are copied into new lists
      // and a new SignedInfo and signature are built from them.
      List refs = new ArrayList(sig.getSignedInfo().getReferences());
      refs.add(FAC.newReference("#Manifest-1", sha256(), null, Manifest.TYPE, null));
      List objects = new ArrayList(sig.getObjects());
      objects.add(FAC.newXMLObject(Collections.singletonList(FAC.newManifest(
          Collections.singletonList(FAC.newReference(detachedUri, sha256())), "Manifest-1")), null, null, null));
      // The Ids are set again because counterSignature refers to "#SignatureValue-1".
      sig = FAC.newXMLSignature(FAC.newSignedInfo(c14n(), sig.getSignedInfo().getSignatureMethod(), refs),
          sig.getKeyInfo(), objects, "Signature-1", "SignatureValue-1");
    }
    sign(sig, doc[0], pki.signerKeys.getPrivate(), null);
    // The object that signed is returned so appends can go onto it without reading the document
    // back.
    return (XAdESSignature) sig;
  }

  /**
   * Reads the signature of doc[0] back, asserts its core validity and that it holds the given number
   * of time-stamps, each verifying against its recomputed input; returns the read-back signature
   * (validated, so it can be extended further) and puts its document into doc[0].
   */
  static XAdESSignature check(Document[] doc, int timeStamps) throws Exception {
    // Out-parameter for the validate context readBack builds over the read document.
    DOMValidateContext[] ctx = new DOMValidateContext[1];
    XAdESSignature sig = readBack(doc[0], ctx);
    // Validating is also what makes the read-back signature extendable; appendRules shows an
    // unvalidated one is refused.
    assertTrue(sig.validate(ctx[0]));
    UnsignedSignatureProperties usp = usp(sig);
    // Signature, refs and archive time-stamps are counted together; e.g. after TS-1, X-1 and X-2
    // the count is 1 + 2 = 3.
    List ts = new ArrayList(usp.getSignatureTimeStamps());
    ts.addAll(usp.getRefsTimeStamps());
    ts.addAll(usp.getArchiveTimeStamps());
    assertEquals(timeStamps, ts.size());
    for (Iterator it = ts.iterator(); it.hasNext();) {
      XAdESTimeStamp t = (XAdESTimeStamp) it.next();
      // Each time-stamp rebuilds its input and compares it with the token's message imprint; the
      // Id names the failing one.
      assertTrue(t.getId(), t.validate(ctx[0]));
    }
    // The document is swapped for the read-back one, which the returned signature belongs to.
    doc[0] = ctx[0].getNode().getOwnerDocument();
    return sig;
  }

  /**
   * Assumes the qualifying, unsigned and unsigned signature properties all exist.
   */
  static UnsignedSignatureProperties usp(XAdESSignature sig) {
    return sig.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties();
  }

  /**
   * Wraps raw bytes for the validate calls of CertID, CRLRef and OCSPRef.
   */
  public static OctetStreamData octets(byte[] b) {
    return new OctetStreamData(new ByteArrayInputStream(b));
  }

  @Test
  public void extendToT() throws Exception {
    Document[] doc = new Document[1];
    XAdESSignature sig = signFresh(doc, null, null);
    // Appended on the signature object that signed, the first time-stamp gives a count of 1.
    sig.appendSignatureTimeStamp(QPF.newSignatureTimeStamp(c14n(), "TS-1", null), extendContext(tsa));
    sig = check(doc, 1);
    // The second time-stamp goes onto the read-back signature, so check must find both.
    sig.appendSignatureTimeStamp(QPF.newSignatureTimeStamp(c14n(), "TS-2", null), extendContext(tsa));
    check(doc, 2);
  }

  /** BES, then T and C on the fresh signature, then the v1.4.1 refs on the read-back one. */
  static XAdESSignature toC(Document[] doc, X509CRL crl, byte[] ocsp) throws Exception {
    XAdESSignature sig = signFresh(doc, null, null);
    sig.appendSignatureTimeStamp(QPF.newSignatureTimeStamp(c14n(), "TS-1", null), extendContext(tsa));
    // One CertID over the CA certificate with a SHA-256 digest.
    CompleteCertificateRefs ccr = QPF.newCompleteCertificateRefs(
        Collections.singletonList(QPF.newCertID(null, pki.caCert, sha256())), "CCR-1");
    // One CRL reference and one OCSP reference, both SHA-256; attribute refs are left null, which
    // is allowed as long as not all are null.
    CompleteRevocationRefs crr = QPF.newCompleteRevocationRefs(
        Collections.singletonList(QPF.newCRLRef(crl, sha256(), null)),
        Collections.singletonList(QPF.newOCSPRef(ocsp, sha256(), null)), null, "CRR-1");
    sig.appendValidationRefs(ccr, crr, null, null, extendContext(tsa));
    // Refs are not time-stamps, so only TS-1 is counted.
    sig = check(doc, 1);
    // Only the v1.4.1 certificate refs are given here, added to the read-back signature.
    sig.appendValidationRefsV2(QPF.newCompleteCertificateRefsV2(
        Collections.singletonList(QPF.newCertIDV2(null, pki.caCert, sha256(), true))), null, null, null,
        extendContext(tsa));
    return check(doc, 1);
  }

  @Test
  public void extendToC() throws Exception {
    Document[] doc = new Document[1];
    X509CRL crl = pki.crl(new X509Certificate[0]);
    byte[] ocsp = pki.ocsp(pki.signerCert);
    UnsignedSignatureProperties usp = usp(toC(doc, crl, ocsp));
    DOMValidateContext ctx = validateContext(doc[0]);
    CertID ca = (CertID) usp.getCompleteCertificateRefs().getCertRefs().get(0);
    // The CertID digest matches the CA's encoding but not the signer's, so validate really
    // compares digests.
    assertTrue(ca.validate(ctx, octets(pki.caCert.getEncoded())));
    assertFalse(ca.validate(ctx, octets(pki.signerCert.getEncoded())));
    assertTrue(((CRLRef) usp.getCompleteRevocationRefs().getCRLRefs().get(0)).validate(ctx, octets(crl.getEncoded())));
    assertTrue(((OCSPRef) usp.getCompleteRevocationRefs().getOCSPRefs().get(0)).validate(ctx, octets(ocsp)));
    assertEquals(1, usp.getCompleteCertificateRefsV2().getCertIDs().size());
    // the complete refs are not taken for the attribute refs
    assertFalse(usp.getCompleteCertificateRefs() instanceof AttributeCertificateRefs);
    assertFalse(usp.getCompleteRevocationRefs() instanceof AttributeRevocationRefs);
  }

  @Test
  public void extendToX() throws Exception {
    Document[] doc = new Document[1];
    // toC leaves TS-1 in place before the refs time-stamps are added.
    XAdESSignature sig = toC(doc, pki.crl(new X509Certificate[0]), pki.ocsp(pki.signerCert));
    sig.appendValidationRefsTimeStamp(QPF.newSigAndRefsTimeStamp(c14n(), "X-1", null), extendContext(tsa));
    // The same overloaded method takes a RefsOnlyTimeStamp; with X-1 the count is TS-1 plus two
    // refs time-stamps, 3.
    sig.appendValidationRefsTimeStamp(QPF.newRefsOnlyTimeStamp(c14n(), "X-2", null), extendContext(tsa));
    sig = check(doc, 3);
    sig.appendValidationRefsTimeStampV2(QPF.newSigAndRefsTimeStampV2(c14n(), "X-3", null), extendContext(tsa));
    sig.appendValidationRefsTimeStampV2(QPF.newRefsOnlyTimeStampV2(c14n(), "X-4", null), extendContext(tsa));
    // X-3 and X-4 bring the total to 5, of which 4 are refs time-stamps.
    assertEquals(4, usp(check(doc, 5)).getRefsTimeStamps().size());
  }

  @Test
  public void extendToXL() throws Exception {
    Document[] doc = new Document[1];
    X509CRL crl = pki.crl(new X509Certificate[0]);
    byte[] ocsp = pki.ocsp(pki.signerCert);
    XAdESSignature sig = toC(doc, crl, ocsp);
    sig.appendValidationRefsTimeStamp(QPF.newSigAndRefsTimeStamp(c14n(), "X-1", null), extendContext(tsa));
    // The signer comes first and the CA second, which is why index 1 is compared with the CA
    // below.
    CertificateValues cv = QPF.newCertificateValues(Arrays.asList(new Object[] {
        QPF.newEncapsulatedX509Certificate(pki.signerCert, null, null),
        QPF.newEncapsulatedX509Certificate(pki.caCert, null, null) }), "CV-1");
    RevocationValues rv = QPF.newRevocationValues(
        Collections.singletonList(QPF.newEncapsulatedCRLValue(crl, null, null)),
        Collections.singletonList(QPF.newEncapsulatedOCSPValue(ocsp, null, null)), null, "RV-1");
    sig.appendValidationValues(cv, rv, null, null, extendContext(tsa));
    // TS-1 and X-1 are the only time-stamps; values are not counted.
    sig = check(doc, 2);
    // Validation data for the TSA certificate, tied by the URI "#X-1" to the refs time-stamp.
    sig.appendTimeStampValidationData(QPF.newTimeStampValidationData(
        Collections.singletonList(QPF.newEncapsulatedX509Certificate(tsa.getTsaCertificate(), null, null)),
        null, null, null, "TVD-1", "#X-1"), extendContext(tsa));
    // Validation data adds no time-stamp, so the count stays 2.
    sig = check(doc, 2);
    // The other factory form takes a ready CertificateValues and points at TS-1.
    sig.appendTimeStampValidationData(QPF.newTimeStampValidationData(QPF.newCertificateValues(
        Collections.singletonList(QPF.newEncapsulatedX509Certificate(tsa.getTsaCertificate(), null, null)), null),
        null, "TVD-2", "#TS-1"), extendContext(tsa));
    UnsignedSignatureProperties usp = usp(check(doc, 2));
    assertEquals(pki.caCert, ((EncapsulatedX509Certificate) usp.getCertificateValues().getCertificates().get(1))
        .getX509Certificate());
    assertEquals(crl, ((EncapsulatedCRLValue) usp.getRevocationValues().getCRLValues().get(0)).getCRL());
    assertArrayEquals(ocsp, ((EncapsulatedOCSPValue) usp.getRevocationValues().getOCSPValues().get(0))
        .getOCSPResponse());
    // X-1 is the first refs time-stamp, so the lookup should return the data whose URI is "#X-1".
    TimeStampValidationData tvd = usp.getTimestampValidationData((XAdESTimeStamp) usp.getRefsTimeStamps().get(0));
    assertEquals(tsa.getTsaCertificate(), ((EncapsulatedX509Certificate) tvd.getCertificateValues()
        .getCertificates().get(0)).getX509Certificate());
    tvd = usp.getTimestampValidationData((XAdESTimeStamp) usp.getSignatureTimeStamps().get(0));
    assertEquals("TVD-2", tvd.getId());
    assertEquals("#TS-1", tvd.getURI());
  }

  @Test
  public void extendToA() throws Exception {
    Document[] doc = new Document[1];
    // A real temporary file gives the Manifest reference a resolvable file URI.
    File f = File.createTempFile("detached", ".txt");
    f.deleteOnExit();
    byte[] data = "detached data".getBytes("UTF-8");
    Files.write(f.toPath(), data);
    XAdESSignature sig = signFresh(doc, null, f.toURI().toString());
    sig.appendSignatureTimeStamp(QPF.newSignatureTimeStamp(c14n(), "TS-1", null), extendContext(tsa));
    // Archive time-stamp A-1 after TS-1; check then counts 2.
    sig.appendArchiveTimeStamp(QPF.newArchiveTimeStamp(c14n(), "A-1", null), extendContext(tsa));
    sig = check(doc, 2);
    // Renewed digests use SHA-512, different from the SHA-256 of the references.
    sig.appendRenewedDigests(QPF.newRenewedDigests(FAC.newDigestMethod(DigestMethod.SHA512, null), "RD-1"),
        extendContext(tsa));
    // The 1.3.2 form is only offered by the implementation factory, hence the cast.
    sig.appendArchiveTimeStamp(((iaik.xml.crypto.xades.impl.dom.QualifyingPropertiesFactory) QPF)
        .newArchiveTimeStamp132(c14n(), "A-2", null), extendContext(tsa));
    sig = check(doc, 3);
    List ats = usp(sig).getArchiveTimeStamps();
    // The archive time-stamps are listed in append order: the default form first, the 1.3.2 form
    // second.
    assertTrue(ats.get(0) instanceof ArchiveTimeStamp141);
    assertTrue(ats.get(1) instanceof ArchiveTimeStamp132);
    // the manifest reference is the 4th after the three of SignedInfo
    assertEquals(4, ((RecomputedDigestValue) usp(sig).getRenewedDigests().getRecomputedDigestValues().get(0))
        .getOrder());
    // The stored value is the Base64 SHA-512 of the file's bytes; whitespace is removed because
    // the Base64 text may be line-wrapped.
    assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-512").digest(data)),
        doc[0].getElementsByTagNameNS(XADES141, "RecomputedDigestValue").item(0).getTextContent().replaceAll("\\s", ""));
  }

  /** A validate context over the signature of a parsed copy of doc, the signer's key given, not read from KeyInfo. */
  static DOMValidateContext keyContext(Document doc) throws Exception {
    // Serializing and parsing gives an independent copy, and the key selector supplies the public
    // key since the signature carries no KeyInfo.
    DOMValidateContext ctx = validateContext(parse(serialize(doc)));
    ctx.setKeySelector(KeySelector.singletonKeySelector(pki.signerKeys.getPublic()));
    return ctx;
  }

  /**
   * A signature without KeyInfo extended to -A through a context wrapping its validate context, then
   * validation data without URI for the archive time-stamp.
   */
  @Test
  public void extendWithoutKeyInfoThroughWrappedContext() throws Exception {
    Document doc = dataDocument();
    SignedProperties sp = QPF.newSignedProperties(signedSignatureProperties(pki.signerCert), null,
        "SignedProperties-1");
    XMLSignature s = newSignature(sp, null, SignatureMethod.RSA_SHA256, pki.signerCert);
    // The signature is rebuilt with a null KeyInfo before signing.
    sign(FAC.newXMLSignature(s.getSignedInfo(), null, s.getObjects(), "Signature-1", "SignatureValue-1"), doc,
        pki.signerKeys.getPrivate(), null);
    DOMValidateContext ctx = keyContext(doc);
    XAdESSignature sig = (XAdESSignature) FAC.unmarshalXMLSignature(ctx);
    assertTrue(sig.validate(ctx));
    // The extension context wraps the validate context, which must keep the key selector that the
    // assert checks next.
    DOMExtensionContext ext = new DOMExtensionContext(ctx);
    // The processor is put in by hand, as extendContext is not used here.
    ext.put(TSP_KEY, new HTTPTSPTimeStampProcessor(tsa.getHttpUrl()));
    assertSame(ctx.getKeySelector(), ext.getKeySelector());
    sig.appendArchiveTimeStamp(QPF.newArchiveTimeStamp(c14n(), "A-1", null), ext);
    // A null URI leaves the validation data unbound; the last assert expects it to be found for
    // the archive time-stamp.
    sig.appendTimeStampValidationData(QPF.newTimeStampValidationData(
        Collections.singletonList(QPF.newEncapsulatedX509Certificate(tsa.getTsaCertificate(), null, null)),
        null, null, null, "TVD-1", null), ext);
    // The appends went into the document of ctx, which is read again for validation.
    ctx = keyContext(ctx.getNode().getOwnerDocument());
    sig = (XAdESSignature) FAC.unmarshalXMLSignature(ctx);
    assertTrue(sig.validate(ctx));
    XAdESTimeStamp ats = (XAdESTimeStamp) usp(sig).getArchiveTimeStamps().get(0);
    assertTrue(ats.validate(ctx));
    assertEquals("TVD-1", usp(sig).getTimestampValidationData(ats).getId());
  }

  /** A counter-signature (EC key) over the SignatureValue of the signature. */
  static CounterSignature counterSignature(String id) throws Exception {
    // An ECDSA signature whose one reference targets "#SignatureValue-1" with the
    // CountersignedSignature type, carrying the EC certificate in KeyInfo.
    XMLSignature cs = FAC.newXMLSignature(FAC.newSignedInfo(c14n(),
        FAC.newSignatureMethod(SignatureMethod.ECDSA_SHA256, null), Collections.singletonList(FAC.newReference(
            "#SignatureValue-1", sha256(), null, "http://uri.etsi.org/01903#CountersignedSignature", null))),
        keyInfo(pki.ecCert), null, id, null);
    // The private EC key is given through a key selector, so the counter-signature can be signed
    // when it is appended.
    return QPF.newCounterSignature(cs, KeySelector.singletonKeySelector(pki.ecKeys.getPrivate()));
  }

  @Test
  public void counterSignatures() throws Exception {
    Document[] doc = new Document[1];
    // the list is kept as given and later appends add to it
    UnsignedProperties up = QPF.newUnsignedProperties(QPF.newUnsignedSignatureProperties(
        new ArrayList(Collections.singletonList(counterSignature("CS-1"))), null), null, null);
    // CS-1 is already present when signing; later appends add to the same mutable list.
    XAdESSignature sig = signFresh(doc, up, null);
    sig.appendCounterSignature(counterSignature("CS-2"), extendContext(tsa));
    // Counter-signatures are not time-stamps, so 0 is expected.
    sig = check(doc, 0);
    sig.appendCounterSignature(counterSignature("CS-3"), extendContext(tsa));
    DOMValidateContext[] ctx = new DOMValidateContext[1];
    // Read by hand rather than through check, so the context is at hand to validate each
    // counter-signature.
    sig = readBack(doc[0], ctx);
    assertTrue(sig.validate(ctx[0]));
    List cs = usp(sig).getCounterSignatures();
    assertEquals(3, cs.size());
    // Order follows the appends, so index i holds CS-(i+1).
    for (int i = 0; i < 3; i++) {
      XMLSignature c = ((CounterSignature) cs.get(i)).getSignature();
      assertEquals("CS-" + (i + 1), c.getId());
      assertTrue(c.getId(), c.validate(ctx[0]));
    }
  }

  @Test
  public void otherUnsignedProperties() throws Exception {
    Document[] doc = new Document[1];
    XAdESSignature sig = signFresh(doc, null, null);
    SPDocSpecification spec = QPF.newSPDocSpecification("urn:oid:1.2.3.4", null, null, null);
    // The policy store holds the bytes of "policy" and a URN document specification; they are read
    // back and decoded from UTF-8 below.
    sig.appendSignaturePolicyStore(QPF.newSignaturePolicyStore(spec, "policy".getBytes("UTF-8")), extendContext(tsa));
    sig = check(doc, 0);
    // An element in a foreign namespace serves as the content of the unsigned data object
    // property.
    Document note = parse("<note xmlns=\"urn:test\">unsigned</note>");
    sig.appendUnsignedDataObjectProperty(QPF.newUnsignedDataObjectProperty(Collections.singletonList(
        new javax.xml.crypto.dom.DOMStructure(note.getDocumentElement()))), extendContext(tsa));
    sig = check(doc, 0);
    assertEquals("policy", new String(usp(sig).getSignaturePolicyStore().getSignaturePolicyDocument(), "UTF-8"));
    UnsignedDataObjectProperty udp = (UnsignedDataObjectProperty) sig.getQualifyingProperties()
        .getUnsignedProperties().getUnsignedDataObjectProperties().getUnsignedDataObjectProperties().get(0);
    assertEquals(1, udp.getContent().size());
    // The element must be copied into the signature document exactly once.
    assertEquals(1, doc[0].getElementsByTagNameNS("urn:test", "note").getLength());
  }

  /** Appending needs a signed (or read back and validated) signature, and time-stamps a processor. */
  @Test
  public void appendRules() throws Exception {
    Document[] doc = new Document[1];
    SignedProperties sp = QPF.newSignedProperties(signedSignatureProperties(pki.signerCert), null, "SP-1");
    // Built but never signed, so every append must be refused.
    XAdESSignature unsigned = (XAdESSignature) newSignature(sp, null, SignatureMethod.RSA_SHA256, pki.signerCert);
    // Only the document is used; the signing object is dropped.
    signFresh(doc, null, null);
    DOMValidateContext[] ctx = new DOMValidateContext[1];
    // Read back but not yet validated, so it is refused too.
    XAdESSignature notValidated = readBack(doc[0], ctx);
    XAdESSignature[] refused = { unsigned, notValidated };
    for (int i = 0; i < refused.length; i++) {
      try {
        refused[i].appendSignatureTimeStamp(QPF.newSignatureTimeStamp(c14n(), null, null), extendContext(tsa));
        fail();
      } catch (XMLSignatureException e) {
        // The time-stamp refusal must mention that the signature has to be signed before.
        assertTrue(e.getMessage(), e.getMessage().indexOf("signed before") >= 0);
      }
      try {
        refused[i].appendCounterSignature(counterSignature("CS-1"), extendContext(tsa));
        fail();
      } catch (XMLSignatureException e) {
      }
    }
    // After validation the signature can be extended, but the empty extension context holds no
    // time-stamp processor.
    assertTrue(notValidated.validate(ctx[0]));
    Document read = ctx[0].getNode().getOwnerDocument();
    try {
      notValidated.appendArchiveTimeStamp(QPF.newArchiveTimeStamp(c14n(), null, null), new DOMExtensionContext());
      fail();
    } catch (XMLSignatureException e) {
      // The archive time-stamp fails and the message names TimeStampProcessor.
      assertTrue(e.getMessage(), e.getMessage().indexOf("TimeStampProcessor") >= 0);
    }
    try {
      // A refs time-stamp without a processor fails the same way, and afterwards the document
      // holds no UnsignedProperties.
      notValidated.appendValidationRefsTimeStamp(QPF.newSigAndRefsTimeStamp(c14n(), null, null),
          new DOMExtensionContext());
      fail();
    } catch (XMLSignatureException e) {
    }
    // nothing was added to the document
    assertEquals(0, read.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "UnsignedProperties")
        .getLength());
  }
}
