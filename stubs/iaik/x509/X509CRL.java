// Stand-in for the outside class iaik.x509.X509CRL: only the members this project calls; the JDK's X.509 CRL parses and checks, this class delegates to it; BouncyCastle reads the CRL number.
package iaik.x509;

import iaik.asn1.structures.Name;
import iaik.x509.extensions.CRLNumber;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * An X.509 CRL whose issuer DN is a Name. Equality and hash code are those of the DER encoding
 * (inherited from java.security.cert.X509CRL).
 */
public class X509CRL extends java.security.cert.X509CRL {

  private final java.security.cert.X509CRL crl_;
  private final byte[] encoded_;
  private final Name issuer_;

  /**
   * Reads one CRL, DER or PEM, from the stream (the stream is read to its end).
   */
  public X509CRL(InputStream in) throws CRLException, IOException {
    this(in.readAllBytes());
  }

  /**
   * Parses one CRL, DER or PEM.
   */
  public X509CRL(byte[] encoded) throws CRLException {
    this(parse(encoded));
  }

  /**
   * Wraps a CRL parsed by the JDK.
   */
  X509CRL(java.security.cert.X509CRL crl) throws CRLException {
    crl_ = crl;
    encoded_ = crl.getEncoded();
    issuer_ = new Name(crl.getIssuerX500Principal());
  }

  private static java.security.cert.X509CRL parse(byte[] encoded) throws CRLException {
    try {
      return (java.security.cert.X509CRL) X509CertificateFactorySpi.jdkFactory()
        .generateCRL(new ByteArrayInputStream(encoded));
    } catch (CertificateException e) {
      throw new CRLException(e.getMessage(), e);
    }
  }

  /**
   * The issuer DN as a Name.
   */
  public Name getIssuerDN() {
    return issuer_;
  }

  /**
   * The extension with the given OID read as a CRLNumber (the project asks only for
   * CRLNumber.oid), or null when the CRL has none.
   */
  public Object getExtension(ASN1ObjectIdentifier oid) throws X509ExtensionInitException {
    byte[] value = crl_.getExtensionValue(oid.getId());
    if (value == null) {
      return null;
    }
    try {
      return new CRLNumber(org.bouncycastle.asn1.x509.CRLNumber.getInstance(
        JcaX509ExtensionUtils.parseExtensionValue(value)).getCRLNumber());
    } catch (IOException | IllegalArgumentException e) {
      throw new X509ExtensionInitException("Cannot parse extension " + oid + ": " + e.getMessage(), e);
    }
  }

  public byte[] getEncoded() throws CRLException {
    return encoded_.clone();
  }

  public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    crl_.verify(key);
  }

  public void verify(PublicKey key, String sigProvider) throws CRLException,
      NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
    crl_.verify(key, sigProvider);
  }

  public int getVersion() {
    return crl_.getVersion();
  }

  public Date getThisUpdate() {
    return crl_.getThisUpdate();
  }

  public Date getNextUpdate() {
    return crl_.getNextUpdate();
  }

  public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
    return crl_.getRevokedCertificate(serialNumber);
  }

  public Set<? extends X509CRLEntry> getRevokedCertificates() {
    return crl_.getRevokedCertificates();
  }

  public byte[] getTBSCertList() throws CRLException {
    return crl_.getTBSCertList();
  }

  public byte[] getSignature() {
    return crl_.getSignature();
  }

  public String getSigAlgName() {
    return crl_.getSigAlgName();
  }

  public String getSigAlgOID() {
    return crl_.getSigAlgOID();
  }

  public byte[] getSigAlgParams() {
    return crl_.getSigAlgParams();
  }

  public String toString() {
    return crl_.toString();
  }

  public boolean isRevoked(Certificate cert) {
    return crl_.isRevoked(cert);
  }

  public boolean hasUnsupportedCriticalExtension() {
    return crl_.hasUnsupportedCriticalExtension();
  }

  public Set<String> getCriticalExtensionOIDs() {
    return crl_.getCriticalExtensionOIDs();
  }

  public Set<String> getNonCriticalExtensionOIDs() {
    return crl_.getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(String oid) {
    return crl_.getExtensionValue(oid);
  }
}
