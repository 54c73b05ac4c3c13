// Stand-in for the outside class iaik.tsp.TimeStampToken: parsing and signature checks are BouncyCastle's tsp.TimeStampToken.
package iaik.tsp;

import iaik.asn1.CodingException;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;

public class TimeStampToken {

  private final org.bouncycastle.tsp.TimeStampToken token_;
  private final byte[] encoded_;
  private final iaik.x509.X509Certificate[] certificates_;
  private final iaik.x509.X509Certificate signingCertificate_;

  /**
   * Parses a DER ContentInfo holding a SignedData with a TSTInfo. Bytes that are no ASN.1 give a
   * CodingException; ASN.1 that is no time-stamp token gives a CMSParsingException.
   */
  public TimeStampToken(byte[] encoded) throws CMSParsingException, CodingException {
    ASN1Primitive asn1;
    try {
      asn1 = ASN1Primitive.fromByteArray(encoded);
    } catch (IOException | RuntimeException e) {
      throw new CodingException("Not an ASN.1 encoding: " + e.getMessage(), e);
    }
    try {
      token_ = new org.bouncycastle.tsp.TimeStampToken(ContentInfo.getInstance(asn1));
      certificates_ = readCertificates(token_);
      signingCertificate_ = findSigningCertificate(token_);
    } catch (TSPException | IOException | RuntimeException e) {
      throw new CMSParsingException("Not a time-stamp token: " + e.getMessage(), e);
    } catch (CertificateException e) {
      throw new CMSParsingException("Bad certificate in time-stamp token: " + e.getMessage(), e);
    }
    encoded_ = encoded.clone();
  }

  /** Wraps a token that came in a TimeStampResp. */
  TimeStampToken(org.bouncycastle.tsp.TimeStampToken token) throws IOException, CertificateException {
    token_ = token;
    encoded_ = token.getEncoded();
    certificates_ = readCertificates(token);
    signingCertificate_ = findSigningCertificate(token);
  }

  private static iaik.x509.X509Certificate[] readCertificates(org.bouncycastle.tsp.TimeStampToken token)
      throws IOException, CertificateException {
    Collection holders = token.getCertificates().getMatches(null);
    List certs = new ArrayList();
    for (Iterator it = holders.iterator(); it.hasNext();) {
      certs.add(new iaik.x509.X509Certificate(((X509CertificateHolder) it.next()).getEncoded()));
    }
    return (iaik.x509.X509Certificate[]) certs.toArray(new iaik.x509.X509Certificate[certs.size()]);
  }

  /** The embedded certificate that the SignerInfo's sid names, or null. */
  private static iaik.x509.X509Certificate findSigningCertificate(org.bouncycastle.tsp.TimeStampToken token)
      throws IOException, CertificateException {
    Collection matches = token.getCertificates().getMatches(token.getSID());
    return matches.isEmpty() ? null
        : new iaik.x509.X509Certificate(((X509CertificateHolder) matches.iterator().next()).getEncoded());
  }

  /** The certificate that signed the token, when the token embeds it; otherwise null. */
  public iaik.x509.X509Certificate getSigningCertificate() {
    return signingCertificate_;
  }

  /** Every certificate embedded in the token; an empty array when none. */
  public iaik.x509.X509Certificate[] getCertificates() {
    return certificates_.clone();
  }

  /**
   * Checks the CMS signature with the public key of tsaCert, and that tsaCert is the one named in
   * the signing-certificate attribute, was valid at genTime and has the critical extended key
   * usage timeStamping (BouncyCastle's TimeStampToken.validate).
   */
  public void verifyTimeStampToken(X509Certificate tsaCert) throws TspVerificationException {
    try {
      token_.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCert));
    } catch (TSPException | IllegalArgumentException e) {
      throw new TspVerificationException(e.getMessage(), e);
    } catch (OperatorCreationException e) {
      throw new TspVerificationException("Cannot verify with this certificate: " + e.getMessage(), e);
    }
  }

  /** The DER ContentInfo, as it was received. */
  public byte[] getEncoded() throws CMSException {
    return encoded_.clone();
  }

  public TSTInfo getTSTInfo() {
    return new TSTInfo(token_.getTimeStampInfo());
  }

  public String toString() {
    return "TimeStampToken[serial=" + token_.getTimeStampInfo().getSerialNumber()
        + ", genTime=" + token_.getTimeStampInfo().getGenTime()
        + ", policy=" + token_.getTimeStampInfo().getPolicy()
        + ", hash=" + token_.getTimeStampInfo().getMessageImprintAlgOID()
        + ", signer=" + (signingCertificate_ == null ? "not embedded" : signingCertificate_.getSubjectX500Principal().getName())
        + "]";
  }
}
