// Stand-in for the outside class iaik.x509.attr.AttributeCertificate: only the members this project calls; BouncyCastle's X509AttributeCertificateHolder parses and reads it.
package iaik.x509.attr;

import iaik.asn1.structures.Name;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509AttributeCertificateHolder;

/**
 * An X.509 attribute certificate (RFC 5755).
 */
public class AttributeCertificate {

  private final X509AttributeCertificateHolder cert_;

  /**
   * Parses a DER encoded attribute certificate.
   */
  public AttributeCertificate(byte[] encoded) throws CertificateException {
    if (encoded == null) {
      throw new CertificateException("No attribute certificate data");
    }
    try {
      cert_ = new X509AttributeCertificateHolder(encoded);
    } catch (IOException e) {
      throw new CertificateException("Cannot parse attribute certificate: " + e.getMessage(), e);
    }
  }

  /**
   * Reads a DER encoded attribute certificate from the stream (read to its end).
   */
  public AttributeCertificate(InputStream in) throws CertificateException, IOException {
    this(in.readAllBytes());
  }

  /**
   * The DER encoding.
   */
  public byte[] getEncoded() throws CertificateEncodingException {
    try {
      return cert_.getEncoded();
    } catch (IOException e) {
      throw new CertificateEncodingException("Cannot encode attribute certificate: " + e.getMessage(), e);
    }
  }

  /**
   * The version number: 2 for a v2 attribute certificate.
   */
  public int getVersion() {
    return cert_.getVersion();
  }

  /**
   * The issuer: its directory name, or the text of its names when there is not exactly one.
   */
  public Object getIssuer() {
    X500Name[] names = cert_.getIssuer().getNames();
    if (names.length == 1) {
      return new Name(names[0]);
    }
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < names.length; i++) {
      if (i > 0) {
        text.append("; ");
      }
      text.append(new Name(names[i]).getName());
    }
    return text.toString();
  }

  /**
   * The holder, to match public-key certificates against.
   */
  public Holder getHolder() {
    return new Holder(cert_.getHolder());
  }

  /**
   * Checks that the date lies within notBefore and notAfter.
   */
  public void checkValidity(Date date) throws CertificateNotYetValidException, CertificateExpiredException {
    if (date.before(cert_.getNotBefore())) {
      throw new CertificateNotYetValidException("Attribute certificate not valid before " + cert_.getNotBefore());
    }
    if (date.after(cert_.getNotAfter())) {
      throw new CertificateExpiredException("Attribute certificate expired on " + cert_.getNotAfter());
    }
  }
}
