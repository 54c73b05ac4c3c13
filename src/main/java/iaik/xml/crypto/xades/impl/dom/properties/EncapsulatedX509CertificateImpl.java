/*
 * Wraps an X.509 certificate as an encapsulated PKI value, turning it into a byte stream when the
 * element is written and rebuilding it from the stream when the element is read. One constructor
 * parses an existing node and the other takes a certificate object; both finish with a non-null
 * certificate or throw. Only DER can be written, with a null encoding treated as DER, while
 * reading accepts DER, BER or no encoding.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.EncapsulatedX509Certificate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class EncapsulatedX509CertificateImpl extends EncapsulatedPKIDataType implements
        EncapsulatedX509Certificate {
    private X509Certificate certificate_;

    public EncapsulatedX509CertificateImpl(DOMCryptoContext context, Node here)
            throws MarshalException {
        super(here);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        // Parsing the node is what sets certificate_; if it is still null afterwards the element
        // is reported as incomplete.
        unmarshal(context);
        if (certificate_ == null) {
            throw new MarshalException("The content of element '" + here
                    + "' is not complete.");
        }
    }

    public EncapsulatedX509CertificateImpl(X509Certificate certificate, String id,
            String encoding) {
        super(id, encoding);
        if (certificate == null) {
            throw new NullPointerException("Argument 'certificate' must not be null");
        }
        this.certificate_ = certificate;
    }

    protected InputStream getEncodedPKIValue(String encoding) throws MarshalException {
        // A null encoding falls back to DER; BER and unknown URIs are refused on output.
        if ((encoding == null) || encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER")) {
            try {
                return new ByteArrayInputStream(certificate_.getEncoded());
            } catch (CertificateEncodingException ex) {
                throw new MarshalException("Failed to encode certificate, "
                        + ex.getMessage(), ex);
            }
        } else {
            throw new MarshalException("Failed to encode certificate, encoding mechanism '"
                    + encoding + "' is not supported");
        }
    }

    protected void setEncodedPKIValue(InputStream data, String encoding)
            throws MarshalException {
        // Unsupported encodings fail here before any data is read from the stream.
        if ((encoding != null)
                && (!(encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER")) && !(encoding
                        .equals("http://uri.etsi.org/01903/v1.2.2#BER")))) {
            throw new MarshalException("Failed to decode certificate, encoding mechanism '"
                    + encoding + "' is not supported");
        }

        try {
            CertificateFactory fac = CertificateFactory.getInstance("X.509");

            // The "X.509" factory returns X509Certificate instances, which the cast depends on; a
            // factory or parse failure becomes a MarshalException.
            this.certificate_ = (X509Certificate) fac.generateCertificate(data);
        } catch (CertificateException ex) {
            throw new MarshalException("Failed to decode certificate, " + ex.getMessage(),
                    ex);
        }
    }

    public String getLocalName() {
        return "EncapsulatedX509Certificate";
    }

    /**
     * Never null once a constructor has completed.
     */
    public X509Certificate getX509Certificate() {
        return this.certificate_;
    }


}
