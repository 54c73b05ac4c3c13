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
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.PrivateKey;

import javax.xml.crypto.OctetStreamData;

/**
 * =====================================================================<br>
 * XAdES - TimeStampProcessor implementation via TCP/TLS over SOCKS proxy in JDK 1.5.<br>
 * =====================================================================<br>
 *
 */
public class TCPTLSProxyTimeStampProcessor15 extends TCPTSPTimeStampProcessor {

  /**
   * With the first constructor, this socket is connected to the TSA through the proxy, and again
   * through proxy_ by each timeStamp call that finds it closed by an earlier exchange.
   */
  Socket proxySocket_;
  Proxy proxy_;
  int proxyTimeout_;
  int tsaTimeout_;
  SSLClientContext sslClientContext_;

  public TCPTLSProxyTimeStampProcessor15(String proxyHost,
                                         int proxyPort,
                                         int proxyTimeout,
                                         String tsaHost,
                                         int tsaPort,
                                         int tsaTimeout)
      throws TimeStampException {

    super(tsaHost, tsaPort);
    tsaTimeout_ = tsaTimeout;

    try {
      SocketAddress proxyAddr = new InetSocketAddress(proxyHost, proxyPort);
      // A SOCKS proxy. The socket is created unconnected and reaches the TSA only through connect
      // below.
      Proxy proxy = new Proxy(Proxy.Type.SOCKS, proxyAddr);
      proxy_ = proxy;
      proxyTimeout_ = proxyTimeout;
      proxySocket_ = new Socket(proxy);
      // proxyTimeout is the socket read timeout in milliseconds; 0 means no timeout. It does not
      // bound the connect call below.
      proxySocket_.setSoTimeout(proxyTimeout);
      InetSocketAddress targetAddr = new InetSocketAddress(tsaHost, tsaPort);
      // Connecting happens in the constructor, so an unreachable proxy or TSA fails construction
      // with a TimeStampException.
      proxySocket_.connect(targetAddr);

      sslClientContext_ = new SSLClientContext();

    } catch (SocketException se) {
      throw new TimeStampException("Error creating proxy socket.", se);
    } catch (IOException ioe) {
      throw new TimeStampException("Error connecting proxy socket.", ioe);
    }
  }

  /**
   * The given socket is used as is; this constructor does not connect it.
   */
  public TCPTLSProxyTimeStampProcessor15(Socket proxySocket,
                                         String tsaHost,
                                         int tsaPort,
                                         int tsaTimeout) {

    super(tsaHost, tsaPort);
    tsaTimeout_ = tsaTimeout;
    proxySocket_ = proxySocket;
    // Starts empty. Client credentials and trusted server certificates must be added through the
    // methods below before timeStamp is called.
    sslClientContext_ = new SSLClientContext();
  }

  /* (non-Javadoc)
  * @see iaik.xml.crypto.xades.timestamp.TimeStampProcessor#timeStamp(javax.xml.crypto.OctetStreamData)
  */
  public TimeStampToken timeStamp(OctetStreamData data) throws TimeStampException {
    // A null argument is rejected with a NullPointerException, not a TimeStampException.
    if (data == null) {
      throw new NullPointerException("Argument 'data' must not be null.");
    }

    TimeStampReq tspReq = createTimeStampReq(calculateMessageImprint(data));

    TspTcpIpResponse tspTcpIpResponse;

    try {
      // An exchange closes the proxy socket, so a later call connects a new one through proxy_.
      if (proxySocket_.isClosed() && proxy_ != null) {
        proxySocket_ = new Socket(proxy_);
        proxySocket_.setSoTimeout(proxyTimeout_);
        proxySocket_.connect(new InetSocketAddress(host_, port_));
      }
      // Each call layers a new TLS socket over the proxy socket, using tsaTimeout_ for the
      // TSA exchange.
      TspSSLClientSocket tspClientSocket = new
                                           TspSSLClientSocket(proxySocket_,
                                                              host_,
                                                              port_,
                                                              tsaTimeout_,
                                                              sslClientContext_);
      tspTcpIpResponse = tspClientSocket.sendRequest(tspReq);
    } catch (UnknownHostException uhe) {
      throw new TimeStampException("Failed to receive time-stamp, " + uhe.getMessage());
    } catch (IOException ioEx) {
      throw new TimeStampException("Failed to receive time-stamp, " + ioEx.getMessage());
    } catch (CodingException cdEx) {
      throw new TimeStampException("Failed to receive time-stamp, " + cdEx.getMessage());
    } catch (TspTcpIpFormatException e) {
      throw new TimeStampException("Failed to receive time-stamp, " +
                                   e.getMessage());
    }

    // The transport error is checked before the time-stamp response is read.
    if (tspTcpIpResponse.isErrorResponse()) {

      throw new TimeStampException("Failed to receive time-stamp, " +
                                   tspTcpIpResponse.getErrorMsg());
    }

    TimeStampResp timeStampResp = tspTcpIpResponse.getTimeStampResp();

    iaik.tsp.TimeStampToken token = timeStampResp.getTimeStampToken();


    // A missing token means the TSA rejected the request. Its failure info is reported.
    if (token == null) {
      PKIFailureInfo failureInfo = timeStampResp.getPKIStatusInfo().getPKIFailureInfo();
      throw new TimeStampException("Failed to receive time-stamp, " +
                                   (failureInfo != null ? String.valueOf(failureInfo.getFailureInfo())
                                                        : "no failure info given"));
    }

    return new TSPTimeStampTokenImpl(token);
  }

  /**
   * This method adds Client credentials to a list. The client credentials are
   * layed towards the server automatically if they are requested during server
   * authentication.
   * @param certs array - the certificate path of the client credentials.
   * @param key PrivateKey - the corresponding private client key.
   */
  public void addClientKeyAndCert(X509Certificate[] certs, PrivateKey key) {

    // Stored in the shared context, so it applies to all later requests from this instance.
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

    sslClientContext_.addTrustedCertificate(cert);
  }
}
