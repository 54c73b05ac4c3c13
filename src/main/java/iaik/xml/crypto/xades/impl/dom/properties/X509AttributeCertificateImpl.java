/*
 * Holds an AttributeCertificate as an encapsulated PKI data element named
 * X509AttributeCertificate, built on EncapsulatedPKIDataType with an optional Id and encoding. The
 * two protected hooks convert through AttributeCertificateUtils. getEncodedPKIValue turns the held
 * certificate into a stream in the requested encoding, and setEncodedPKIValue rebuilds the
 * certificate from such a stream. getAttributeCertificate returns the certificate's own encoded
 * bytes.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.x509.attr.AttributeCertificate;
import iaik.xml.crypto.xades.X509AttributeCertificate;

import java.io.InputStream;
import java.security.cert.CertificateEncodingException;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/*
 * Implementation of the X509AttributeCertificate interface.
 */
public class X509AttributeCertificateImpl extends EncapsulatedPKIDataType implements
    X509AttributeCertificate {
  /**
   * Never null once a constructor returns: the DOM constructor checks it after unmarshal, and the
   * direct constructor rejects null.
   */
  private AttributeCertificate attributeCertificate_;

  public X509AttributeCertificateImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    this.unmarshal(context);
    // The certificate is set only through setEncodedPKIValue. If unmarshalling left it unset, the
    // element is refused here as incomplete.
    if (attributeCertificate_ == null) {
      throw new MarshalException("The content of element '" + node + "' is not complete.");
    }
  }

  public X509AttributeCertificateImpl(AttributeCertificate attributeCertificate, String id,
      String encoding) {
    super(id, encoding);
    if (attributeCertificate == null) {
      throw new NullPointerException("Argument 'attributeCertificate' must not be null");
    }
    this.attributeCertificate_ = attributeCertificate;
  }

  /**
   * @see EncapsulatedPKIDataType#getEncodedPKIValue(String)
   */
  protected InputStream getEncodedPKIValue(String encoding) throws MarshalException {
    return AttributeCertificateUtils.getEncodedPKIValue(this.attributeCertificate_, encoding);
  }

  /**
   * @see EncapsulatedPKIDataType#setEncodedPKIValue(InputStream, String)
   */
  protected void setEncodedPKIValue(InputStream encodedPKIValue, String encoding)
      throws MarshalException {
    attributeCertificate_ = AttributeCertificateUtils.getAttributeCertificate(encodedPKIValue,
        encoding);
  }

  public byte[] getAttributeCertificate() {
    try {
      return this.attributeCertificate_.getEncoded();
    } catch (CertificateEncodingException e) {
      // Only the message is carried over; the CertificateEncodingException itself is not attached
      // as the cause.
      throw new RuntimeException(e.getMessage());
    }
  }

  public String getLocalName() {
    return "X509AttributeCertificate";
  }
}
