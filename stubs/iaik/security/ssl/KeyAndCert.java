// Stand-in for the outside class iaik.security.ssl.KeyAndCert: a client's private key and its certificate chain, handed to javax.net.ssl by SSLClientContext.
package iaik.security.ssl;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class KeyAndCert {

  final X509Certificate[] chain_;
  final PrivateKey key_;

  /** chain: the client certificate first, then its issuers. */
  public KeyAndCert(X509Certificate[] chain, PrivateKey key) {
    if (chain == null || chain.length == 0 || key == null) {
      throw new IllegalArgumentException("a certificate chain and a private key are needed");
    }
    chain_ = (X509Certificate[]) chain.clone();
    key_ = key;
  }
}
