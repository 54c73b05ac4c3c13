// Stand-in for the outside class iaik.pki.PKIModule: validates certification paths; the work is the JDK's PKIX CertPathBuilder/CertPathValidator with its PKIXRevocationChecker (OCSP responses parsed with BouncyCastle only to key them by certificate).
package iaik.pki;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pki.pathvalidation.CertificateStatus;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certinfo.CertInfoStore;
import iaik.x509.ocsp.OCSPResponse;

import java.security.GeneralSecurityException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXReason;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Validates the certification path of a certificate at a given date with the JDK's PKIX
 * implementation (provider "SUN").
 * <ul>
 * <li>Trust anchors: the self-signed certificates of the configured cert stores.</li>
 * <li>Extra certificates: the rest of a given chain and the caller's additional certificates;
 * when <code>onlySupplied</code> is false also the other certificates of the cert stores.</li>
 * <li>Revocation is checked (every certificate of the path but the anchor) when the caller gives
 * CRLs or OCSP responses, with the JDK's <code>PKIXRevocationChecker</code>: the CRLs go into a
 * collection <code>CertStore</code>, the OCSP responses into <code>setOcspResponses</code>. With
 * <code>onlySupplied</code> and no OCSP response only the CRLs are used (no fallback to OCSP).</li>
 * <li>The validation date is the caller's.</li>
 * </ul>
 * A failed path gives an invalid {@link PKIResult}; its reason is one of
 * "CERTIFICATE EXPIRED", "CERTIFICATE NOT YET VALID", "REVOCATION", "CHAINING", "EXTENSIONS",
 * "SIGNATURE", "ALGORITHM" or "UNSPECIFIED".
 */
public class PKIModule {

  private static final String OCSP_SIGNING = "1.3.6.1.5.5.7.3.9";
  private static final int MAX_PATH = 20;

  private static final Log log_ = new Log("iaik.pki.PKIModule");

  private final PKIConfiguration configuration_;

  public PKIModule(PKIConfiguration configuration) {
    configuration_ = configuration;
  }

  /**
   * Validates the path of a certificate.
   *
   * @param concernedDate the validation date
   * @param endEntity the certificate to validate
   * @param additionalCerts further certificates for path building, or <code>null</code>
   * @param additionalCrls CRLs for revocation checking, or <code>null</code>
   * @param additionalOCSPResponses OCSP responses for revocation checking, or <code>null</code>
   * @param onlySupplied whether only the supplied certificates and revocation data are used
   * @param usages the requested key usages (see X509Certificate.getKeyUsage()), or
   *        <code>null</code> for none
   * @param tid the transaction id for logging
   * @throws PKIException if the validation cannot be done at all
   */
  public PKIResult validateCertificate(Date concernedDate, X509Certificate endEntity, X509Certificate[] additionalCerts, X509CRL[] additionalCrls, OCSPResponse[] additionalOCSPResponses, boolean onlySupplied, boolean[] usages, TransactionId tid) throws PKIException {
    return validate(concernedDate, endEntity, null, additionalCerts, additionalCrls, additionalOCSPResponses, onlySupplied, usages, tid);
  }

  /**
   * Validates the path of <code>chain[0]</code>; the other chain certificates are used for path
   * building. The other parameters are those of {@link #validateCertificate}.
   *
   * @param check not used by the stand-in (every caller passes false)
   */
  public PKIResult validateCertificateChain(Date concernedDate, boolean check, X509Certificate[] chain, X509Certificate[] additionalCerts, X509CRL[] additionalCrls, OCSPResponse[] additionalOCSPResponses, boolean onlySupplied, boolean[] usages, TransactionId tid) throws PKIException {
    X509Certificate[] rest = Arrays.copyOfRange(chain, 1, chain.length);
    return validate(concernedDate, chain[0], rest, additionalCerts, additionalCrls, additionalOCSPResponses, onlySupplied, usages, tid);
  }

  private PKIResult validate(Date date, X509Certificate target, X509Certificate[] chainRest, X509Certificate[] additionalCerts, X509CRL[] crls, OCSPResponse[] ocsps, boolean onlySupplied, boolean[] usages, TransactionId tid) throws PKIException {
    boolean keyUsageValid = isKeyUsageValid(target, usages);

    // trust anchors and extra CA certificates from the cert stores
    Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
    List<X509Certificate> storeCerts = new ArrayList<X509Certificate>();
    Iterator<CertStore> stores = new CertInfoStore(configuration_).getCertStores(tid).iterator();
    while (stores.hasNext()) {
      Iterator<X509Certificate> certs = stores.next().getCertificates().iterator();
      while (certs.hasNext()) {
        X509Certificate cert = certs.next();
        if (isSelfSigned(cert)) {
          anchors.add(new TrustAnchor(cert, null));
        } else {
          storeCerts.add(cert);
        }
      }
    }
    if (anchors.isEmpty()) {
      log_.info(tid, "No trust anchor configured (set the system property " + PKIFactory.ROOT_DIRECTORY_PROPERTY + " or use a PKIConfiguration).", null);
      return invalid("CHAINING", 0, CertificateStatus.UNKNOWN, keyUsageValid);
    }
    Iterator<TrustAnchor> it = anchors.iterator();
    while (it.hasNext()) {
      TrustAnchor anchor = it.next();
      if (anchor.getTrustedCert().equals(target)) {
        return validateTrustedTarget(anchor, date, keyUsageValid, tid);
      }
    }

    List<X509Certificate> pool = new ArrayList<X509Certificate>();
    addAll(pool, chainRest);
    addAll(pool, additionalCerts);
    if (!onlySupplied) {
      pool.addAll(storeCerts);
    }
    List<X509CRL> crlList = new ArrayList<X509CRL>();
    addAll(crlList, crls);
    List<OCSPResponse> ocspList = new ArrayList<OCSPResponse>();
    addAll(ocspList, ocsps);

    Revocation revocation = null;
    if (!crlList.isEmpty() || !ocspList.isEmpty()) {
      revocation = new Revocation(target, pool, anchors, ocspList, date, onlySupplied, tid);
    }

    try {
      X509CertSelector selector = new X509CertSelector();
      selector.setCertificate(target);
      PKIXBuilderParameters params = new PKIXBuilderParameters(anchors, selector);
      setUp(params, date, pool, crlList, revocation);
      PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX", "SUN").build(params);
      log_.debug(tid, "Path of " + target.getSubjectX500Principal() + " is valid at " + date + ".", null);
      return new PKIResult(result, keyUsageValid);
    } catch (CertPathBuilderException e) {
      log_.debug(tid, "Could not build a valid path for " + target.getSubjectX500Principal() + ": " + e.getMessage(), null);
      return diagnose(date, target, pool, anchors, crlList, revocation, keyUsageValid, tid);
    } catch (GeneralSecurityException e) {
      throw new PKIException("PKIX path building is not available: " + e.getMessage(), e);
    }
  }

  /**
   * The target is itself a trust anchor: only its validity period is checked.
   */
  private PKIResult validateTrustedTarget(TrustAnchor anchor, Date date, boolean keyUsageValid, TransactionId tid) {
    X509Certificate cert = anchor.getTrustedCert();
    try {
      cert.checkValidity(date);
    } catch (CertificateExpiredException e) {
      return invalid("CERTIFICATE EXPIRED", 1, CertificateStatus.UNKNOWN, keyUsageValid);
    } catch (CertificateNotYetValidException e) {
      return invalid("CERTIFICATE NOT YET VALID", 1, CertificateStatus.UNKNOWN, keyUsageValid);
    }
    log_.debug(tid, "Certificate " + cert.getSubjectX500Principal() + " is a trust anchor.", null);
    return new PKIResult(new PKIXCertPathValidatorResult(anchor, null, cert.getPublicKey()), keyUsageValid);
  }

  /**
   * Path building failed. Chains the target by names to an anchor and runs the JDK's
   * CertPathValidator on that path to learn the reason and the failing certificate.
   */
  private PKIResult diagnose(Date date, X509Certificate target, List<X509Certificate> pool, Set<TrustAnchor> anchors, List<X509CRL> crls, Revocation revocation, boolean keyUsageValid, TransactionId tid) throws PKIException {
    List<X509Certificate> path = candidatePath(target, pool, anchors);
    if (path == null) {
      log_.debug(tid, "No certificate chain from " + target.getSubjectX500Principal() + " to a trust anchor.", null);
      return invalid("CHAINING", 0, CertificateStatus.UNKNOWN, keyUsageValid);
    }
    try {
      CertPath certPath = CertificateFactory.getInstance("X.509", "SUN").generateCertPath(path);
      try {
        return new PKIResult(check(certPath, date, anchors, pool, crls, revocation), keyUsageValid);
      } catch (CertPathValidatorException e) {
        log_.debug(tid, "Path validation failed: " + e.getMessage(), e);
        CertPathValidatorException.Reason reason = e.getReason();
        int index = e.getIndex() >= 0 ? e.getIndex() + 1 : 0;
        if (reason == CertPathValidatorException.BasicReason.EXPIRED) {
          return invalid("CERTIFICATE EXPIRED", index, CertificateStatus.UNKNOWN, keyUsageValid);
        } else if (reason == CertPathValidatorException.BasicReason.NOT_YET_VALID) {
          return invalid("CERTIFICATE NOT YET VALID", index, CertificateStatus.UNKNOWN, keyUsageValid);
        } else if (reason == CertPathValidatorException.BasicReason.REVOKED) {
          return invalid("REVOCATION", index, CertificateStatus.REVOKED, keyUsageValid);
        } else if (reason == CertPathValidatorException.BasicReason.UNDETERMINED_REVOCATION_STATUS) {
          return invalid("REVOCATION", index, CertificateStatus.UNKNOWN, keyUsageValid);
        } else if (reason == CertPathValidatorException.BasicReason.INVALID_SIGNATURE) {
          return invalid("SIGNATURE", index, CertificateStatus.UNKNOWN, keyUsageValid);
        } else if (reason == CertPathValidatorException.BasicReason.ALGORITHM_CONSTRAINED) {
          return invalid("ALGORITHM", index, CertificateStatus.UNKNOWN, keyUsageValid);
        } else if (reason == PKIXReason.NO_TRUST_ANCHOR) {
          return invalid("CHAINING", 0, CertificateStatus.UNKNOWN, keyUsageValid);
        } else if (reason == PKIXReason.NAME_CHAINING) {
          return invalid("CHAINING", index, CertificateStatus.UNKNOWN, keyUsageValid);
        } else if (reason instanceof PKIXReason) {
          return invalid("EXTENSIONS", index, CertificateStatus.UNKNOWN, keyUsageValid);
        } else if (revocation != null) {
          // The JDK's revocation checker reports some failures (e.g. an OCSP response out of its
          // validity interval) without a reason: if the path is valid without revocation
          // checking, the revocation status was not established.
          PKIResult withoutRevocation = diagnose(date, target, pool, anchors, crls, null, keyUsageValid, tid);
          return withoutRevocation.isValid() ? invalid("REVOCATION", index, CertificateStatus.UNKNOWN, keyUsageValid) : withoutRevocation;
        }
        return invalid("UNSPECIFIED", index, CertificateStatus.UNKNOWN, keyUsageValid);
      }
    } catch (GeneralSecurityException e) {
      throw new PKIException("PKIX path validation is not available: " + e.getMessage(), e);
    }
  }

  private PKIXCertPathValidatorResult check(CertPath certPath, Date date, Set<TrustAnchor> anchors, List<X509Certificate> pool, List<X509CRL> crls, Revocation revocation) throws GeneralSecurityException {
    PKIXParameters params = new PKIXParameters(anchors);
    setUp(params, date, pool, crls, revocation);
    return (PKIXCertPathValidatorResult) CertPathValidator.getInstance("PKIX", "SUN").validate(certPath, params);
  }

  private void setUp(PKIXParameters params, Date date, List<X509Certificate> pool, List<X509CRL> crls, Revocation revocation) throws GeneralSecurityException {
    params.setDate(date);
    List<Object> content = new ArrayList<Object>(pool);
    content.addAll(crls);
    params.addCertStore(java.security.cert.CertStore.getInstance("Collection", new CollectionCertStoreParameters(content), "SUN"));
    params.setRevocationEnabled(revocation != null);
    if (revocation != null) {
      params.addCertPathChecker(revocation.checker());
    }
  }

  /**
   * Chains <code>target</code> by issuer and subject names through <code>pool</code> up to a
   * certificate issued by an anchor, preferring issuers whose key verifies the signature.
   * Returns the path without the anchor, or <code>null</code> when there is none.
   */
  private static List<X509Certificate> candidatePath(X509Certificate target, List<X509Certificate> pool, Set<TrustAnchor> anchors) {
    List<X509Certificate> path = new ArrayList<X509Certificate>();
    path.add(target);
    X509Certificate current = target;
    while (path.size() <= MAX_PATH) {
      Iterator<TrustAnchor> it = anchors.iterator();
      while (it.hasNext()) {
        if (it.next().getTrustedCert().getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
          return path;
        }
      }
      X509Certificate next = null;
      for (int i = 0; i < pool.size(); i++) {
        X509Certificate candidate = pool.get(i);
        if (!path.contains(candidate) && candidate.getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
          if (next == null) {
            next = candidate;
          }
          if (verifies(current, candidate)) {
            next = candidate;
            break;
          }
        }
      }
      if (next == null) {
        return null;
      }
      path.add(next);
      current = next;
    }
    return null;
  }

  private static boolean verifies(X509Certificate cert, X509Certificate issuer) {
    try {
      cert.verify(issuer.getPublicKey());
      return true;
    } catch (GeneralSecurityException e) {
      return false;
    }
  }

  private static boolean isSelfSigned(X509Certificate cert) {
    return cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal()) && verifies(cert, cert);
  }

  /**
   * True when no usages are requested, when the certificate has no KeyUsage extension (any
   * usage allowed), or when each requested bit is set in the certificate.
   */
  private static boolean isKeyUsageValid(X509Certificate cert, boolean[] usages) {
    boolean[] keyUsage = cert.getKeyUsage();
    if (usages == null || keyUsage == null) {
      return true;
    }
    for (int i = 0; i < usages.length; i++) {
      if (usages[i] && (i >= keyUsage.length || !keyUsage[i])) {
        return false;
      }
    }
    return true;
  }

  private static PKIResult invalid(String reason, int index, String status, boolean keyUsageValid) {
    return new PKIResult(new ValidationResultInvalid(reason, index, new CertificateStatus(status)), keyUsageValid);
  }

  private static <T> void addAll(List<T> list, T[] array) {
    if (array != null) {
      for (int i = 0; i < array.length; i++) {
        if (array[i] != null) {
          list.add(array[i]);
        }
      }
    }
  }

  /**
   * The revocation set-up of one validation: the caller's OCSP responses keyed by the certificate
   * they answer for, and a trusted responder certificate when a response is signed by neither the
   * issuing CA nor a responder certificate embedded in it and issued by that CA (the JDK accepts
   * those two by itself).
   */
  private static class Revocation {

    private final Map<X509Certificate, byte[]> responses_ = new HashMap<X509Certificate, byte[]>();
    private X509Certificate responderCert_;
    private final boolean onlySupplied_;

    Revocation(X509Certificate target, List<X509Certificate> pool, Set<TrustAnchor> anchors, List<OCSPResponse> ocsps, Date date, boolean onlySupplied, TransactionId tid) {
      onlySupplied_ = onlySupplied;
      List<X509Certificate> subjects = new ArrayList<X509Certificate>();
      subjects.add(target);
      subjects.addAll(pool);
      List<X509Certificate> issuers = new ArrayList<X509Certificate>(pool);
      Iterator<TrustAnchor> it = anchors.iterator();
      while (it.hasNext()) {
        issuers.add(it.next().getTrustedCert());
      }
      for (int i = 0; i < ocsps.size(); i++) {
        try {
          add(ocsps.get(i).getEncoded(), subjects, issuers, anchors, date, tid);
        } catch (Exception e) {
          log_.info(tid, "OCSP response " + (i + 1) + " is not used: " + e.getMessage(), e);
        }
      }
    }

    private void add(byte[] der, List<X509Certificate> subjects, List<X509Certificate> issuers, Set<TrustAnchor> anchors, Date date, TransactionId tid) throws Exception {
      OCSPResp response = new OCSPResp(der);
      if (response.getStatus() != OCSPResp.SUCCESSFUL) {
        log_.info(tid, "OCSP response with status " + response.getStatus() + " is not used.", null);
        return;
      }
      Object object = response.getResponseObject();
      if (!(object instanceof BasicOCSPResp)) {
        log_.info(tid, "OCSP response that is not a basic response is not used.", null);
        return;
      }
      BasicOCSPResp basic = (BasicOCSPResp) object;
      DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();

      // the certificates this response answers for
      List<X509Certificate> answered = new ArrayList<X509Certificate>();
      SingleResp[] singles = basic.getResponses();
      for (int i = 0; i < singles.length; i++) {
        for (int j = 0; j < subjects.size(); j++) {
          X509Certificate cert = subjects.get(j);
          if (!cert.getSerialNumber().equals(singles[i].getCertID().getSerialNumber())) {
            continue;
          }
          for (int k = 0; k < issuers.size(); k++) {
            X509Certificate issuer = issuers.get(k);
            if (issuer.getSubjectX500Principal().equals(cert.getIssuerX500Principal())
                && singles[i].getCertID().matchesIssuer(new JcaX509CertificateHolder(issuer), digests)) {
              if (!responses_.containsKey(cert)) {
                responses_.put(cert, der);
              }
              answered.add(cert);
              break;
            }
          }
        }
      }
      if (answered.isEmpty()) {
        log_.info(tid, "OCSP response answers for none of the path's certificates.", null);
        return;
      }

      // the responder certificate: embedded in the response, else one of the caller's
      RespID responderId = basic.getResponderId();
      X509Certificate signer = null;
      boolean embedded = false;
      List<X509Certificate> candidates = new ArrayList<X509Certificate>();
      X509CertificateHolder[] holders = basic.getCerts();
      JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
      for (int i = 0; i < holders.length; i++) {
        candidates.add(converter.getCertificate(holders[i]));
      }
      int embeddedCount = candidates.size();
      candidates.addAll(subjects);
      for (int i = 0; i < candidates.size() && signer == null; i++) {
        X509Certificate cert = candidates.get(i);
        RespID byName = new RespID(X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()));
        RespID byKey = new RespID(SubjectPublicKeyInfo.getInstance(cert.getPublicKey().getEncoded()), digests.get(RespID.HASH_SHA1));
        if (responderId.equals(byName) || responderId.equals(byKey)) {
          signer = cert;
          embedded = i < embeddedCount;
        }
      }
      if (signer == null) {
        // signed by the issuing CA (or by nobody the JDK can find)
        return;
      }
      boolean acceptedByJdk = true;
      for (int i = 0; i < answered.size(); i++) {
        X509Certificate cert = answered.get(i);
        boolean byCa = signer.getSubjectX500Principal().equals(cert.getIssuerX500Principal());
        boolean byDelegate = embedded && signer.getIssuerX500Principal().equals(cert.getIssuerX500Principal());
        if (!byCa && !byDelegate) {
          acceptedByJdk = false;
        }
      }
      if (acceptedByJdk || signer.equals(responderCert_)) {
        return;
      }
      // the JDK trusts such a responder only as the given responder certificate (one per
      // validation): check its path first
      if (responderCert_ == null && isTrustedResponder(signer, candidates, anchors, date, tid)) {
        responderCert_ = signer;
      } else {
        log_.info(tid, "OCSP responder " + signer.getSubjectX500Principal() + " is not trusted.", null);
      }
    }

    /**
     * A responder certificate is trusted when it is a trust anchor, or when it has the
     * OCSPSigning extended key usage and a valid PKIX path (without revocation checking) to a
     * trust anchor at the date.
     */
    private static boolean isTrustedResponder(X509Certificate signer, List<X509Certificate> certs, Set<TrustAnchor> anchors, Date date, TransactionId tid) {
      Iterator<TrustAnchor> it = anchors.iterator();
      while (it.hasNext()) {
        if (it.next().getTrustedCert().equals(signer)) {
          return true;
        }
      }
      try {
        List<String> purposes = signer.getExtendedKeyUsage();
        if (purposes == null || !purposes.contains(OCSP_SIGNING)) {
          return false;
        }
        X509CertSelector selector = new X509CertSelector();
        selector.setCertificate(signer);
        PKIXBuilderParameters params = new PKIXBuilderParameters(anchors, selector);
        params.setDate(date);
        params.setRevocationEnabled(false);
        params.addCertStore(java.security.cert.CertStore.getInstance("Collection", new CollectionCertStoreParameters(certs), "SUN"));
        CertPathBuilder.getInstance("PKIX", "SUN").build(params);
        return true;
      } catch (CertificateException e) {
        return false;
      } catch (GeneralSecurityException e) {
        log_.debug(tid, "No valid path for OCSP responder " + signer.getSubjectX500Principal() + ": " + e.getMessage(), null);
        return false;
      }
    }

    /**
     * Returns a fresh JDK revocation checker set up with the responses.
     */
    PKIXRevocationChecker checker() throws GeneralSecurityException {
      PKIXRevocationChecker checker = (PKIXRevocationChecker) CertPathValidator.getInstance("PKIX", "SUN").getRevocationChecker();
      checker.setOcspResponses(responses_);
      if (responderCert_ != null) {
        checker.setOcspResponderCert(responderCert_);
      }
      if (onlySupplied_ && responses_.isEmpty()) {
        checker.setOptions(EnumSet.of(PKIXRevocationChecker.Option.PREFER_CRLS, PKIXRevocationChecker.Option.NO_FALLBACK));
      }
      return checker;
    }
  }
}
