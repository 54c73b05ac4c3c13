package iaik.xml.crypto.xades.form;

import static iaik.xml.crypto.xades.ExtendTest.octets;
import static iaik.xml.crypto.xades.XAdESTestSupport.*;
import static org.junit.Assert.*;

import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.PKIConfiguration;
import iaik.pki.PKIProfile;
import iaik.tsp.server.TsaStandInServer;
import iaik.xml.crypto.pki.xades.impl.XAdESCertificatePathValidatorImpl;
import iaik.xml.crypto.xades.AttributeRevocationRefs;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.TestPki;
import iaik.xml.crypto.xades.XAdESSignature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Validates signatures by form (BES, EPES, T, C, X, XL, A) with a path validator over a trust folder
 * holding the test CA and the TSA certificate; the CRL and OCSP response lie beside the document.
 */
public class FormsTest {

  static TestPki pki;
  static TsaStandInServer tsa;
  static XAdESCertificatePathValidatorImpl validator;
  static X509CRL crl;
  static byte[] ocsp;

  @BeforeClass
  public static void start() throws Exception {
    pki = new TestPki("Forms CA");
    tsa = new TsaStandInServer(0, -1, -1);
    validator = validator(pki, tsa);
    crl = pki.crl(new X509Certificate[0]);
    ocsp = pki.ocsp(pki.signerCert);
  }

  @AfterClass
  public static void stop() {
    tsa.stop();
  }

  /** A validator over a trust folder with sub-folders "ca" (the CA) and "tsa" (the TSA's certificate). */
  static XAdESCertificatePathValidatorImpl validator(TestPki pki, TsaStandInServer tsa) throws Exception {
    File trust = TestPki.trustDir(new X509Certificate[] { pki.caCert });
    write(new File(trust, "tsa/tsa.cer"), tsa.getTsaCertificate().getEncoded());
    return new XAdESCertificatePathValidatorImpl(new PKIConfiguration(trust.getPath()), new PKIProfile(),
        new TransactionIdImpl("forms"));
  }

  static void write(File f, byte[] data) throws Exception {
    f.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(f);
    out.write(data);
    out.close();
  }

  /** Writes the document into a new folder beside the given CRL and OCSP response, parses it from there. */
  static Document store(Document doc, X509CRL crl, byte[] ocsp) throws Exception {
    File dir = File.createTempFile("sig", "");
    dir.delete();
    write(new File(dir, "sig.xml"), serialize(doc).getBytes("UTF-8"));
    write(new File(dir, "ca.crl"), crl.getEncoded());
    if (ocsp != null) {
      write(new File(dir, "signer.ocsp"), ocsp);
    }
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(new File(dir, "sig.xml"));
  }

  static XAdESSignature read(Document doc, DOMValidateContext[] ctx) throws Exception {
    ctx[0] = validateContext(doc);
    return (XAdESSignature) FAC.unmarshalXMLSignature(ctx[0]);
  }

  /**
   * Validates the document's signature with the form and asserts the result code and, for each
   * "Property=CODE", a sub-result of that property with that code; returns the signature.
   */
  static XAdESSignature check(BES form, Document doc, String expected, String... subResults) throws Exception {
    DOMValidateContext[] ctx = new DOMValidateContext[1];
    XAdESSignature sig = read(doc, ctx);
    XAdESFormValidationResult r = form.validate(sig, ctx[0]);
    assertEquals(r.toString(), expected, r.getResultCode());
    for (int i = 0; i < subResults.length; i++) {
      String[] pc = subResults[i].split("=");
      boolean found = false;
      for (Iterator it = r.getPropertyResultByName(pc[0]).iterator(); it.hasNext();) {
        found |= ((XAdESPropertyValidationResult) it.next()).getResultCode().equals(pc[1]);
      }
      assertTrue(subResults[i] + " in\n" + r, found);
    }
    return sig;
  }

  /**
   * Appends CompleteCertificateRefs (the CA), CompleteRevocationRefs (the CRL and, if given, the OCSP response
   * with the given URI) and the given AttributeRevocationRefs.
   */
  static void appendRefs(XAdESSignature sig, TestPki pki, X509CRL crl, byte[] ocsp, String ocspUri,
      AttributeRevocationRefs arr) throws Exception {
    sig.appendValidationRefs(QPF.newCompleteCertificateRefs(
        Collections.singletonList(QPF.newCertID(null, pki.caCert, sha256())), "CCR-1"),
        QPF.newCompleteRevocationRefs(Collections.singletonList(QPF.newCRLRef(crl, sha256(), null)),
            ocsp == null ? null : Collections.singletonList(QPF.newOCSPRef(ocsp, sha256(), ocspUri)), null, "CRR-1"),
        null, arr, extendContext(tsa));
  }

  /** A signature of the PKI's signer extended to -C, stored beside the CRL and OCSP response. */
  static Document toC(TestPki pki, X509CRL crl, byte[] ocsp) throws Exception {
    Document doc = signBES(pki, null);
    DOMValidateContext[] ctx = new DOMValidateContext[1];
    XAdESSignature sig = read(doc, ctx);
    assertTrue(sig.validate(ctx[0]));
    sig.appendSignatureTimeStamp(QPF.newSignatureTimeStamp(c14n(), "TS-1", null), extendContext(tsa));
    appendRefs(sig, pki, crl, ocsp, null, null);
    return store(doc, crl, ocsp);
  }

  /**
   * Builds a signature up from BES to A; at each level the matching form gives VALID with the
   * sub-results of what it checked, and the next form gives what the code decides for what is missing.
   * An archive time stamp over changed data gets INVALID entries only.
   */
  @Test
  public void levelByLevel() throws Exception {
    Document doc = store(signBES(pki, null), crl, ocsp);
    check(new BES(validator), doc, "VALID", "CoreValidation=VALID", "SigningTime=VALID", "QualifyingProperties=VALID",
        "SigningCertificate=VALID");
    check(new EPES(validator), doc, "INCOMPLETE", "SignaturePolicyIdentifier=INCOMPLETE");
    XAdESSignature sig = check(new T(validator), doc, "INVALID", "SignatureTimeStamp=INCOMPLETE");
    sig.appendSignatureTimeStamp(QPF.newSignatureTimeStamp(c14n(), "TS-1", null), extendContext(tsa));
    doc = store(doc, crl, ocsp);
    check(new T(validator), doc, "VALID", "SignatureTimeStamp=VALID");
    sig = check(new C(validator), doc, "INCOMPLETE", "CompleteCertificateRefs=INCOMPLETE");
    appendRefs(sig, pki, crl, ocsp, null, null);
    doc = store(doc, crl, ocsp);
    check(new C(validator), doc, "VALID", "CompleteCertificateRefs=VALID", "CompleteRevocationRefs=VALID");
    sig = check(new X(validator), doc, "INCOMPLETE", "SigAndRefsTimeStamp=INCOMPLETE");
    sig.appendValidationRefsTimeStamp(QPF.newSigAndRefsTimeStamp(c14n(), "X-1", null), extendContext(tsa));
    doc = store(doc, crl, ocsp);
    check(new X(validator), doc, "VALID", "RefsOnlyTimeStamp=VALID");
    sig = check(new XL(validator), doc, "INVALID", "CertificatesValues=INCOMPLETE", "CompleteRevocationRefs=INVALID");
    sig.appendValidationValues(QPF.newCertificateValues(Arrays.asList(new Object[] {
        QPF.newEncapsulatedX509Certificate(pki.signerCert, null, null),
        QPF.newEncapsulatedX509Certificate(pki.caCert, null, null) }), "CV-1"),
        QPF.newRevocationValues(Collections.singletonList(QPF.newEncapsulatedCRLValue(crl, null, null)),
            Collections.singletonList(QPF.newEncapsulatedOCSPValue(ocsp, null, null)), null, "RV-1"), null, null,
        extendContext(tsa));
    doc = store(doc, crl, ocsp);
    sig = check(new XL(validator), doc, "VALID", "CompleteRevocationRefs=VALID");
    check(new A(validator), doc, "INCOMPLETE", "ArchiveTimeStamp=INCOMPLETE");
    sig.appendArchiveTimeStamp(QPF.newArchiveTimeStamp(c14n(), "A-1", null), extendContext(tsa));
    doc = store(doc, crl, ocsp);
    check(new A(validator), doc, "VALID", "ArchiveTimeStamp=VALID");
    dataElement(doc).setTextContent("tampered");
    assertOnly(new A(validator), doc, "ArchiveTimeStamp", "INVALID");
  }

  /** Asserts that the form gives the property one or more sub-results, all with the given code. */
  static void assertOnly(BES form, Document doc, String property, String code) throws Exception {
    DOMValidateContext[] ctx = new DOMValidateContext[1];
    XAdESFormValidationResult r = form.validate(read(doc, ctx), ctx[0]);
    List results = r.getPropertyResultByName(property);
    assertFalse(r.toString(), results.isEmpty());
    for (Iterator it = results.iterator(); it.hasNext();) {
      assertEquals(r.toString(), code, ((XAdESPropertyValidationResult) it.next()).getResultCode());
    }
  }

  /**
   * An explicit policy: its document is dereferenced and digested; a changed document gives INVALID.
   * Each SPUserNotice of its qualifiers, with or without NoticeRef, is shown as INFO.
   */
  @Test
  public void epes() throws Exception {
    File policy = File.createTempFile("policy", ".txt");
    write(policy, "sign only test data".getBytes("UTF-8"));
    SignaturePolicyIdentifier spi = QPF.newSignaturePolicyIdentifier(QPF.newSignaturePolicyId(
        QPF.newObjectIdentifier(policy.toURI().toString(), null, "test policy", null), null, sha256(),
        new OctetStreamData(new FileInputStream(policy)), Arrays.asList(new Object[] {
            QPF.newSigPolicyQualifier(Collections.singletonList(QPF.newSPUserNotice("Sign test data only",
                QPF.newNoticeRef("Org", Arrays.asList(new Integer[] { 3, 14 }))))),
            QPF.newSigPolicyQualifier(Collections.singletonList(QPF.newSPUserNotice("Explicit text only", null))) })));
    SignedSignatureProperties ssp = QPF.newSignedSignatureProperties(QPF.newSigningTime(), QPF.newSigningCertificate(
        Collections.singletonList(QPF.newCertID(null, pki.signerCert, sha256()))), spi, null, null, null);
    Document doc = dataDocument();
    sign(newSignature(QPF.newSignedProperties(ssp, null, "SignedProperties-1"), null, SignatureMethod.RSA_SHA256,
        pki.signerCert), doc, pki.signerKeys.getPrivate(), null);
    check(new EPES(validator), doc, "VALID", "SignaturePolicyIdentifier=VALID");
    DOMValidateContext[] ctx = new DOMValidateContext[1];
    List infos = new ArrayList();
    for (Iterator it = new EPES(validator).validate(read(doc, ctx), ctx[0])
        .getPropertyResultByName("SignaturePolicyIdentifier").iterator(); it.hasNext();) {
      infos.add(((XAdESPropertyValidationResult) it.next()).getInfo());
    }
    assertTrue(infos.toString(), infos.containsAll(Arrays.asList(new String[] {
        "SPUserNotice:\nOrganization: Org\nNoticeNumbers: (3, 14)\nExplicitText: Sign test data only",
        "SPUserNotice:\n\nExplicitText: Explicit text only" })));
    write(policy, "sign anything".getBytes("UTF-8"));
    check(new EPES(validator), doc, "INVALID", "SignaturePolicyIdentifier=INVALID");
  }

  /** C's helpers for subclasses read the AttributeRevocationRefs, not the CompleteRevocationRefs. */
  @Test
  public void attributeRevocationRefs() throws Exception {
    X509CRL attrCrl = pki.crl(new X509Certificate[0]);
    byte[] attrOcsp = pki.ocsp(pki.caCert);
    DOMValidateContext[] ctx = new DOMValidateContext[1];
    Document doc = signBES(pki, null);
    XAdESSignature sig = read(doc, ctx);
    assertTrue(sig.validate(ctx[0]));
    appendRefs(sig, pki, crl, ocsp, null, QPF.newAttributeRevocationRefs(
        Collections.singletonList(QPF.newCRLRef(attrCrl, sha256(), null)),
        Collections.singletonList(QPF.newOCSPRef(attrOcsp, sha256(), null)), null, "ARR-1"));
    sig = read(store(doc, crl, ocsp), ctx);
    C c = new C(validator) {
    };
    assertTrue(c.getAttrCrlRefs(sig)[0].validate(ctx[0], octets(attrCrl.getEncoded())));
    assertTrue(c.getAttrOcspRefs(sig)[0].validate(ctx[0], octets(attrOcsp)));
  }

  /**
   * Tampered data; no KeyInfo to select the key from; a signer of an unknown CA (the C form maps CHAINING
   * to INCOMPLETE refs); a signer revoked by the referenced CRL; a TSA whose certificate the trust folder
   * lacks.
   */
  @Test
  public void failures() throws Exception {
    Document doc = signBES(pki, null);
    dataElement(doc).setTextContent("tampered");
    check(new BES(validator), doc, "INVALID", "CoreValidation=INVALID");
    doc = signBES(pki, null);
    Node keyInfo = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "KeyInfo").item(0);
    keyInfo.getParentNode().removeChild(keyInfo);
    check(new BES(validator), doc, "INVALID", "CoreValidation=INCOMPLETE", "SigningCertificate=INVALID");
    TestPki other = new TestPki("Other CA");
    doc = toC(other, other.crl(new X509Certificate[0]), other.ocsp(other.signerCert));
    check(new C(validator), doc, "INVALID", "SigningCertificate=INVALID", "CompleteCertificateRefs=INCOMPLETE");
    doc = toC(pki, pki.crl(new X509Certificate[] { pki.signerCert }), null);
    check(new C(validator), doc, "INVALID", "SigningCertificate=INVALID", "CompleteRevocationRefs=VALID");
    doc = toC(pki, crl, ocsp);
    XAdESCertificatePathValidatorImpl caOnly = new XAdESCertificatePathValidatorImpl(new PKIConfiguration(
        TestPki.trustDir(new X509Certificate[] { pki.caCert }).getPath()), new PKIProfile(), new TransactionIdImpl("ca"));
    check(new T(caOnly), doc, "INVALID", "SignatureTimeStamp=VALID", "SigningCertificate=INVALID");
  }

  /** An OCSPRef whose URI dereferences to an element that holds no Base64: C reports the ref unsatisfied. */
  @Test
  public void ocspRefUriWithoutBase64() throws Exception {
    Document doc = signBES(pki, null);
    DOMValidateContext[] ctx = new DOMValidateContext[1];
    XAdESSignature sig = read(doc, ctx);
    assertTrue(sig.validate(ctx[0]));
    sig.appendSignatureTimeStamp(QPF.newSignatureTimeStamp(c14n(), "TS-1", null), extendContext(tsa));
    appendRefs(sig, pki, crl, ocsp, "#data-1", null);
    check(new C(validator), store(doc, crl, ocsp), "INVALID", "CompleteRevocationRefs=INVALID");
  }

  /** A status given in lower case counts in a default locale with its own casing of i. */
  @Test
  public void statusInTurkishLocale() {
    Locale locale = Locale.getDefault();
    Locale.setDefault(new Locale("tr", "TR"));
    try {
      XAdESFormValidationResult r = new XAdESFormValidationResult("BES");
      r.addSubResult("invalid", "SigningTime", "in the future");
      assertEquals("INVALID", r.getResultCode());
      assertFalse(r.isValid());
    } finally {
      Locale.setDefault(locale);
    }
  }
}
