/*
 * Converts attribute certificates between objects and streams for the encodings an encapsulated
 * value may declare. Both methods accept the same three cases: a null encoding, or the DER or BER
 * URI of the v1.2.2 namespace. Any other encoding throws MarshalException naming it, and failures
 * from the certificate library are rewrapped as MarshalException too.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.x509.attr.AttributeCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;

import javax.xml.crypto.MarshalException;

class AttributeCertificateUtils {

  /**
   * Returns the certificate's getEncoded bytes whichever accepted encoding is named, so asking for
   * BER yields the same bytes as asking for DER.
   */
  static InputStream getEncodedPKIValue(
      AttributeCertificate attributeCertificate, String encoding)
      throws MarshalException {
    InputStream value = null;
    if (encoding == null
        || encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER")
        || encoding.equals("http://uri.etsi.org/01903/v1.2.2#BER")) {
      try {
        value = new ByteArrayInputStream(attributeCertificate
            .getEncoded());
      } catch (CertificateEncodingException e) {
        throw new MarshalException(
            "Failed to encode attribute certificate, " + e.getMessage(), e);
      }
    } else {
      // encoding algorithm not supported
      throw new MarshalException(
          "Failed to encode attribute certificate, encoding mechanism '"
              + encoding + "' is not supported");
    }
    return value;
  }

  static AttributeCertificate getAttributeCertificate(InputStream encoded,
      String encoding) throws MarshalException {
    AttributeCertificate attributeCertificate;
    if (encoding == null
        || encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER")
        || encoding.equals("http://uri.etsi.org/01903/v1.2.2#BER")) {
      try {
        // Both accepted encodings go through this one constructor; I/O errors and certificate
        // parse errors both become MarshalException.
        attributeCertificate = new AttributeCertificate(encoded);
      } catch (CertificateException e) {
        throw new MarshalException(
            "Failed to decode attribute certificate, " + e.getMessage(), e);
      } catch (IOException e) {
        throw new MarshalException(
            "Failed to decode attribute certificate, " + e.getMessage(), e);
      }
    } else {
      // other encoding not supported
      throw new MarshalException(
          "Failed to decode attribute certificate, encoding mechanism '"
              + encoding + "' is not supported");
    }
    return attributeCertificate;
  }
}
