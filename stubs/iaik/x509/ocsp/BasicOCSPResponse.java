// Stand-in for the outside class iaik.x509.ocsp.BasicOCSPResponse: only the members this project calls; BouncyCastle's ASN.1 OCSP classes parse it.
package iaik.x509.ocsp;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.ResponseData;

/**
 * A basic OCSP response (RFC 6960 4.2.1).
 */
public class BasicOCSPResponse {

  /** id-pkix-ocsp-basic, 1.3.6.1.5.5.7.48.1.1. */
  public static final ASN1ObjectIdentifier responseType = OCSPObjectIdentifiers.id_pkix_ocsp_basic;

  private final Date producedAt_;
  private final ResponderID responderID_;

  BasicOCSPResponse(org.bouncycastle.asn1.ocsp.BasicOCSPResponse response) {
    ResponseData data = response.getTbsResponseData();
    try {
      producedAt_ = data.getProducedAt().getDate();
    } catch (ParseException e) {
      throw new IllegalArgumentException("Bad producedAt time: " + e.getMessage(), e);
    }
    responderID_ = new ResponderID(data.getResponderID());
  }

  /**
   * The producedAt time, with all the precision the response gives.
   */
  public Date getProducedAt() {
    return (Date) producedAt_.clone();
  }

  public ResponderID getResponderID() {
    return responderID_;
  }
}
