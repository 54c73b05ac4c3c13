/*
 * Wraps a parsed time-stamp token and answers XAdES queries on it by reading its TSTInfo,
 * re-encoding it, verifying its signature against a given certificate and comparing its message
 * imprint with a digest of given data. The byte-array constructor parses the token and then checks
 * the signature with the signing certificate inside the token, if there is one. Parsing, encoding,
 * verification and digest failures are rethrown as TimeStampTokenException with the original
 * exception as cause.
 */
package iaik.xml.crypto.xades.timestamp.impl;

import iaik.asn1.CodingException;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.GeneralName;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.tsp.Accuracy;
import iaik.tsp.MessageImprint;
import iaik.tsp.TSTInfo;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.xml.crypto.xades.timestamp.TSPTimeStampToken;
import iaik.xml.crypto.xades.timestamp.TimeStampTokenException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.xml.crypto.OctetStreamData;

/**
 * Wraps a TimeStampToken and exposes its TSTInfo fields. Getters return null, or -1 for accuracy,
 * when the token has no TSTInfo; getAccuracy also returns -1 when the TSTInfo has no accuracy.
 */
public class TSPTimeStampTokenImpl extends TimeStampTokenImpl implements TSPTimeStampToken {

  /**
   * The wrapped token, which every method reads; each constructor sets it, and neither leaves it
   * null.
   */
  protected TimeStampToken token_;

  public TSPTimeStampTokenImpl(TimeStampToken token) {
    if (token == null) {
      throw new NullPointerException("Argument 'token' must not be null");
    }
    this.token_ = token;
  }

  /**
   * A parse error or a bad signature both end construction with TimeStampTokenException; when the
   * token carries no signing certificate, no signature check runs here.
   */
  public TSPTimeStampTokenImpl(byte[] token) throws TimeStampTokenException {
    if (token == null) {
      throw new NullPointerException("Argument 'token' must not be null");
    }

    try {
      this.token_ = new TimeStampToken(token);

      // verify signature in constructor with certificate contained in token
      X509Certificate tsaCert;
      if ((tsaCert = this.token_.getSigningCertificate()) != null) {
        this.token_.verifyTimeStampToken(tsaCert);
      }
    } catch (CMSParsingException e) {
      throw new TimeStampTokenException(
          "Failed to parse time-stamp token, " + e.getMessage(), e);
    } catch (CodingException e) {
      throw new TimeStampTokenException(
          "Failed to parse time-stamp token, " + e.getMessage(), e);
    } catch (TspVerificationException e) {
      throw new TimeStampTokenException(
          "Signature of time-stamp token is invalid, " + e.getMessage(), e);
    }
  }

  /**
   * Returns the token's own encoding; a CMSException is rethrown as TimeStampTokenException.
   */
  public byte[] getDEREncoded() throws TimeStampTokenException {
    try {
      return this.token_.getEncoded();
    } catch (CMSException e) {
      throw new TimeStampTokenException(
          "Failed to encode time-stamp token , " + e.getMessage(), e);
    }
  }

  /**
   * Return the enveloped TimeStampToken.
   * @return a TimeStampToken object.
   */
  public TimeStampToken getTimeStampToken() {
    return this.token_;
  }

  /**
   * The identifier of the TimeStamping Authority (TSA).
   */
  public String getTSAIdentifier() {
    TSTInfo tstInfo = this.token_.getTSTInfo();
    if (tstInfo != null) {
      GeneralName tsa = tstInfo.getTsa();
      // A TSTInfo without a tsa field yields an empty string, so callers can tell it apart from
      // the null returned when there is no TSTInfo.
      return tsa == null ? "" : tsa.toString();
    }
    return null;
  }

  /**
   *  the TimeStampingAuthority (TSA) signing certificate.
   */
  public X509Certificate getTSACertificate() {
    return this.token_.getSigningCertificate();
  }

  public BigInteger getSerialNumber() {
    TSTInfo tstInfo = this.token_.getTSTInfo();
    if (tstInfo != null) {
      return tstInfo.getSerialNumber();
    }
    return null;
  }

  /**
   * The time-stamp time.
   */
  public Date getTime() {
    TSTInfo tstInfo = this.token_.getTSTInfo();
    if (tstInfo != null) {
      return tstInfo.getGenTime();
    }
    return null;
  }

  /**
   * The time-stamp accuracy in milliseconds.
   */
  public long getAccuracy() {
    TSTInfo tstInfo = this.token_.getTSTInfo();
    if (tstInfo != null && tstInfo.getAccuracy() != null) {
      Accuracy accuracy = tstInfo.getAccuracy();
      // Sums the three fields in milliseconds; integer division drops sub-millisecond micros, e.g.
      // 1 s, 250 ms, 900 µs gives 1000 + 250 + 0 = 1250.
      return accuracy.getSeconds() * 1000 +
          accuracy.getMillis() + accuracy.getMicros() / 1000;
    }
    return -1L;
  }

  /**
   * Only a TspVerificationException turns into false; a null cert is rejected before any check.
   */
  public boolean validateSignature(
      X509Certificate cert) throws TimeStampTokenException {
    if (cert == null) {
      throw new NullPointerException("Argument 'cert' must not be null");
    }

    try {
      this.token_.verifyTimeStampToken(cert);
    } catch (TspVerificationException e) {
      return false;
    }
    return true;
  }

  /**
   * Hashes the data with the algorithm named in the token's message imprint and compares the
   * result with the hashed message stored there; returns false when there is no TSTInfo.
   */
  public boolean validateHashValue(
      OctetStreamData data) throws TimeStampTokenException {
    TSTInfo tstInfo = this.token_.getTSTInfo();
    if (tstInfo != null) {
      MessageImprint msgImprint = tstInfo.getMessageImprint();

      // hash algorithm from time-stamp token
      AlgorithmID algorithmId = msgImprint.getHashAlgorithm();
      MessageDigest inputDigest;
      try {
       inputDigest = algorithmId.getMessageDigestInstance();
      } catch (NoSuchAlgorithmException e) {
        // An algorithm the installed providers cannot supply is reported as an exception, not as a
        // mismatch.
        throw new TimeStampTokenException("The hash algorithm '" +
            algorithmId.getName() + " is not supported.", e);
      }

      // read data and calculate digest
      DigestInputStream digestInputStream =
        new DigestInputStream(data.getOctetStream(), inputDigest);
      try {
        byte[] buf = new byte[4096];
        // The loop body is empty because reading through the DigestInputStream is what feeds the
        // digest; the buffer size only sets the chunk length.
        while (digestInputStream.read(buf) != -1) { }
      } catch (IOException e) {
        throw new TimeStampTokenException(
            "Failed to calculate digest from given input", e);
      }
      // Called only after the stream is exhausted, so the digest covers every byte of the data.
      byte[] inputDigestValue = inputDigest.digest();

      // hash value from token
      byte[] tokenDigestValue = msgImprint.getHashedMessage();

      // Returns false when the two arrays differ in length or in any byte.
      return MessageDigest.isEqual(inputDigestValue, tokenDigestValue);
    }

    return false;
  }

  /**
   * Delegates to the wrapped token's string form.
   */
  public String toString() {
    return this.token_.toString();
  }

}
