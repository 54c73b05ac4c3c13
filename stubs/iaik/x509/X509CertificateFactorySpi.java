// Stand-in helper for the outside package iaik.x509: the CertificateFactory "X.509" engine that hands out iaik.x509.X509Certificate and X509CRL; the JDK's own "SUN" X.509 factory parses.
package iaik.x509;

import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A CertificateFactory engine for "X.509" whose certificates and CRLs are the iaik.x509 classes.
 */
public class X509CertificateFactorySpi extends CertificateFactorySpi {

  /**
   * The JDK's own X.509 factory (provider "SUN"), named so that a provider registering this class
   * first is never asked again.
   */
  static CertificateFactory jdkFactory() throws CertificateException {
    try {
      return CertificateFactory.getInstance("X.509", "SUN");
    } catch (NoSuchProviderException e) {
      throw new CertificateException("The JDK's X.509 certificate factory is not available", e);
    }
  }

  private static Certificate wrap(Certificate cert) throws CertificateException {
    if (cert instanceof java.security.cert.X509Certificate && !(cert instanceof X509Certificate)) {
      return new X509Certificate((java.security.cert.X509Certificate) cert);
    }
    return cert;
  }

  private static CRL wrap(CRL crl) throws CRLException {
    return new X509CRL((java.security.cert.X509CRL) crl);
  }

  public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
    return wrap(jdkFactory().generateCertificate(in));
  }

  public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException {
    List<Certificate> result = new ArrayList<Certificate>();
    for (Certificate cert : jdkFactory().generateCertificates(in)) {
      result.add(wrap(cert));
    }
    return result;
  }

  public CRL engineGenerateCRL(InputStream in) throws CRLException {
    try {
      return wrap(jdkFactory().generateCRL(in));
    } catch (CertificateException e) {
      throw new CRLException(e.getMessage(), e);
    }
  }

  public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException {
    Collection<? extends CRL> crls;
    try {
      crls = jdkFactory().generateCRLs(in);
    } catch (CertificateException e) {
      throw new CRLException(e.getMessage(), e);
    }
    List<CRL> result = new ArrayList<CRL>();
    for (CRL crl : crls) {
      result.add(wrap(crl));
    }
    return result;
  }

  public CertPath engineGenerateCertPath(List<? extends Certificate> certificates) throws CertificateException {
    List<Certificate> wrapped = new ArrayList<Certificate>();
    for (int i = 0; i < certificates.size(); i++) {
      wrapped.add(wrap(certificates.get(i)));
    }
    return jdkFactory().generateCertPath(wrapped);
  }
}
