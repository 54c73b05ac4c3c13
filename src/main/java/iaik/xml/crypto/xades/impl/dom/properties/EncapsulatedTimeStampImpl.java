/*
 * Wraps a TSP time-stamp token as an encapsulated PKI value. Marshalling writes the token's DER
 * encoding and records DER as the encoding in effect; unmarshalling copies the whole stream into
 * memory and builds a TSPTimeStampTokenImpl from the bytes. Both constructors leave a non-null
 * token or throw. Unlike the other encapsulated types, the class implements no further interface
 * of its own, so getTimeStampToken is reached through this class.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.timestamp.TSPTimeStampToken;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import iaik.xml.crypto.xades.timestamp.TimeStampTokenException;
import iaik.xml.crypto.xades.timestamp.impl.TSPTimeStampTokenImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class EncapsulatedTimeStampImpl extends EncapsulatedPKIDataType {

    private TSPTimeStampToken timeStampToken_;

    public EncapsulatedTimeStampImpl(DOMCryptoContext context, Node here)
            throws MarshalException {
        super(here);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null.");
        }
        // Parsing the node should set timeStampToken_; if it stays null the element is rejected as
        // incomplete.
        unmarshal(context);
        if (this.timeStampToken_ == null) {
            throw new MarshalException("The content of element '" + here
                    + "' is not complete.");
        }
    }

    public EncapsulatedTimeStampImpl(TSPTimeStampToken timeStampToken, String id,
            String encoding) {
        super(id, encoding);
        if (timeStampToken == null) {
            throw new NullPointerException("Argument 'timeStampToken' must not be null");
        }
        this.timeStampToken_ = timeStampToken;
    }

    protected InputStream getEncodedPKIValue(String encoding) throws MarshalException {
        if ((encoding == null) || encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER")) {
            try {
                // Records DER as the encoding in effect, so once marshalling has run getEncoding
                // reports DER even for a value created with a null encoding.
                encoding_ = "http://uri.etsi.org/01903/v1.2.2#DER";
                return new ByteArrayInputStream(this.timeStampToken_.getDEREncoded());
            } catch (TimeStampTokenException ex) {
                throw new MarshalException("Failed to encode time-stamp token, "
                        + ex.getMessage(), ex);
            }
        } else {
            // BER is accepted when reading but cannot be produced, so any non-DER encoding fails
            // on output.
            throw new MarshalException("Failed to encode time-stamp token, encoding mechanism '"
                    + encoding + "' is not supported");
        }
    }

    protected void setEncodedPKIValue(InputStream data, String encoding)
            throws MarshalException {
        if ((encoding != null)
                && (!(encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER")) && !(encoding
                        .equals("http://uri.etsi.org/01903/v1.2.2#BER")))) {
            throw new MarshalException("Failed to decode time-stamp token, encoding mechanism '"
                    + encoding + "' is not supported");
        }

        // The token constructor takes a byte array, not a stream, so the whole stream is drained
        // into memory first.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // Each read copies at most 4096 bytes until read returns -1; for example a 10000-byte
            // stream may arrive as 4096, 4096 and 1808 bytes, all appended in order.
            byte[] buf = new byte[4096];
            int b;

            while ((b = data.read(buf)) != -1) {
                os.write(buf, 0, b);
            }

            os.flush();

            // Read errors from the stream and parse errors from the token both end up as
            // MarshalException.
            this.timeStampToken_ = new TSPTimeStampTokenImpl(os.toByteArray());
        } catch (IOException ex) {
            throw new MarshalException("Failed to decode time-stamp token, "
                    + ex.getMessage(), ex);
        } catch (TimeStampTokenException ex) {
            throw new MarshalException("Failed to decode time-stamp token, "
                    + ex.getMessage(), ex);
        }
    }

    public String getLocalName() {
        return "EncapsulatedTimeStamp";
    }

    /**
     * Returns the token as the general TimeStampToken type; non-null after construction.
     */
    public TimeStampToken getTimeStampToken() {
        return this.timeStampToken_;
    }

}
