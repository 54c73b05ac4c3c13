// Stand-in for the outside class iaik.utils.Util: only the members this project calls; the JDK does the work (certificate parsing and signature checks, Base64, stream reading).
package iaik.utils;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Certificate conversion and chain building, Base64 and stream helpers.
 */
public final class Util {

  private Util() {
  }

  /**
   * The certificate as an iaik.x509.X509Certificate: the same object if it already is one, else
   * parsed again from its encoding.
   */
  public static X509Certificate convertCertificate(java.security.cert.X509Certificate cert)
      throws CertificateException {
    if (cert instanceof X509Certificate) {
      return (X509Certificate) cert;
    }
    return new X509Certificate(cert.getEncoded());
  }

  /**
   * Element-wise convertCertificate; null gives null.
   */
  public static X509Certificate[] convertCertificateChain(java.security.cert.X509Certificate[] certs)
      throws CertificateException {
    if (certs == null) {
      return null;
    }
    X509Certificate[] result = new X509Certificate[certs.length];
    for (int i = 0; i < certs.length; i++) {
      result[i] = convertCertificate(certs[i]);
    }
    return result;
  }

  /**
   * Builds [ee, issuer of ee, issuer of that, ...] from the pool. An issuer is a pool certificate
   * whose subject is the issuer name of the current one and whose public key verifies its
   * signature. Building stops at a self-issued certificate or when no issuer is found.
   */
  public static X509Certificate[] createCertificateChain(X509Certificate ee, X509Certificate[] pool) {
    List<X509Certificate> chain = new ArrayList<X509Certificate>();
    chain.add(ee);
    X509Certificate current = ee;
    while (!current.getIssuerX500Principal().equals(current.getSubjectX500Principal())) {
      X509Certificate issuer = null;
      for (int i = 0; i < pool.length && issuer == null; i++) {
        X509Certificate candidate = pool[i];
        if (candidate != null && !chain.contains(candidate)
            && candidate.getSubjectX500Principal().equals(current.getIssuerX500Principal())
            && verifies(current, candidate)) {
          issuer = candidate;
        }
      }
      if (issuer == null) {
        break;
      }
      chain.add(issuer);
      current = issuer;
    }
    return chain.toArray(new X509Certificate[chain.size()]);
  }

  private static boolean verifies(X509Certificate cert, X509Certificate issuer) {
    try {
      cert.verify(issuer.getPublicKey());
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Base64 (RFC 4648, no line breaks) of the data.
   */
  public static byte[] Base64Encode(byte[] data) {
    return Base64.getEncoder().encode(data);
  }

  /**
   * Reads the stream to its end.
   */
  public static byte[] readStream(InputStream in) throws IOException {
    return in.readAllBytes();
  }
}
