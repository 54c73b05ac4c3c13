// Stand-in for the outside class iaik.tsp.TimeStampResp: an RFC 3161 response, parsed by BouncyCastle's tsp.TimeStampResponse.
package iaik.tsp;

import iaik.asn1.CodingException;

import java.io.IOException;
import java.security.cert.CertificateException;

import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampResponse;

public class TimeStampResp {

  private final TimeStampToken token_;
  private final PKIStatusInfo statusInfo_;

  /** Parses a DER TimeStampResp; anything that is not one gives a CodingException. */
  public TimeStampResp(byte[] encoded) throws CodingException {
    try {
      TimeStampResponse response = new TimeStampResponse(encoded);
      org.bouncycastle.tsp.TimeStampToken token = response.getTimeStampToken();
      token_ = token == null ? null : new TimeStampToken(token);
      statusInfo_ = new PKIStatusInfo(response.getFailInfo());
    } catch (TSPException | IOException | RuntimeException e) {
      throw new CodingException("Malformed time-stamp response: " + e.getMessage(), e);
    } catch (CertificateException e) {
      throw new CodingException("Malformed certificate in time-stamp response: " + e.getMessage(), e);
    }
  }

  /** The token, or null when the response carries none (a rejection or a waiting status). */
  public TimeStampToken getTimeStampToken() {
    return token_;
  }

  public PKIStatusInfo getPKIStatusInfo() {
    return statusInfo_;
  }
}
