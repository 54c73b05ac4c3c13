/*
 * Creates a small throwaway PKI with BouncyCastle for the XAdES tests. The constructor builds a
 * self-signed RSA CA and two end-entity certificates it issues, one with an RSA key and one with
 * an EC key. Later calls can produce a CRL, an OCSP response, a role attribute certificate and a
 * trust folder. The serial_ counter is shared by certificates, the CRL number and attribute
 * certificates, so every call to issue, crl or roleCertificate takes the next number from the same
 * sequence.
 */
package iaik.xml.crypto.xades;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.RoleSyntax;
import org.bouncycastle.asn1.x509.X509AttributeIdentifiers;
import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.AttributeCertificateIssuer;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2AttributeCertificateBuilder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/** Test helper: a CA, signer keys and certificates, a CRL and an OCSP response, made with BouncyCastle. */
public class TestPki {

  /**
   * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000, computed as long.
   */
  public static final long DAY = 24L * 3600 * 1000;

  public final KeyPair caKeys;
  public final X509Certificate caCert;
  public final KeyPair signerKeys;
  public final X509Certificate signerCert;
  public final KeyPair ecKeys;
  public final X509Certificate ecCert;
  /**
   * Starts at 1, so the constructor gives the CA serial 1, the RSA signer 2 and the EC signer 3.
   */
  private long serial_ = 1;

  public TestPki(String caName) throws Exception {
    caKeys = rsa();
    // A null issuer makes this self-signed. Validity starts one day in the past, so the
    // certificate is already valid now, and it lasts 3650 days.
    caCert = issue("C=AT,O=Test,CN=" + caName, caKeys, null, null, true, new Date(System.currentTimeMillis() - DAY), 3650);
    signerKeys = rsa();
    signerCert = issue("C=AT,O=Test,CN=Signer", signerKeys, caCert, caKeys.getPrivate(), false,
        new Date(System.currentTimeMillis() - DAY), 365);
    KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
    // The EC signer uses the named curve secp256r1, and its certificate is still signed with the
    // CA's RSA key.
    g.initialize(new ECGenParameterSpec("secp256r1"));
    ecKeys = g.generateKeyPair();
    ecCert = issue("C=AT,O=Test,CN=EC Signer", ecKeys, caCert, caKeys.getPrivate(), false,
        new Date(System.currentTimeMillis() - DAY), 365);
  }

  public static KeyPair rsa() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(2048);
    return g.generateKeyPair();
  }

  /** Issues a certificate for the given keys; a null issuer makes it self-signed. */
  public X509Certificate issue(String subject, KeyPair keys, X509Certificate issuer, PrivateKey issuerKey,
      boolean ca, Date notBefore, int days) throws Exception {
    X500Name subjectName = new X500Name(subject);
    // A self-signed certificate takes its issuer name from its own subject; otherwise the name is
    // the issuer certificate's subject.
    X500Name issuerName = issuer == null ? subjectName : new JcaX509CertificateHolder(issuer).getSubject();
    JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuerName, BigInteger.valueOf(serial_++),
        notBefore, new Date(notBefore.getTime() + days * DAY), subjectName, keys.getPublic());
    b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
    // CA certificates get only certificate and CRL signing; end entities get digitalSignature and
    // nonRepudiation. Both extensions are marked critical.
    b.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
        : KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
    PrivateKey signKey = issuerKey == null ? keys.getPrivate() : issuerKey;
    // The algorithm follows the signing key: an EC key yields SHA256withECDSA, and any other key,
    // such as the RSA CA key, yields SHA256withRSA.
    String alg = signKey.getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256withRSA";
    return toCert(b.build(new JcaContentSignerBuilder(alg).build(signKey)));
  }

  static X509Certificate toCert(X509CertificateHolder h) throws Exception {
    // Re-parses the DER bytes through the JCA CertificateFactory to return a standard
    // X509Certificate.
    return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
        new ByteArrayInputStream(h.getEncoded()));
  }

  /** A CRL of the CA, revoking the given certificates. */
  public X509CRL crl(X509Certificate[] revoked) throws Exception {
    Date now = new Date();
    X509v2CRLBuilder b = new X509v2CRLBuilder(new JcaX509CertificateHolder(caCert).getSubject(),
        new Date(now.getTime() - 3600 * 1000));
    b.setNextUpdate(new Date(now.getTime() + 7 * DAY));
    // The CRL number takes the next value of the shared serial counter.
    b.addExtension(Extension.cRLNumber, false, new org.bouncycastle.asn1.x509.CRLNumber(BigInteger.valueOf(serial_++)));
    for (int i = 0; i < revoked.length; i++) {
      // Each entry is revoked two hours ago with reason keyCompromise; an empty array yields a CRL
      // with no entries.
      b.addCRLEntry(revoked[i].getSerialNumber(), new Date(now.getTime() - 7200 * 1000), CRLReason.keyCompromise);
    }
    // Always signed with SHA256withRSA by the CA key, which rsa() makes an RSA key.
    byte[] enc = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())).getEncoded();
    return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(enc));
  }

  /** An OCSP response of the CA saying that the certificate is good; the CA signs it. */
  public byte[] ocsp(X509Certificate cert) throws Exception {
    DigestCalculatorProvider dcp = new JcaDigestCalculatorProviderBuilder().build();
    X509CertificateHolder ca = new JcaX509CertificateHolder(caCert);
    // The CertificateID uses SHA-1 hashes of the CA's name and key plus the certificate serial, so
    // it only matches certificates issued by this CA.
    CertificateID id = new CertificateID(dcp.get(CertificateID.HASH_SHA1), ca, cert.getSerialNumber());
    BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(ca.getSubject()));
    Date now = new Date();
    // The answer is valid from one hour ago to one day ahead.
    b.addResponse(id, CertificateStatus.GOOD, new Date(now.getTime() - 3600 * 1000), new Date(now.getTime() + DAY));
    // The response includes the CA certificate, and its produced-at time is now.
    return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
        b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate()),
            new X509CertificateHolder[] { ca }, now)).getEncoded();
  }

  /** An attribute certificate of the issuer holding the role "Auditor" for the holder certificate. */
  public byte[] roleCertificate(X509Certificate holder, X509Certificate issuer, PrivateKey issuerKey)
      throws Exception {
    Date now = new Date();
    X509v2AttributeCertificateBuilder b = new X509v2AttributeCertificateBuilder(
        new AttributeCertificateHolder(new JcaX509CertificateHolder(holder)),
        new AttributeCertificateIssuer(new JcaX509CertificateHolder(issuer).getSubject()),
        BigInteger.valueOf(serial_++), new Date(now.getTime() - DAY), new Date(now.getTime() + DAY));
    b.addAttribute(X509AttributeIdentifiers.id_at_role, new RoleSyntax("Auditor"));
    // The signature is always SHA256withRSA, so issuerKey must be an RSA key, as the CA key is.
    return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)).getEncoded();
  }

  /** A trust folder: the root holds one sub-folder with the given certificates. */
  public static File trustDir(X509Certificate[] trusted) throws Exception {
    // A temp file is created only for its unique name, then deleted so that mkdirs can create a
    // directory of that name along with the sub-folder.
    File root = File.createTempFile("trust", "");
    root.delete();
    File sub = new File(root, "ca");
    sub.mkdirs();
    for (int i = 0; i < trusted.length; i++) {
      // Each certificate is written DER-encoded as ca0.cer, ca1.cer and so on inside the "ca"
      // sub-folder.
      FileOutputStream out = new FileOutputStream(new File(sub, "ca" + i + ".cer"));
      out.write(trusted[i].getEncoded());
      out.close();
    }
    return root;
  }
}
