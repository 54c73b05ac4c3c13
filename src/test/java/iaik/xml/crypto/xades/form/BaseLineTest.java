package iaik.xml.crypto.xades.form;

import static iaik.xml.crypto.xades.XAdESTestSupport.*;
import static iaik.xml.crypto.xades.form.FormsTest.assertOnly;
import static iaik.xml.crypto.xades.form.FormsTest.check;
import static iaik.xml.crypto.xades.form.FormsTest.store;

import iaik.tsp.server.TsaStandInServer;
import iaik.xml.crypto.pki.xades.impl.XAdESCertificatePathValidatorImpl;
import iaik.xml.crypto.xades.AttrAuthoritiesCertValues;
import iaik.xml.crypto.xades.AttributeRevocationValues;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignerRole;
import iaik.xml.crypto.xades.TestPki;
import iaik.xml.crypto.xades.XAdESSignature;

import java.security.KeyPair;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/** Validates signatures by baseline profile (B, T, LT, LTA). */
public class BaseLineTest {

  /**
   * These static fields are shared by every test in the class and are set in start.
   */
  static TestPki pki;
  static TsaStandInServer tsa;
  static XAdESCertificatePathValidatorImpl validator;

  @BeforeClass
  public static void start() throws Exception {
    pki = new TestPki("Baseline CA");
    tsa = new TsaStandInServer(0, -1, -1);
    // The validator's trust folder holds both the CA and the TSA certificate, so signer chains and
    // time-stamp tokens can both be verified.
    validator = FormsTest.validator(pki, tsa);
  }

  @AfterClass
  public static void stop() {
    tsa.stop();
  }

  /** A BES whose SignedProperties hold a DataObjectFormat for the data reference, as B needs, and the signer role. */
  static Document signB(SignerRole role) throws Exception {
    // Built by hand rather than with signBES. The DataObjectFormat names the data reference as
    // "#Reference-1", and that Id is given to the first reference below.
    Document doc = dataDocument();
    SignedProperties sp = QPF.newSignedProperties(QPF.newSignedSignatureProperties(QPF.newSigningTime(),
        QPF.newSigningCertificate(Collections.singletonList(QPF.newCertID(null, pki.signerCert, sha256()))), null,
        null, role, null),
        QPF.newSignedDataObjectProperties(Collections.singletonList(QPF.newDataObjectFormat("#Reference-1", null,
            "text/plain", null, null)), null, null, null, null), "SignedProperties-1");
    // Unlike newSignature, the data reference here carries an Id so that the DataObjectFormat can
    // point at it.
    List refs = Arrays.asList(new Reference[] { FAC.newReference("#data-1", sha256(), null, null, "Reference-1"),
        FAC.newReference("#SignedProperties-1", sha256(), null, SIGNED_PROPERTIES_TYPE, null) });
    SignedInfo si = FAC.newSignedInfo(c14n(), FAC.newSignatureMethod(SignatureMethod.RSA_SHA256, null), refs);
    // No SignatureValue Id and no TSA are passed; time stamps are appended later by each test.
    sign(FAC.newXMLSignature(si, keyInfo(pki.signerCert), Collections.singletonList(FAC.newXMLObject(
        Collections.singletonList(QPF.newQualifyingProperties(sp, "#Signature-1", null)), null, null, null)),
        "Signature-1", null), doc, pki.signerKeys.getPrivate(), null);
    return doc;
  }

  static void appendValues(XAdESSignature sig, X509CRL crl, byte[] ocsp, AttrAuthoritiesCertValues aacv,
      AttributeRevocationValues arv) throws Exception {
    // CertificateValues hold the signer and CA certificates. RevocationValues hold the CRL and,
    // only when ocsp is not null, the OCSP response. The two attribute-authority arguments pass
    // through as given and may be null.
    sig.appendValidationValues(QPF.newCertificateValues(Arrays.asList(new Object[] {
        QPF.newEncapsulatedX509Certificate(pki.signerCert, null, null),
        QPF.newEncapsulatedX509Certificate(pki.caCert, null, null) }), null),
        QPF.newRevocationValues(Collections.singletonList(QPF.newEncapsulatedCRLValue(crl, null, null)),
            ocsp == null ? null : Collections.singletonList(QPF.newEncapsulatedOCSPValue(ocsp, null, null)), null,
            null), aacv, arv, extendContext(tsa));
  }

  /**
   * B, T, LT and LTA level by level; at each level the next profile gives what the code decides. An
   * archive time stamp over changed data gets INVALID entries only.
   */
  @Test
  public void levelByLevel() throws Exception {
    X509CRL crl = pki.crl(new X509Certificate[0]);
    byte[] ocsp = pki.ocsp(pki.signerCert);
    Document doc = signB(null);
    check(new BaseLineB(validator), doc, "VALID", "DataObjectFormat=VALID", "SigningCertificate=VALID");
    // Before any time stamp, T gives INVALID. The returned signature is then extended in place.
    XAdESSignature sig = check(new BaseLineT(validator), doc, "INVALID", "SignatureTimeStamp=INVALID");
    sig.appendSignatureTimeStamp(QPF.newSignatureTimeStamp(c14n(), "TS-1", null), extendContext(tsa));
    doc = store(doc, crl, ocsp);
    check(new BaseLineT(validator), doc, "VALID", "SignatureTimeStamp=VALID");
    // Without validation values, LT gives INCOMPLETE rather than INVALID.
    sig = check(new BaseLineLT(validator), doc, "INCOMPLETE", "CertificatesValues=INCOMPLETE");
    appendValues(sig, crl, ocsp, null, null);
    doc = store(doc, crl, ocsp);
    sig = check(new BaseLineLT(validator), doc, "VALID", "CertificatesValues=VALID", "RevocationValues=VALID",
        "CompleteRevocationRefs=VALID");
    check(new BaseLineLTA(validator), doc, "INCOMPLETE", "ArchiveTimeStamp=INCOMPLETE");
    sig.appendArchiveTimeStamp(QPF.newArchiveTimeStamp(c14n(), "A-1", null), extendContext(tsa));
    doc = store(doc, crl, ocsp);
    check(new BaseLineLTA(validator), doc, "VALID", "ArchiveTimeStamp=VALID");
    // The data is changed after the archive time stamp. assertOnly then requires every
    // ArchiveTimeStamp sub-result to be INVALID, not just one.
    dataElement(doc).setTextContent("tampered");
    assertOnly(new BaseLineLTA(validator), doc, "ArchiveTimeStamp", "INVALID");
  }

  /** RevocationValues that hold no revocation data of the signer's CA: LT maps the unknown status to INCOMPLETE. */
  @Test
  public void ltWithoutSignerRevocationData() throws Exception {
    Document doc = signB(null);
    XAdESSignature sig = check(new BaseLineB(validator), doc, "VALID");
    sig.appendSignatureTimeStamp(QPF.newSignatureTimeStamp(c14n(), "TS-1", null), extendContext(tsa));
    // The CRL comes from an unrelated CA, while store writes this PKI's own CRL beside the
    // document and no OCSP file. Both appends go into the same DOM without a store in between.
    appendValues(sig, new TestPki("Other CA").crl(new X509Certificate[0]), null, null, null);
    check(new BaseLineLT(validator), store(doc, pki.crl(new X509Certificate[0]), null), "INCOMPLETE",
        "CertificatesValues=INCOMPLETE");
  }

  /**
   * A CertifiedRole issued by an attribute authority whose AttributeRevocationValues hold an OCSP response
   * for the authority: LT checks the attribute chain with it.
   */
  @Test
  public void ltWithAttributeAuthorityOcsp() throws Exception {
    KeyPair aaKeys = TestPki.rsa();
    // The attribute authority's certificate is issued by the test CA, with a start one TestPki.DAY
    // in the past.
    X509Certificate aaCert = pki.issue("C=AT,O=Test,CN=Attribute Authority", aaKeys, pki.caCert,
        pki.caKeys.getPrivate(), false, new Date(System.currentTimeMillis() - TestPki.DAY), 365);
    // The signer's role certificate is issued by the attribute authority with its own key and
    // becomes the only CertifiedRole.
    Document doc = signB(QPF.newSignerRole(null, Collections.singletonList(QPF.newCertifiedRole(
        pki.roleCertificate(pki.signerCert, aaCert, aaKeys.getPrivate()), null, null))));
    XAdESSignature sig = check(new BaseLineB(validator), doc, "VALID");
    sig.appendSignatureTimeStamp(QPF.newSignatureTimeStamp(c14n(), "TS-1", null), extendContext(tsa));
    X509CRL crl = pki.crl(new X509Certificate[0]);
    // AttrAuthoritiesCertValues carry the authority's certificate. AttributeRevocationValues hold
    // an OCSP response about the authority and no CRLs.
    appendValues(sig, crl, null, QPF.newAttrAuthoritiesCertValues(Collections.singletonList(
        QPF.newEncapsulatedX509Certificate(aaCert, null, null)), null), QPF.newAttributeRevocationValues(null,
        Collections.singletonList(QPF.newEncapsulatedOCSPValue(pki.ocsp(aaCert), null, null)), null, null));
    check(new BaseLineLT(validator), store(doc, crl, null), "VALID", "SignerRole=VALID");
  }
}
