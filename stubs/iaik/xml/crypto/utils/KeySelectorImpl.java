// Stand-in for the outside class iaik.xml.crypto.utils.KeySelectorImpl: only the members this project calls; KeyInfo content is read through javax.xml.crypto.dsig.keyinfo, certificates and CRLs become iaik.x509 objects.
package iaik.xml.crypto.utils;

import java.security.Key;
import java.security.KeyException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;

/**
 * Selects the key from a ds:KeyInfo. All certificates and CRLs of all ds:X509Data go into one
 * X509KeySelectorResultImpl candidate, whose key is the signer certificate's public key (or the
 * ds:KeyValue key when there is no certificate). Subclasses choose among the candidates by
 * overriding select(KeyInfoHints, KeySelectorResult[]).
 */
public class KeySelectorImpl extends KeySelector {

  public KeySelectorImpl() {
  }

  public KeySelectorResult select(KeyInfo keyInfo, KeySelector.Purpose purpose, AlgorithmMethod method,
      XMLCryptoContext context) throws KeySelectorException {
    KeyInfoHints hints = new KeyInfoHints(method);
    List certs = new ArrayList();
    List crls = new ArrayList();
    Key keyValue = null;
    if (keyInfo != null) {
      for (Iterator it = keyInfo.getContent().iterator(); it.hasNext();) {
        Object o = it.next();
        if (o instanceof X509Data) {
          readX509Content(((X509Data) o).getContent(), hints, certs, crls);
        } else if (o instanceof KeyValue && keyValue == null) {
          keyValue = publicKey((KeyValue) o);
        }
      }
    }
    X509Certificate signer = signerCertificate(certs, hints);
    Key key = (signer != null) ? signer.getPublicKey() : keyValue;
    KeySelectorResult[] candidates = { new X509KeySelectorResultImpl(key, certs, crls) };
    KeySelectorResult result = select(hints, candidates);
    if (result == null) {
      throw new KeySelectorException("No suitable key found in the KeyInfo");
    }
    return result;
  }

  /**
   * Chooses among the candidates: the first whose key fits the algorithm of the hints' method;
   * null if none does.
   */
  protected KeySelectorResult select(KeyInfoHints hints, KeySelectorResult[] results) {
    for (int i = 0; i < results.length; i++) {
      if (fits(results[i].getKey(), hints.method_)) {
        return results[i];
      }
    }
    return null;
  }

  private static boolean fits(Key key, AlgorithmMethod method) {
    if (key == null) {
      return false;
    }
    String uri = method.getAlgorithm().toLowerCase();
    String alg = key.getAlgorithm();
    if (uri.indexOf("hmac") >= 0) {
      return !(key instanceof java.security.PublicKey);
    }
    if (uri.indexOf("ecdsa") >= 0) {
      return alg.equals("EC");
    }
    if (uri.indexOf("dsa") >= 0) {
      return alg.equals("DSA");
    }
    if (uri.indexOf("rsa") >= 0) {
      return alg.equals("RSA") || alg.equals("RSASSA-PSS");
    }
    return true;
  }

  private static Key publicKey(KeyValue kv) throws KeySelectorException {
    try {
      return kv.getPublicKey();
    } catch (KeyException e) {
      throw new KeySelectorException("Cannot read the KeyValue", e);
    }
  }

  /**
   * Adds certificates and CRLs (as iaik.x509 objects) and remembers issuer-serials and subject
   * names as hints for the signer certificate.
   */
  private static void readX509Content(List content, KeyInfoHints hints, List certs, List crls)
      throws KeySelectorException {
    try {
      for (Iterator it = content.iterator(); it.hasNext();) {
        Object o = it.next();
        if (o instanceof iaik.x509.X509Certificate) {
          certs.add(o);
        } else if (o instanceof X509Certificate) {
          certs.add(new iaik.x509.X509Certificate(((X509Certificate) o).getEncoded()));
        } else if (o instanceof iaik.x509.X509CRL) {
          crls.add(o);
        } else if (o instanceof X509CRL) {
          crls.add(new iaik.x509.X509CRL(((X509CRL) o).getEncoded()));
        } else if (o instanceof X509IssuerSerial) {
          hints.issuerSerials_.add(o);
        } else if (o instanceof String) {
          hints.subjectNames_.add(o);
        }
      }
    } catch (CertificateException e) {
      throw new KeySelectorException("Cannot read a certificate of the KeyInfo", e);
    } catch (CRLException e) {
      throw new KeySelectorException("Cannot read a CRL of the KeyInfo", e);
    }
  }

  /**
   * The certificate named by an X509IssuerSerial or X509SubjectName of the KeyInfo; else the
   * end-entity certificate (no CA, issuer of no other listed certificate); else the first one.
   */
  private static X509Certificate signerCertificate(List certs, KeyInfoHints hints) {
    for (Iterator it = certs.iterator(); it.hasNext();) {
      X509Certificate c = (X509Certificate) it.next();
      for (Iterator is = hints.issuerSerials_.iterator(); is.hasNext();) {
        X509IssuerSerial s = (X509IssuerSerial) is.next();
        if (c.getSerialNumber().equals(s.getSerialNumber())
            && MatchDistinguishedName.equals(c.getIssuerX500Principal(), s.getIssuerName())) {
          return c;
        }
      }
      for (Iterator ns = hints.subjectNames_.iterator(); ns.hasNext();) {
        if (MatchDistinguishedName.equals(c.getSubjectX500Principal(), (String) ns.next())) {
          return c;
        }
      }
    }
    for (Iterator it = certs.iterator(); it.hasNext();) {
      X509Certificate c = (X509Certificate) it.next();
      if (c.getBasicConstraints() < 0 && !issuesAnother(c, certs)) {
        return c;
      }
    }
    return certs.isEmpty() ? null : (X509Certificate) certs.get(0);
  }

  private static boolean issuesAnother(X509Certificate c, List certs) {
    X500Principal subject = c.getSubjectX500Principal();
    for (Iterator it = certs.iterator(); it.hasNext();) {
      X509Certificate d = (X509Certificate) it.next();
      if (d != c && subject.equals(d.getIssuerX500Principal()) && !subject.equals(d.getSubjectX500Principal())) {
        return true;
      }
    }
    return false;
  }

  /**
   * What the selection is asked for: the algorithm, plus the issuer-serials and subject names the
   * KeyInfo gives for its signer certificate.
   */
  public static class KeyInfoHints {

    private final AlgorithmMethod method_;
    private final List issuerSerials_ = new ArrayList();
    private final List subjectNames_ = new ArrayList();

    protected KeyInfoHints(AlgorithmMethod method) {
      method_ = method;
    }
  }

  /**
   * A key with the certificates and CRLs it came with.
   */
  public static class X509KeySelectorResultImpl implements X509KeySelectorResult {

    private final Key key_;
    private final List certificates_;
    private final List crls_;

    public X509KeySelectorResultImpl(Key key, List certificates, List crls) {
      key_ = key;
      certificates_ = Collections.unmodifiableList(new ArrayList(certificates));
      crls_ = Collections.unmodifiableList(new ArrayList(crls));
    }

    public Key getKey() {
      return key_;
    }

    public List getCertificates() {
      return certificates_;
    }

    public List getCRLs() {
      return crls_;
    }
  }
}
