/*
 * Gets a time-stamp token from a time-stamp authority over raw TCP. Each timeStamp call builds a
 * request from the message imprint of the data, opens a new TspClientSocket to host_ and port_
 * with a fixed value of 60000, and sends the request. Transport, encoding and framing failures,
 * error responses and replies without a token all become TimeStampException. The protected host_
 * and port_ are also used by the TLS subclasses, which replace only the socket layer.
 */
package iaik.xml.crypto.xades.impl;

import iaik.asn1.CodingException;
import iaik.tsp.PKIFailureInfo;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;
import iaik.tsp.transport.tcpip.TspClientSocket;
import iaik.tsp.transport.tcpip.TspTcpIpFormatException;
import iaik.tsp.transport.tcpip.TspTcpIpResponse;
import iaik.xml.crypto.xades.timestamp.TimeStampException;
import iaik.xml.crypto.xades.timestamp.TimeStampProcessor;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import iaik.xml.crypto.xades.timestamp.impl.TSPTimeStampTokenImpl;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.xml.crypto.OctetStreamData;

/**
 * =====================================================================<br>
 * XAdES - TimeStampProcessor implementation via TCP.<br>
 * =====================================================================<br>
 *
 *
 */
public class TCPTSPTimeStampProcessor
    extends TSPTimeStampProcessor
    implements TimeStampProcessor {

  /**
   * The TSP port DEFAULT_TSP_TCP_PORT
   */
  public static final int DEFAULT_TSP_TCP_PORT = 318;

  /**
   * Stored unchecked and not defaulted to DEFAULT_TSP_TCP_PORT, so callers must pass 318
   * themselves when they want the standard port.
   */
  protected int port_;

  /**
   * The host is resolved only when a request is sent, so an unknown host shows up in timeStamp as
   * a TimeStampException, not in the constructor.
   */
  protected String host_;

  /**
   * Constructs a TCPTSPTimeStampProcessor.
   *
   * @param host TSA host.
   * @param port TSA port.
   */
  public TCPTSPTimeStampProcessor(String host, int port) {
    this.host_ = host;
    this.port_ = port;
  }

  /**
   * Creates a TimeStamToken for given data.
   *
   * @param data the data.
   * @throws TimeStampException
   * @return the TimeStamToken.
   */
  public TimeStampToken timeStamp(OctetStreamData data) throws TimeStampException {
    if (data == null) {
      // Null data fails at once with a NullPointerException, not a TimeStampException, before any
      // request is built or socket opened.
      throw new NullPointerException("Argument 'data' must not be null");
    }
    TimeStampReq tspReq = createTimeStampReq(calculateMessageImprint(data));
    TspTcpIpResponse tspTcpIpResponse;

    try {

      // A new socket is used for every request, so two time-stamps never share a connection.
      TspClientSocket tspClientSocket =
          new TspClientSocket(host_, port_, 60000);

      tspTcpIpResponse =
          tspClientSocket.sendRequest(tspReq);

    }
    catch (UnknownHostException uhe) {
      // Each of the four failure types keeps only its message; the cause is not chained into the
      // TimeStampException.
      throw new TimeStampException("Failed to receive time-stamp, " + uhe.getMessage());
    }
    catch (IOException ioEx) {
      throw new TimeStampException("Failed to receive time-stamp, " + ioEx.getMessage());
    }
    catch (CodingException cdEx) {
      throw new TimeStampException("Failed to receive time-stamp, " + cdEx.getMessage());
    }
    catch (TspTcpIpFormatException e) {
      throw new TimeStampException("Failed to receive time-stamp, " + e.getMessage());
    }

    // An error response is rejected before the TimeStampResp is read.
    if (tspTcpIpResponse.isErrorResponse()) {

      throw new TimeStampException("Failed to receive time-stamp, " +
                                   tspTcpIpResponse.getErrorMsg());
    }

    TimeStampResp timeStampResp = tspTcpIpResponse.getTimeStampResp();

    iaik.tsp.TimeStampToken token = timeStampResp.getTimeStampToken();

    // A missing token means the authority refused the request. The numeric failure info, or "no
    // failure info given", becomes part of the message.
    if (token == null) {

      PKIFailureInfo failureInfo = timeStampResp.getPKIStatusInfo().getPKIFailureInfo();
      throw new TimeStampException("Failed to receive time-stamp, " +
                                   (failureInfo != null ? String.valueOf(failureInfo.getFailureInfo())
                                                        : "no failure info given"));
    }

    // The iaik token is wrapped so callers see only the TimeStampToken interface.
    return new TSPTimeStampTokenImpl(token);
  }

}
