package iaik.xml.crypto.xades.impl;

import iaik.asn1.CodingException;
import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLClientContext;
import iaik.tsp.PKIFailureInfo;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;
import iaik.tsp.transport.ssl.TspSSLClientSocket;
import iaik.tsp.transport.tcpip.TspTcpIpFormatException;
import iaik.tsp.transport.tcpip.TspTcpIpResponse;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.xades.timestamp.TimeStampException;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import iaik.xml.crypto.xades.timestamp.impl.TSPTimeStampTokenImpl;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.PrivateKey;

import javax.xml.crypto.OctetStreamData;

/**
 * =====================================================================<br>
 * XAdES - TimeStampProcessor implementation via TCP/TLS.<br>
 * =====================================================================<br>
 *
 *
 */
public class TCPTLSTimeStampProcessor extends TCPTSPTimeStampProcessor {

    /**
     * One context for the whole instance. Credentials and trusted certificates added later
     * accumulate in it and apply to every request.
     */
    SSLClientContext sslClientContext_ =
        null;

    public TCPTLSTimeStampProcessor(String host, int port) {
        super(host, port);

        sslClientContext_ = new SSLClientContext();
    }

        /* (non-Javadoc)
         * @see iaik.xml.crypto.xades.timestamp.TimeStampProcessor#timeStamp(javax.xml.crypto.OctetStreamData)
         */
        public TimeStampToken timeStamp(OctetStreamData data)
            throws TimeStampException {

            // A null argument is rejected with a NullPointerException, not a TimeStampException.
            if (data == null) {
                throw new NullPointerException("Argument 'data' must not be null.");
            }

            // The request is built before any connection, so imprint errors occur without network
            // use.
            TimeStampReq tspReq = createTimeStampReq(calculateMessageImprint(data));

            TspTcpIpResponse tspTcpIpResponse;

            try {

                // A new TLS connection per request. The timeout is fixed at 60000 here and cannot
                // be set by callers.
                TspSSLClientSocket tspClientSocket =
                    new TspSSLClientSocket(host_, port_, 60000, sslClientContext_);

                tspTcpIpResponse = tspClientSocket.sendRequest(tspReq);

            } catch (UnknownHostException uhe) {
                throw new TimeStampException("Failed to receive time-stamp, " + uhe.getMessage());
            } catch (IOException ioEx) {
                throw new TimeStampException("Failed to receive time-stamp, " + ioEx.getMessage());
            } catch (CodingException cdEx) {
                throw new TimeStampException("Failed to receive time-stamp, " + cdEx.getMessage());
            } catch (TspTcpIpFormatException e) {
                throw new TimeStampException("Failed to receive time-stamp, " + e.getMessage());
            }

            // The transport error is checked before the time-stamp response is read.
            if (tspTcpIpResponse.isErrorResponse()) {

                throw new TimeStampException("Failed to receive time-stamp, " + tspTcpIpResponse.getErrorMsg());
            }

            TimeStampResp timeStampResp = tspTcpIpResponse.getTimeStampResp();

            iaik.tsp.TimeStampToken token = timeStampResp.getTimeStampToken();


            // A missing token means the TSA rejected the request. Its failure info is reported.
            if (token == null) {

                PKIFailureInfo failureInfo = timeStampResp.getPKIStatusInfo().getPKIFailureInfo();
                throw new TimeStampException("Failed to receive time-stamp, " +
                        (failureInfo != null ? String.valueOf(failureInfo.getFailureInfo()) : "no failure info given"));
            }

            return new TSPTimeStampTokenImpl(token);
        }



  /**
   * This method adds Client credentials to a list. The client credentials are
   * layed towards the server automatically if they are requested during server
   * authentication.
   * @param certs array - the certificate path of the client credentials.
   * @param key PrivateKey - the corresponding private clientkey.
   */
  public void addClientKeyAndCert(X509Certificate[] certs, PrivateKey key) {

    // Added to the shared context, so it is offered on all later connections of this instance.
    KeyAndCert keyAndCert = new KeyAndCert(certs, key);
    sslClientContext_.addClientCredentials(keyAndCert);
  }


    /**
     * This method adds a server certificate to a list. When the client tries
     * to connect to a server the server certificate is checked for its validity
     * and if <code>SSLClientContext</code> contains a server certificate that
     * matches it, the connection request is accepted.
     *
     * @param cert Certificate
     */
    public void addTrustedServerCert(X509Certificate cert) {

        // Trust is added to the shared context and applies to all later connections.
        sslClientContext_.addTrustedCertificate(cert);
    }

}
