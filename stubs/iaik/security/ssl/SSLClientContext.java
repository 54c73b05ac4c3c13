// Stand-in for the outside class iaik.security.ssl.SSLClientContext: client credentials and trusted server certificates, turned into a javax.net.ssl.SSLContext.
package iaik.security.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SSLClientContext {

  private static final char[] KEY_PASSWORD = "in-memory".toCharArray();

  private final List clientCredentials_ = new ArrayList();
  private final List trustedCertificates_ = new ArrayList();

  public SSLClientContext() {
  }

  /** Offered to every later server that asks for a client certificate. */
  public synchronized void addClientCredentials(KeyAndCert keyAndCert) {
    clientCredentials_.add(keyAndCert);
  }

  /**
   * A server certificate (or a CA certificate) to trust. Only added certificates are trusted:
   * with none, every handshake fails. A server whose certificate is one of them, or chains to one,
   * is accepted; its host name is not checked against the certificate.
   */
  public synchronized void addTrustedCertificate(X509Certificate cert) {
    if (cert == null) {
      throw new NullPointerException("cert must not be null");
    }
    trustedCertificates_.add(cert);
  }

  /** A socket factory built from the credentials and trusted certificates added so far. */
  public synchronized SSLSocketFactory getSocketFactory() throws IOException {
    if (trustedCertificates_.isEmpty()) {
      throw new IOException("No trusted server certificate added, so no TLS server can be trusted");
    }
    try {
      KeyStore keys = KeyStore.getInstance("PKCS12");
      keys.load(null, null);
      for (int i = 0; i < clientCredentials_.size(); i++) {
        KeyAndCert kc = (KeyAndCert) clientCredentials_.get(i);
        keys.setKeyEntry("client" + i, kc.key_, KEY_PASSWORD, kc.chain_);
      }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keys, KEY_PASSWORD);

      KeyStore trust = KeyStore.getInstance("PKCS12");
      trust.load(null, null);
      for (int i = 0; i < trustedCertificates_.size(); i++) {
        trust.setCertificateEntry("trusted" + i, (X509Certificate) trustedCertificates_.get(i));
      }
      TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
      tmf.init(trust);

      SSLContext context = SSLContext.getInstance("TLS");
      context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
      return context.getSocketFactory();
    } catch (GeneralSecurityException e) {
      throw new IOException("Cannot set up TLS: " + e.getMessage(), e);
    }
  }
}
