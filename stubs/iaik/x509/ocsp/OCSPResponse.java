// Stand-in for the outside class iaik.x509.ocsp.OCSPResponse: only the members this project calls; BouncyCastle's ASN.1 OCSP classes parse it.
package iaik.x509.ocsp;

import iaik.asn1.CodingException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * An OCSP response (RFC 6960 4.2.1), kept with the bytes it was read from. Equality and hash code
 * are those of the encoding.
 */
public class OCSPResponse {

  private byte[] encoded_;
  private int status_;
  private ResponseBytes responseBytes_;

  /**
   * Parses a DER encoded response.
   */
  public OCSPResponse(byte[] encoded) throws UnknownResponseException, CodingException {
    parse(encoded);
  }

  /**
   * Reads a DER encoded response from the stream (read to its end); bad data gives IOException.
   */
  public OCSPResponse(InputStream in) throws UnknownResponseException, IOException {
    try {
      parse(in.readAllBytes());
    } catch (CodingException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  private void parse(byte[] encoded) throws UnknownResponseException, CodingException {
    if (encoded == null) {
      throw new CodingException("No OCSP response data");
    }
    encoded_ = encoded.clone();
    org.bouncycastle.asn1.ocsp.OCSPResponse response;
    try {
      response = org.bouncycastle.asn1.ocsp.OCSPResponse.getInstance(ASN1Primitive.fromByteArray(encoded_));
      status_ = response.getResponseStatus().getIntValue();
    } catch (IOException | RuntimeException e) {
      throw new CodingException("Cannot parse OCSP response: " + e.getMessage(), e);
    }
    org.bouncycastle.asn1.ocsp.ResponseBytes bytes = response.getResponseBytes();
    if (bytes == null) {
      return;
    }
    if (!BasicOCSPResponse.responseType.equals(bytes.getResponseType())) {
      throw new UnknownResponseException("Unknown OCSP response type " + bytes.getResponseType());
    }
    try {
      responseBytes_ = new ResponseBytes(bytes.getResponseType(), new BasicOCSPResponse(
        org.bouncycastle.asn1.ocsp.BasicOCSPResponse.getInstance(bytes.getResponse().getOctets())));
    } catch (RuntimeException e) {
      throw new CodingException("Cannot parse basic OCSP response: " + e.getMessage(), e);
    }
  }

  /**
   * The responseStatus; 0 is successful.
   */
  public int getResponseStatus() {
    return status_;
  }

  /**
   * The responseBytes, or null when the response has none (not successful).
   */
  public ResponseBytes getResponseBytes() {
    return responseBytes_;
  }

  /**
   * The bytes the response was read from.
   */
  public byte[] getEncoded() {
    return encoded_.clone();
  }

  public boolean equals(Object obj) {
    return obj instanceof OCSPResponse && Arrays.equals(encoded_, ((OCSPResponse) obj).encoded_);
  }

  public int hashCode() {
    return Arrays.hashCode(encoded_);
  }
}
