/*
 * Builds XAdES signatures with QPF and FAC, signs them enveloped or detached, reads them back and
 * checks that core validation passes and that the signed properties survive the round trip. The
 * static helpers share one fixed layout: a data reference with Id ref-data, a second reference to
 * SignedProperties-1, and QualifyingProperties targeting #Signature-1, so these Ids must stay in
 * step across signature, dataObjectProperties and the tests. Validation contexts are passed in
 * one-element arrays, and the code afterwards validates with ctx[0], so readBack fills that slot.
 * The same context can then validate time stamps or tampered copies. Negative cases change one
 * character of a signed payload, a signed property or a detached file and expect validation to
 * fail.
 */
package iaik.xml.crypto.xades;

import static iaik.xml.crypto.xades.XAdESTestSupport.*;
import static org.junit.Assert.*;

import iaik.tsp.server.TsaStandInServer;
import iaik.xml.crypto.utils.KeySelectorImpl;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Signing XAdES-BES and -EPES, reading the signature back and core-validating it. */
public class SignTest {

  /**
   * Namespace used to look up XAdES elements by name in the signed DOM, as epesImpliedPolicy does
   * for SignaturePolicyImplied.
   */
  static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";

  /**
   * Algorithm URI of a policy transform; epesExplicitPolicy passes it as a Transform and expects
   * it back unchanged from getAlgorithm.
   */
  static final String SPDOC = "http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification";

  /**
   * Returns an immutable one-element list, so callers must not add to the lists built here.
   */
  static List list(Object o) {
    return Collections.singletonList(o);
  }

  /** Text content for a ClaimedRole (the content is a list of XMLStructures). */
  static List text(String s) throws Exception {
    // The text node is created by a throwaway document, and the ClaimedRole content holds it
    // wrapped in a DOMStructure.
    return list(new javax.xml.crypto.dom.DOMStructure(parse("<r/>").createTextNode(s)));
  }

  static String text(ClaimedRole role) {
    // Reverses text(String): it reads the first content item as a DOMStructure, so it fails with a
    // ClassCastException if a role holds anything else first.
    return ((javax.xml.crypto.dom.DOMStructure) role.getContent().get(0)).getNode().getTextContent();
  }

  static ObjectIdentifier oid(String uri, String description) {
    // Passes null as the second and fourth arguments, so only the URI and the description are set.
    return QPF.newObjectIdentifier(uri, null, description, null);
  }

  /** Signed data object properties for the reference "ref-data": a DataObjectFormat and a commitment. */
  static SignedDataObjectProperties dataObjectProperties(List all, List individual) {
    // The DataObjectFormat points at "#ref-data", which only resolves because every caller gives
    // its data Reference the Id "ref-data". The commitment gets null object references, and
    // besEnvelopedRsaWithAllSignedProperties reads this back as isAllSignedDataObjects() being
    // true. The all and individual time stamp lists pass through, and null means none.
    return QPF.newSignedDataObjectProperties(
        list(QPF.newDataObjectFormat("#ref-data", oid("urn:oid:1.2.3.4", "payload"), "text/xml", null, "the data")),
        list(QPF.newCommitmentTypeIndication(oid("http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin", "origin"), null,
            null)), all, individual, null);
  }

  /** A signature "Signature-1" with the references dataRef and SignedProperties-1. */
  static XMLSignature signature(SignedSignatureProperties ssp, SignedDataObjectProperties sdop, Reference dataRef,
      String signatureMethod, X509Certificate signer) throws Exception {
    // The Id here must match the URI "#SignedProperties-1" of the second reference below;
    // otherwise that reference would not resolve when signing.
    SignedProperties sp = QPF.newSignedProperties(ssp, sdop, "SignedProperties-1");
    // Two references: the caller's data reference and one typed with SIGNED_PROPERTIES_TYPE that
    // covers the signed properties. That second reference is why changing SigningTime breaks
    // validation.
    List refs = Arrays.asList(new Reference[] { dataRef,
        FAC.newReference("#SignedProperties-1", sha256(), null, SIGNED_PROPERTIES_TYPE, null) });
    // The QualifyingProperties target "#Signature-1" matches the signature Id passed last, and the
    // test asserts this by comparing the target with "#" + getId().
    return FAC.newXMLSignature(FAC.newSignedInfo(c14n(), FAC.newSignatureMethod(signatureMethod, null), refs),
        keyInfo(signer), list(FAC.newXMLObject(list(QPF.newQualifyingProperties(sp, "#Signature-1", null)), null,
            null, null)), "Signature-1", null);
  }

  /** Reads the signature of the document back (serialized and parsed again) and asserts that it validates. */
  static XAdESSignature readValid(Document doc, DOMValidateContext[] ctx) throws Exception {
    // readBack stores the validation context in ctx[0], which the next line uses and callers may
    // reuse afterwards.
    XAdESSignature read = readBack(doc, ctx);
    assertTrue(read.validate(ctx[0]));
    return read;
  }

  /** Signs detached: the signature is the document element of a new document. */
  static Document signDetached(XMLSignature sig, PrivateKey key) throws Exception {
    Document doc = parse("<x/>");
    // Removes the placeholder root so the signature, appended to the document node, becomes the
    // only document element.
    doc.removeChild(doc.getDocumentElement());
    sig.sign(new DOMSignContext(key, doc));
    return doc;
  }

  static File tempFile(String content) throws Exception {
    // The file keeps the signed content for detached references; it is deleted when the JVM exits.
    File f = File.createTempFile("signed", ".txt");
    f.deleteOnExit();
    Files.write(f.toPath(), content.getBytes("UTF-8"));
    return f;
  }

  /** Parses the XML, reads its signature and core-validates it. */
  static boolean validates(String xml) throws Exception {
    // A fresh slot per call, so each tampered string in the tests is validated with its own
    // context.
    DOMValidateContext[] ctx = new DOMValidateContext[1];
    return readBack(parse(xml), ctx).validate(ctx[0]);
  }

  @Test
  public void besEnvelopedRsaWithAllSignedProperties() throws Exception {
    TestPki pki = new TestPki("Sign CA");
    // The attribute certificate is issued by the CA for the signer certificate and must come back
    // as the exact same bytes at the assertArrayEquals below.
    byte[] roleCert = pki.roleCertificate(pki.signerCert, pki.caCert, pki.caKeys.getPrivate());
    SignedSignatureProperties ssp = QPF.newSignedSignatureProperties(QPF.newSigningTime(),
        QPF.newSigningCertificate(list(QPF.newCertID(null, pki.signerCert, sha256()))), null,
        QPF.newSignatureProductionPlace("Graz", "Styria", "8010", "AT"),
        QPF.newSignerRole(list(QPF.newClaimedRole(text("Manager"))), list(QPF.newCertifiedRole(roleCert, null, null))),
        null);
    // An empty URI with the enveloped transform signs the whole data document minus the signature
    // element.
    Reference dataRef = FAC.newReference("", sha256(),
        list(FAC.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, "ref-data");
    XMLSignature sig = signature(ssp, dataObjectProperties(null, null), dataRef, SignatureMethod.RSA_SHA256,
        pki.signerCert);
    Document doc = dataDocument();
    sign(sig, doc, pki.signerKeys.getPrivate(), null);

    XAdESSignature read = readValid(doc, new DOMValidateContext[1]);
    assertEquals("#" + read.getId(), read.getQualifyingProperties().getTarget());
    SignedProperties sp = read.getQualifyingProperties().getSignedProperties();
    SignedSignatureProperties rssp = sp.getSignedSignatureProperties();
    // newSigningTime() got no time, so the expected value is taken from the signed object itself
    // rather than a literal.
    Date signed = ((XAdESSignature) sig).getQualifyingProperties().getSignedProperties()
        .getSignedSignatureProperties().getSigningTime().getDate();
    assertEquals(signed, rssp.getSigningTime().getDate());
    CertID certID = (CertID) rssp.getSigningCertificate().getCertIDs().get(0);
    assertEquals(pki.signerCert.getSerialNumber(), certID.getIssuerSerial().getSerialNumber());
    assertEquals("8010", rssp.getSignatureProductionPlace().getPostalCode());
    assertEquals("Graz", rssp.getSignatureProductionPlace().getCity());
    assertEquals("Manager", text((ClaimedRole) rssp.getSignerRole().getClaimedRoles().get(0)));
    assertArrayEquals(roleCert,
        ((CertifiedRole) rssp.getSignerRole().getCertifiedRoles().get(0)).getAttributeCertificate());
    DataObjectFormat dof = (DataObjectFormat) sp.getSignedDataObjectProperties().getDataObjectFormats().get(0);
    assertEquals("#ref-data", dof.getObjectReference().getURI());
    assertEquals("the data", dof.getDescription());
    assertEquals("text/xml", dof.getMIMEType());
    assertEquals("urn:oid:1.2.3.4", dof.getObjectIdentifier().getIdentifier().getURI());
    CommitmentTypeIndication cti = (CommitmentTypeIndication) sp.getSignedDataObjectProperties()
        .getCommitmentTypeIndications().get(0);
    assertTrue(cti.isAllSignedDataObjects());
    assertEquals("http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin", cti.getCommitmentTypeId().getIdentifier().getURI());
  }

  @Test
  public void besDetachedEcdsaWithV2Properties() throws Exception {
    TestPki pki = new TestPki("Sign CA");
    File data = tempFile("detached payload");
    byte[] roleCert = pki.roleCertificate(pki.ecCert, pki.caCert, pki.caKeys.getPrivate());
    // A fixed time with a non-zero millisecond part; the later assertEquals on Date compares
    // milliseconds, so they must survive serialization.
    Date time = new Date(1700000000123L);
    SignedSignatureProperties ssp = QPF.newSignedSignatureProperties(QPF.newSigningTime(time),
        QPF.newSigningCertificateV2(list(QPF.newCertIDV2(null, pki.ecCert, sha256(), true))), null,
        QPF.newSignatureProductionPlaceV2("Graz", "Inffeldgasse 16a", "Styria", "8010", "AT"),
        QPF.newSignerRoleV2(list(QPF.newClaimedRole(text("Signer"))),
            list(QPF.newCertifiedRoleV2(QPF.newX509AttributeCertificate(roleCert, null, null))), null), null);
    // The file URI makes the reference detached; the payload is digested from the file at signing
    // and again at validation.
    Reference dataRef = FAC.newReference(data.toURI().toString(), sha256(), null, null, "ref-data");
    XMLSignature sig = signature(ssp, dataObjectProperties(null, null), dataRef, SignatureMethod.ECDSA_SHA256,
        pki.ecCert);
    XAdESSignature read = readValid(signDetached(sig, pki.ecKeys.getPrivate()), new DOMValidateContext[1]);
    SignedSignatureProperties rssp = read.getQualifyingProperties().getSignedProperties()
        .getSignedSignatureProperties();
    assertEquals(time, rssp.getSigningTime().getDate());
    CertIDV2 certID = (CertIDV2) rssp.getSigningCertificateV2().getCertIDs().get(0);
    // The CertIDV2 digest is expected to be SHA-256 over the DER encoding of the EC certificate.
    assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(pki.ecCert.getEncoded()),
        certID.getCertDigest().getDigestValue());
    assertNotNull(certID.getIssuerSerialV2());
    assertEquals("Inffeldgasse 16a", rssp.getSignatureProductionPlaceV2().getStreetAddress());
    assertEquals("Signer", text((ClaimedRole) rssp.getSignerRoleV2().getClaimedRoles().get(0)));
    assertArrayEquals(roleCert, ((CertifiedRoleV2) rssp.getSignerRoleV2().getCertifiedRoles().get(0))
        .getX509AttributeCertificate().getAttributeCertificate());
  }

  @Test
  public void dataObjectTimeStampsProducedAtSigning() throws Exception {
    TestPki pki = new TestPki("Sign CA");
    TsaStandInServer tsa = new TsaStandInServer(0, -1, -1);
    try {
      List all = list(QPF.newAllDataObjectsTimeStamp(null, null, null));
      // The Include points at the data reference Id, and the individual time stamp covers only
      // that reference.
      List individual = list(QPF.newIndividualDataObjectsTimeStamp(list(QPF.newInclude("#ref-data", true)), null,
          null, null));
      XMLSignature sig = signature(signedSignatureProperties(pki.signerCert), dataObjectProperties(all, individual),
          FAC.newReference("#data-1", sha256(), null, null, "ref-data"), SignatureMethod.RSA_SHA256, pki.signerCert);
      Document doc = dataDocument();
      sign(sig, doc, pki.signerKeys.getPrivate(), tsa);

      DOMValidateContext[] ctx = new DOMValidateContext[1];
      SignedDataObjectProperties sdop = readValid(doc, ctx).getQualifyingProperties().getSignedProperties()
          .getSignedDataObjectProperties();
      XAdESTimeStamp allTs = (XAdESTimeStamp) sdop.getAllDataObjectsTimeStamps().get(0);
      XAdESTimeStamp oneTs = (XAdESTimeStamp) sdop.getIndividualDataObjectsTimeStamps().get(0);
      assertEquals("#ref-data", ((Include) oneTs.getIncludes().get(0)).getURI());
      assertTrue(allTs.validate(ctx[0]));
      assertTrue(oneTs.validate(ctx[0]));
      // Checks the token's own signature against the TSA certificate, separately from the XAdES
      // time stamp validation above.
      assertTrue(allTs.getTimeStampToken().validateSignature(tsa.getTsaCertificate()));

      // The tampered copy is read back with the same array, so ctx[0] now holds the context for
      // that copy. Both data object time stamps must then fail because the data they cover
      // changed.
      sdop = readBack(parse(serialize(doc).replace("payload to sign", "payload to sigN")), ctx)
          .getQualifyingProperties().getSignedProperties().getSignedDataObjectProperties();
      assertFalse(((XAdESTimeStamp) sdop.getAllDataObjectsTimeStamps().get(0)).validate(ctx[0]));
      assertFalse(((XAdESTimeStamp) sdop.getIndividualDataObjectsTimeStamps().get(0)).validate(ctx[0]));
    } finally {
      tsa.stop();
    }
  }

  /** Signs an EPES over the data document with the policy identifier, reads it back and validates it. */
  static SignaturePolicyIdentifier signEpes(TestPki pki, SignaturePolicyIdentifier policy) throws Exception {
    SignedSignatureProperties ssp = QPF.newSignedSignatureProperties(QPF.newSigningTime(),
        QPF.newSigningCertificate(list(QPF.newCertID(null, pki.signerCert, sha256()))), policy, null, null, null);
    // There are no SignedDataObjectProperties here; the reference to "#data-1" uses the
    // two-argument overload with no transforms, type or Id.
    XMLSignature sig = signature(ssp, null, FAC.newReference("#data-1", sha256()), SignatureMethod.RSA_SHA256,
        pki.signerCert);
    Document doc = dataDocument();
    sign(sig, doc, pki.signerKeys.getPrivate(), null);
    // Returns only the policy identifier as read back, after readValid has already asserted core
    // validation.
    return readValid(doc, new DOMValidateContext[1]).getQualifyingProperties().getSignedProperties()
        .getSignedSignatureProperties().getSignaturePolicyIdentifier();
  }

  @Test
  public void epesExplicitPolicy() throws Exception {
    TestPki pki = new TestPki("Sign CA");
    String policy = "signature policy 1.2.3.4.5: sign only what you read";
    // The SPURI points at a temp file holding exactly the policy text, so the hash computed from
    // it can be checked against a locally computed one.
    String spuri = tempFile(policy).toURI().toString();
    List qualifiers = Arrays.asList(new SigPolicyQualifier[] { QPF.newSigPolicyQualifier(list(QPF.newSPURI(spuri))),
        QPF.newSigPolicyQualifier(list(QPF.newSPUserNotice("Read the policy",
            QPF.newNoticeRef("Test", list(Integer.valueOf(7)))))) });
    ObjectIdentifier id = QPF.newObjectIdentifier("urn:oid:1.2.3.4.5", Identifier.Qualifier.OID_AS_URN, "policy", null);

    // the hash computed at signing from the SPURI
    SignaturePolicyId read = signEpes(pki, QPF.newSignaturePolicyIdentifier(
        QPF.newSignaturePolicyId(id, null, sha256(), null, qualifiers))).getSignaturePolicyId();
    // SHA-256 over the same UTF-8 bytes that tempFile wrote, so it must equal the digest stored in
    // the first signature.
    byte[] hash = MessageDigest.getInstance("SHA-256").digest(policy.getBytes("UTF-8"));
    assertArrayEquals(hash, read.getSigPolicyHash().getDigestValue());
    assertEquals("urn:oid:1.2.3.4.5", read.getSigPolicyId().getIdentifier().getURI());
    List qs = read.getSignaturePolicyQualifiers();
    assertEquals(spuri, ((SPURI) ((SigPolicyQualifier) qs.get(0)).getContent().get(0)).getURI());
    SPUserNotice notice = (SPUserNotice) ((SigPolicyQualifier) qs.get(1)).getContent().get(0);
    assertEquals("Read the policy", notice.getExplicitText());
    assertEquals(list(Integer.valueOf(7)), notice.getNoticeRef().getNoticeNumbers());
    // Validates the policy id on its own with a fresh context over an empty document, separately
    // from signature validation.
    assertTrue(read.validate(new DOMValidateContext(new KeySelectorImpl(), parse("<x/>")), null));

    // the hash given as the specification computes it
    id = QPF.newObjectIdentifier("urn:oid:1.2.3.4.5", Identifier.Qualifier.OID_AS_URN, "policy", null);
    // This time the digest is given directly with the SPDOC transform and no qualifiers, and it
    // must be stored as given.
    read = signEpes(pki, QPF.newSignaturePolicyIdentifier(QPF.newSignaturePolicyId(id,
        list(FAC.newTransform(SPDOC, (TransformParameterSpec) null)), QPF.newDigestAlgAndValue(sha256(), hash),
        null))).getSignaturePolicyId();
    assertEquals(SPDOC, ((Transform) read.getTransforms().get(0)).getAlgorithm());
    assertArrayEquals(hash, read.getSigPolicyHash().getDigestValue());
  }

  @Test
  public void epesImpliedPolicy() throws Exception {
    TestPki pki = new TestPki("Sign CA");
    SignaturePolicyIdentifier read = signEpes(pki, QPF.newSignaturePolicyIdentifier());
    // An identifier built with no arguments is implied and carries no SignaturePolicyId.
    assertTrue(read.isImplied());
    assertNull(read.getSignaturePolicyId());
    // the identifier read back signs a new signature and keeps its SignaturePolicyImplied
    Element again = (Element) ((iaik.xml.crypto.dom.DOMStructure) signEpes(pki, read)).getNode();
    assertEquals(1, again.getElementsByTagNameNS(XADES, "SignaturePolicyImplied").getLength());
  }

  @Test
  public void changedSignedDataOrSignedPropertiesFailValidation() throws Exception {
    TestPki pki = new TestPki("Sign CA");
    String xml = serialize(signBES(pki, null));
    assertTrue(validates(xml));
    assertFalse(validates(xml.replace("payload to sign", "payload to sigN")));
    // Changes the first digit of the signed SigningTime, which lies under the SignedProperties
    // reference.
    assertFalse(validates(xml.replace("<SigningTime>2", "<SigningTime>1")));

    File data = tempFile("detached payload");
    xml = serialize(signDetached(signature(signedSignatureProperties(pki.ecCert), null,
        FAC.newReference(data.toURI().toString(), sha256()), SignatureMethod.ECDSA_SHA256, pki.ecCert),
        pki.ecKeys.getPrivate()));
    assertTrue(validates(xml));
    // Overwrites the detached file after signing; the unchanged XML must then fail because the
    // digest is recomputed from the file.
    Files.write(data.toPath(), "detached payloaD".getBytes("UTF-8"));
    assertFalse(validates(xml));
  }

  @Test
  public void requiredArgumentsRefused() throws Exception {
    TestPki pki = new TestPki("Sign CA");
    try {
      QPF.newSignedProperties(null, null, "SignedProperties-1");
      fail("no SignedSignatureProperties");
    } catch (NullPointerException e) {
    }
    // A null Id is accepted for SignedProperties, unlike the null SignedSignatureProperties
    // refused above.
    SignedProperties sp = QPF.newSignedProperties(signedSignatureProperties(pki.signerCert), null, null);
    try {
      QPF.newQualifyingProperties(sp, null, null);
      fail("no Target");
    } catch (NullPointerException e) {
    }
    try {
      // An empty Include list is refused with IllegalArgumentException rather than
      // NullPointerException.
      QPF.newIndividualDataObjectsTimeStamp(Collections.EMPTY_LIST, null, null, null);
      fail("no Include");
    } catch (IllegalArgumentException e) {
    }
  }
}
