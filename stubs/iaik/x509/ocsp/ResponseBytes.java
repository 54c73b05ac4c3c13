// Stand-in for the outside class iaik.x509.ocsp.ResponseBytes: only the members this project calls; iaik.x509.ocsp.OCSPResponse parses it with BouncyCastle.
package iaik.x509.ocsp;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * The responseBytes of an OCSP response: its type and the parsed response.
 */
public class ResponseBytes {

  private final ASN1ObjectIdentifier responseType_;
  private final BasicOCSPResponse response_;

  ResponseBytes(ASN1ObjectIdentifier responseType, BasicOCSPResponse response) {
    responseType_ = responseType;
    response_ = response;
  }

  public ASN1ObjectIdentifier getResponseType() {
    return responseType_;
  }

  /**
   * The parsed response, a BasicOCSPResponse.
   */
  public Object getResponse() {
    return response_;
  }
}
