/*
 * Wraps an X.509 CRL as an encapsulated PKI value, turning the CRL into a byte stream when the
 * base type writes the element and rebuilding it from the stream when the element is read. One
 * constructor parses an existing node and the other takes a ready CRL; both end with a non-null
 * CRL or throw. Writing supports only DER, with a null encoding treated as DER, while reading also
 * accepts BER.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.EncapsulatedCRLValue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class EncapsulatedCRLValueImpl extends EncapsulatedPKIDataType implements
        EncapsulatedCRLValue {
    private X509CRL crl_;

    public EncapsulatedCRLValueImpl(DOMCryptoContext context, Node here)
            throws MarshalException {
        super(here);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        // Parsing the node is what fills crl_; if it finishes without setting it, the check below
        // rejects the element as incomplete.
        unmarshal(context);
        if (crl_ == null) {
            throw new MarshalException("The content of element '" + here
                    + "' is not complete.");
        }
    }

    public EncapsulatedCRLValueImpl(X509CRL crl, String id, String encoding) {
        super(id, encoding);
        if (crl == null) {
            throw new NullPointerException("Argument 'crl' must not be null.");
        }
        this.crl_ = crl;
    }



    protected InputStream getEncodedPKIValue(String encoding) throws MarshalException {
        // A null encoding counts as DER, so a value built without an Encoding attribute still
        // marshals; BER and any other URI are refused here even though reading accepts BER.
        if ((encoding == null) || encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER")) {
            try {
                return new ByteArrayInputStream(crl_.getEncoded());
            } catch (CRLException ex) {
                throw new MarshalException("Failed to encode CRL, " + ex.getMessage(), ex);
            }
        } else {
            throw new MarshalException("Failed to encode CRL, encoding mechanism '"
                    + encoding + "' is not supported");
        }
    }

    protected void setEncodedPKIValue(InputStream data, String encoding)
            throws MarshalException {
        // Only the DER URI, the BER URI or a missing encoding get past this check; any other value
        // fails before a single byte of the stream is read.
        if ((encoding != null)
                && (!(encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER")) && !(encoding
                        .equals("http://uri.etsi.org/01903/v1.2.2#BER")))) {
            throw new MarshalException("Failed to decode CRL, encoding mechanism '"
                    + encoding + "' is not supported");
        }

        try {
            CertificateFactory fac = CertificateFactory.getInstance("X.509");

            // The "X.509" factory yields X509CRL instances, which the cast relies on; both factory
            // and parse failures are rethrown as MarshalException.
            this.crl_ = (X509CRL) fac.generateCRL(data);
        } catch (CertificateException ex) {
            throw new MarshalException("Failed to decode CRL, " + ex.getMessage(), ex);
        } catch (CRLException ex) {
            throw new MarshalException("Failed to decode CRL, " + ex.getMessage(), ex);
        }

    }

    public String getLocalName() {
        return "EncapsulatedCRLValue";
    }

    /**
     * Never null once either constructor has completed.
     */
    public X509CRL getCRL() {
        return this.crl_;
    }

}
