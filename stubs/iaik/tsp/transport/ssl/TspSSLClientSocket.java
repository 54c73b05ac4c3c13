// Stand-in for the outside class iaik.tsp.transport.ssl.TspSSLClientSocket: RFC 3161 section 3.3 inside TLS, a javax.net.ssl socket set up by SSLClientContext.
package iaik.tsp.transport.ssl;

import iaik.security.ssl.SSLClientContext;
import iaik.tsp.transport.tcpip.TspClientSocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

public class TspSSLClientSocket extends TspClientSocket {

  /** Connects to host:port and does the TLS handshake; timeoutMillis bounds the connect and every read. */
  public TspSSLClientSocket(String host, int port, int timeoutMillis, SSLClientContext context)
      throws IOException {
    super(connect(host, port, timeoutMillis, context));
  }

  /**
   * Layers TLS over a socket already connected to the TSA (e.g. through a proxy); host and port
   * only name the peer. Closing this (sendRequest does) closes the given socket too, and so does a
   * failed set-up.
   */
  public TspSSLClientSocket(Socket connected, String host, int port, int timeoutMillis,
      SSLClientContext context) throws IOException {
    super(layer(connected, host, port, timeoutMillis, context));
  }

  private static Socket connect(String host, int port, int timeoutMillis, SSLClientContext context)
      throws IOException {
    SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket();
    try {
      socket.connect(new InetSocketAddress(host, port), timeoutMillis);
      socket.setSoTimeout(timeoutMillis);
      socket.startHandshake();
    } catch (IOException e) {
      socket.close();
      throw e;
    }
    return socket;
  }

  private static Socket layer(Socket connected, String host, int port, int timeoutMillis,
      SSLClientContext context) throws IOException {
    if (connected == null) {
      throw new NullPointerException("socket must not be null");
    }
    SSLSocket socket;
    try {
      socket = (SSLSocket) context.getSocketFactory().createSocket(connected, host, port, true);
    } catch (IOException e) {
      connected.close();
      throw e;
    }
    try {
      socket.setSoTimeout(timeoutMillis);
      socket.startHandshake();
    } catch (IOException e) {
      socket.close();
      throw e;
    }
    return socket;
  }
}
