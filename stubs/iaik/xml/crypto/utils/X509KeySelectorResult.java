// Stand-in for the outside interface iaik.xml.crypto.utils.X509KeySelectorResult: only the members this project calls; a javax.xml.crypto.KeySelectorResult that also carries certificates and CRLs.
package iaik.xml.crypto.utils;

import java.util.List;

import javax.xml.crypto.KeySelectorResult;

public interface X509KeySelectorResult extends KeySelectorResult {

  /**
   * The X.509 certificates (java.security.cert.X509Certificate) found; never null.
   */
  List getCertificates();

  /**
   * The X.509 CRLs (java.security.cert.X509CRL) found; never null.
   */
  List getCRLs();
}
