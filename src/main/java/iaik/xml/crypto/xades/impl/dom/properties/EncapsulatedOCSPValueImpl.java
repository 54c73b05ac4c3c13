/*
 * Wraps an OCSP response as an encapsulated PKI value: marshalling turns the response into a byte
 * stream, and unmarshalling parses the stream back into an OCSPResponse. Construction either
 * parses an existing node or takes a response object, and in both cases leaves a non-null response
 * or throws. Output supports DER only, with a null encoding meaning DER, while input accepts DER,
 * BER or no encoding.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.UnknownResponseException;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class EncapsulatedOCSPValueImpl extends EncapsulatedPKIDataType implements
        EncapsulatedOCSPValue {
    private OCSPResponse response_;

    public EncapsulatedOCSPValueImpl(DOMCryptoContext context, Node here)
            throws MarshalException {
        super(here);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        // Parsing the node should populate response_; if it does not, the element is reported as
        // incomplete below.
        unmarshal(context);
        if (this.response_ == null) {
            throw new MarshalException("The content of element '" + here
                    + "' is not complete.");
        }
    }

    public EncapsulatedOCSPValueImpl(OCSPResponse response, String id, String encoding) {
        super(id, encoding);
        if (response == null) {
            throw new NullPointerException("Argument 'response' must not be null");
        }
        this.response_ = response;
    }

    protected InputStream getEncodedPKIValue(String encoding) throws MarshalException {
        if (encoding == null || encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER")) {
            try {
                return new ByteArrayInputStream(response_.getEncoded());
            } catch (Exception ex) {
                throw new MarshalException("Failed to encode OCSP response, "
                        + ex.getMessage(), ex);
            }
        } else {
            throw new MarshalException("Failed to encode OCSP response, encoding mechanism '"
                    + encoding + "' is not supported");
        }
    }

    protected void setEncodedPKIValue(InputStream data, String encoding)
            throws MarshalException {
        // An element with an Encoding other than the DER or BER URI fails here before the stream
        // is touched; a missing attribute passes as null.
        if (encoding != null
                && !(encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER"))
                && !(encoding.equals("http://uri.etsi.org/01903/v1.2.2#BER"))) {
            throw new MarshalException("Failed to decode OCSP response, encoding mechanism '"
                    + encoding + "' is not supported");
        }

        try {
            // The OCSPResponse constructor reads the response from the stream; an unknown response
            // type and an I/O failure are both turned into MarshalException.
            response_ = new OCSPResponse(data);
        } catch (UnknownResponseException ex) {
            throw new MarshalException("Failed to decode OCSP response, " + ex.getMessage(), ex);
        } catch (IOException ex) {
            throw new MarshalException("Failed to decode OCSP response, " + ex.getMessage(), ex);
        }

    }

    public String getLocalName() {
        return "EncapsulatedOCSPValue";
    }

    /**
     * Hands out the response's encoded bytes rather than the object; response_ is non-null once a
     * constructor has finished.
     */
    public byte[] getOCSPResponse() {
        return response_.getEncoded();
    }

}
