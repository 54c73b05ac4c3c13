// Stand-in for the directory cert store (not named by the project) behind iaik.pki.store.certstore.CertStore: reads the certificate files of the sub-folders; parsing is the JDK's CertificateFactory.
package iaik.pki.store.certstore.directory;

import iaik.pki.PKIException;
import iaik.pki.store.certstore.CertStore;
import iaik.pki.store.certstore.CertStoreParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A cert store kept in a folder. It reads <code>root/&lt;sub-folder&gt;/&lt;file&gt;</code>, one
 * level below the root, the same files that XAdESCertificatePathValidatorImpl scans: files
 * directly in the root and sub-folders named <code>toBeAdded</code>, <code>toBeRemoved</code>
 * and <code>CVS</code> are skipped, and every file of the other sub-folders must hold one
 * certificate (DER or PEM).
 */
public class DirectoryCertStore implements CertStore {

  private static final List<String> SKIPPED = Arrays.asList("toBeAdded", "toBeRemoved", "CVS");

  private final DirectoryCertStoreParameters parameters_;

  public DirectoryCertStore(DirectoryCertStoreParameters parameters) {
    parameters_ = parameters;
  }

  public CertStoreParameters getParameters() {
    return parameters_;
  }

  public List<X509Certificate> getCertificates() throws PKIException {
    File root = new File(parameters_.getRootDirectory());
    File[] folders = root.listFiles();
    if (folders == null) {
      throw new PKIException("Cannot list the cert store folder " + root + ".");
    }
    Arrays.sort(folders);
    List<X509Certificate> certificates = new ArrayList<X509Certificate>();
    try {
      CertificateFactory factory = CertificateFactory.getInstance("X.509", "SUN");
      for (int i = 0; i < folders.length; i++) {
        if (!folders[i].isDirectory() || SKIPPED.contains(folders[i].getName())) {
          continue;
        }
        File[] files = folders[i].listFiles();
        if (files == null) {
          throw new PKIException("Cannot list the cert store folder " + folders[i] + ".");
        }
        Arrays.sort(files);
        for (int j = 0; j < files.length; j++) {
          if (files[j].isFile()) {
            certificates.add(read(factory, files[j]));
          }
        }
      }
    } catch (GeneralSecurityException e) {
      throw new PKIException("No X.509 certificate factory: " + e.getMessage(), e);
    }
    return certificates;
  }

  private X509Certificate read(CertificateFactory factory, File file) throws PKIException {
    try {
      InputStream in = new FileInputStream(file);
      try {
        return (X509Certificate) factory.generateCertificate(in);
      } finally {
        in.close();
      }
    } catch (IOException | GeneralSecurityException e) {
      throw new PKIException("Cannot read the certificate file " + file + ": " + e.getMessage(), e);
    }
  }
}
