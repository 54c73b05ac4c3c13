/*
 * Drives the XAdES certificate path validator with a small generated PKI whose CA is placed in a
 * trust directory handed to the PKI configuration. One test checks a whole certificate against
 * CRLs and OCSP responses and reads the failure reason and index; the other resolves a certificate
 * from a CertID and checks requested key usages.
 */
package iaik.xml.crypto.pki.xades.impl;

import static org.junit.Assert.*;

import iaik.asn1.structures.Name;
import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.PKIConfiguration;
import iaik.pki.PKIProfile;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.pki.CertificatePathValidationResult;
import iaik.xml.crypto.xades.TestPki;
import iaik.xml.crypto.xades.impl.dom.properties.CertIDImpl;
import iaik.xml.crypto.xades.impl.dom.properties.IssuerSerialImpl;

import java.security.MessageDigest;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.xml.crypto.dsig.DigestMethod;

import org.junit.Test;

public class XAdESCertificatePathValidatorImplTest {

  /** A valid signer (CRL and OCSP checked), an unknown CA, a revoked and an expired signer. */
  @Test
  public void validateCertificate() throws Exception {
    TestPki pki = new TestPki("Path CA");
    // Only the CA certificate is in the trust directory, so any signer issued by another CA cannot
    // be chained.
    XAdESCertificatePathValidatorImpl v = new XAdESCertificatePathValidatorImpl(new PKIConfiguration(
        TestPki.trustDir(new X509Certificate[] { pki.caCert }).getPath()), new PKIProfile(), new TransactionIdImpl("p"));
    Date now = new Date();
    // One CRL that lists no certificates, so revocation checking finds nothing against the signer.
    X509CRL[] none = new X509CRL[] { pki.crl(new X509Certificate[0]) };
    // The signer is checked at the current time against the empty CRL and an OCSP response built
    // for the signer itself, and is expected to pass.
    CertificatePathValidationResult r = v.validateCertificate(now, pki.signerCert, null, none,
        new OCSPResponse[] { new OCSPResponse(pki.ocsp(pki.signerCert)) }, null, false, null);
    assertTrue(r.getFailedReason(), r.isCertificateValid());

    // The signer of a separate PKI has an issuer that is missing from the trust directory, so the
    // result is a chaining failure.
    r = v.validateCertificate(now, new TestPki("Unknown CA").signerCert, null, null, null, null, false, null);
    assertFalse(r.isCertificateValid());
    assertEquals("CHAINING", r.getFailedReason());

    // Here the CRL lists the signer, giving a revocation failure that the test expects at index 1.
    r = v.validateCertificate(now, pki.signerCert, null, new X509CRL[] { pki.crl(new X509Certificate[] {
        pki.signerCert }) }, null, null, false, null);
    assertEquals("REVOCATION", r.getFailedReason());
    assertEquals(1, r.getFailIndex());

    // Issued 400 days ago with a 365-day validity, this certificate ran out 35 days before now, so
    // it is rejected as expired, again at index 1.
    X509Certificate expired = pki.issue("C=AT,O=Test,CN=Expired", TestPki.rsa(), pki.caCert, pki.caKeys.getPrivate(),
        false, new Date(now.getTime() - 400 * TestPki.DAY), 365);
    r = v.validateCertificate(now, expired, null, null, null, null, false, null);
    assertEquals("CERTIFICATE EXPIRED", r.getFailedReason());
    assertEquals(1, r.getFailIndex());
  }

  /** A CertID with a SHA-256 digest finds its certificate in the trust folder; the asked key usages are checked. */
  @Test
  public void validateCertID() throws Exception {
    TestPki pki = new TestPki("CertID CA");
    // The signer certificate is also put into the trust directory so the CertID below can be
    // resolved to it.
    XAdESCertificatePathValidatorImpl v = new XAdESCertificatePathValidatorImpl(new PKIConfiguration(TestPki.trustDir(
        new X509Certificate[] { pki.caCert, pki.signerCert }).getPath()), new PKIProfile(), new TransactionIdImpl("c"));
    // The CertID holds the SHA-256 digest of the signer's encoding and an IssuerSerial; the issuer
    // DN is read through a re-parsed certificate to get its RFC 2253 string.
    CertIDImpl certID = new CertIDImpl(null, new DigestMethodImpl(DigestMethod.SHA256, null),
        MessageDigest.getInstance("SHA-256").digest(pki.signerCert.getEncoded()), new IssuerSerialImpl(
        ((Name) new iaik.x509.X509Certificate(pki.signerCert.getEncoded()).getIssuerDN()).getRFC2253String(),
        pki.signerCert.getSerialNumber()));
    // The two-element key usage array is expected to match the signer's certificate.
    CertificatePathValidationResult r = v.validateCertificate(new Date(), certID, null, null, null, null, false,
        new boolean[] { true, true });
    assertTrue(r.getFailedReason(), r.isCertificateValid());
    assertTrue(r.isKeyUsageValid());

    // Six flags with the sixth set ask for a usage the signer's certificate is expected to lack,
    // so key usage turns invalid.
    r = v.validateCertificate(new Date(), certID, null, null, null, null, false,
        new boolean[] { true, false, false, false, false, true });
    assertFalse(r.isKeyUsageValid());
  }
}
