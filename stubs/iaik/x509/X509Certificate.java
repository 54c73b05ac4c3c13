// Stand-in for the outside class iaik.x509.X509Certificate: only the members this project calls; the JDK's X.509 certificate parses and checks, this class delegates to it.
package iaik.x509;

import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

/**
 * An X.509 certificate whose issuer and subject DNs are Names. Equality and hash code are those
 * of the DER encoding (inherited from java.security.cert.Certificate).
 */
public class X509Certificate extends java.security.cert.X509Certificate {

  private static final long serialVersionUID = 1L;

  private final java.security.cert.X509Certificate cert_;
  private final byte[] encoded_;
  private final Name issuer_;
  private final Name subject_;

  /**
   * Reads one certificate, DER or PEM, from the stream (the stream is read to its end).
   */
  public X509Certificate(InputStream in) throws CertificateException, IOException {
    this(in.readAllBytes());
  }

  /**
   * Parses one certificate, DER or PEM.
   */
  public X509Certificate(byte[] encoded) throws CertificateException {
    this(parse(encoded));
  }

  /**
   * Wraps a certificate parsed by the JDK.
   */
  X509Certificate(java.security.cert.X509Certificate cert) throws CertificateException {
    cert_ = cert;
    encoded_ = cert.getEncoded();
    issuer_ = new Name(cert.getIssuerX500Principal());
    subject_ = new Name(cert.getSubjectX500Principal());
  }

  private static java.security.cert.X509Certificate parse(byte[] encoded) throws CertificateException {
    return (java.security.cert.X509Certificate) X509CertificateFactorySpi.jdkFactory()
      .generateCertificate(new ByteArrayInputStream(encoded));
  }

  /**
   * The issuer DN as a Name.
   */
  public Name getIssuerDN() {
    return issuer_;
  }

  /**
   * The subject DN as a Name.
   */
  public Name getSubjectDN() {
    return subject_;
  }

  /**
   * The default fingerprint: SHA-512 of the DER encoding.
   */
  public byte[] getFingerprint() {
    try {
      return getFingerprint("SHA-512");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * The digest of the DER encoding with the given algorithm.
   */
  public byte[] getFingerprint(String digestAlgorithm) throws NoSuchAlgorithmException {
    return MessageDigest.getInstance(digestAlgorithm).digest(encoded_);
  }

  /**
   * The SHA-1 digest of the DER encoding.
   */
  public byte[] getFingerprintSHA() {
    try {
      return getFingerprint("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  public byte[] getEncoded() throws CertificateEncodingException {
    return encoded_.clone();
  }

  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    cert_.verify(key);
  }

  public void verify(PublicKey key, String sigProvider) throws CertificateException,
      NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
    cert_.verify(key, sigProvider);
  }

  public String toString() {
    return cert_.toString();
  }

  public PublicKey getPublicKey() {
    return cert_.getPublicKey();
  }

  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    cert_.checkValidity();
  }

  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
    cert_.checkValidity(date);
  }

  public int getVersion() {
    return cert_.getVersion();
  }

  public BigInteger getSerialNumber() {
    return cert_.getSerialNumber();
  }

  public Date getNotBefore() {
    return cert_.getNotBefore();
  }

  public Date getNotAfter() {
    return cert_.getNotAfter();
  }

  public byte[] getTBSCertificate() throws CertificateEncodingException {
    return cert_.getTBSCertificate();
  }

  public byte[] getSignature() {
    return cert_.getSignature();
  }

  public String getSigAlgName() {
    return cert_.getSigAlgName();
  }

  public String getSigAlgOID() {
    return cert_.getSigAlgOID();
  }

  public byte[] getSigAlgParams() {
    return cert_.getSigAlgParams();
  }

  public boolean[] getIssuerUniqueID() {
    return cert_.getIssuerUniqueID();
  }

  public boolean[] getSubjectUniqueID() {
    return cert_.getSubjectUniqueID();
  }

  public boolean[] getKeyUsage() {
    return cert_.getKeyUsage();
  }

  public int getBasicConstraints() {
    return cert_.getBasicConstraints();
  }

  public boolean hasUnsupportedCriticalExtension() {
    return cert_.hasUnsupportedCriticalExtension();
  }

  public Set<String> getCriticalExtensionOIDs() {
    return cert_.getCriticalExtensionOIDs();
  }

  public Set<String> getNonCriticalExtensionOIDs() {
    return cert_.getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(String oid) {
    return cert_.getExtensionValue(oid);
  }
}
