/*
 * Gets a time-stamp token over HTTP from the time-stamp authority at url_. Each timeStamp call
 * builds a request from the message imprint of the data using the inherited helpers, sends it with
 * a new TspHttpClient, and wraps the returned token in a TSPTimeStampTokenImpl. Transport and
 * encoding errors, error responses and replies without a token are all turned into
 * TimeStampException with a descriptive message.
 */
package iaik.xml.crypto.xades.impl;

import iaik.asn1.CodingException;
import iaik.tsp.PKIFailureInfo;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;
import iaik.tsp.transport.http.TspHttpClient;
import iaik.tsp.transport.http.TspHttpResponse;
import iaik.xml.crypto.xades.timestamp.TimeStampException;
import iaik.xml.crypto.xades.timestamp.TimeStampProcessor;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import iaik.xml.crypto.xades.timestamp.impl.TSPTimeStampTokenImpl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.crypto.OctetStreamData;

/**
 * =====================================================================<br>
 * XAdES - TimeStampProcessor implementation via HTTP.<br>
 * =====================================================================<br>
 *
 *
 */
public class HTTPTSPTimeStampProcessor extends TSPTimeStampProcessor
implements TimeStampProcessor {

    /**
     * Parsed once in the constructor, so a malformed address fails there with
     * MalformedURLException rather than during timeStamp.
     */
    protected URL url_;  // TSA url

    public HTTPTSPTimeStampProcessor(String url)
    throws MalformedURLException {
        url_ = new URL(url);
    }

    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.timestamp.TimeStampProcessor#timeStamp(javax.xml.crypto.OctetStreamData)
     */
    public TimeStampToken timeStamp(OctetStreamData data)
            throws TimeStampException {

        TspHttpResponse tspHttpResponse;

        try {

            // A new client is created for every request; no connection state is kept between
            // calls.
            TspHttpClient tspHttpClient =
                new TspHttpClient(url_);

            TimeStampReq tspReq = createTimeStampReq(calculateMessageImprint(data));

            tspHttpResponse =
                tspHttpClient.sendRequest(tspReq);

        } catch (IOException ioEx) {
            // Only the message of the cause is kept; the original exception is not attached.
            throw new TimeStampException("Failed to receive time-stamp, " + ioEx.getMessage());
        } catch (CodingException cdEx) {
            throw new TimeStampException("Failed to receive time-stamp, " + cdEx.getMessage());
        }

        // An error response is checked first, so getTimeStampResp is read only for responses that
        // are not errors.
        if (tspHttpResponse.isErrorResponse()) {
            throw new TimeStampException("Failed to receive time-stamp, " + tspHttpResponse.getErrorMsg());
        }

        TimeStampResp timeStampResp = tspHttpResponse.getTimeStampResp();

        iaik.tsp.TimeStampToken token = timeStampResp.getTimeStampToken();

        // A missing token means the authority refused the request. The numeric failure info is put
        // into the message, or "no failure info given" when the status has none.
        if (token == null) {
            PKIFailureInfo failureInfo = timeStampResp.getPKIStatusInfo().getPKIFailureInfo();
            throw new TimeStampException("Failed to receive time-stamp, " +
                    (failureInfo != null ? String.valueOf(failureInfo.getFailureInfo()) : "no failure info given"));
        }


        return new TSPTimeStampTokenImpl(token);
    }

}
