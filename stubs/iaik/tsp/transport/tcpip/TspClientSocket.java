// Stand-in for the outside class iaik.tsp.transport.tcpip.TspClientSocket: RFC 3161 section 3.3 over a java.net.Socket, one request per connection.
package iaik.tsp.transport.tcpip;

import iaik.asn1.CodingException;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.BufferedOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TspClientSocket {

  /** Flags of the section 3.3 framing that this client sends or accepts. */
  static final int TSA_MSG = 0x00;
  static final int FINAL_MSG_REP = 0x05;
  static final int ERROR_MSG_REP = 0x06;

  /** Largest reply accepted (length field), to refuse absurd lengths before allocating. */
  static final int MAX_LENGTH = 16 * 1024 * 1024;

  protected final Socket socket_;

  /** Connects to host:port; timeoutMillis bounds the connect and every read. */
  public TspClientSocket(String host, int port, int timeoutMillis) throws IOException {
    this(connect(host, port, timeoutMillis));
  }

  /** Uses a socket that is already connected to the TSA (the TLS client layers its own). */
  protected TspClientSocket(Socket connected) {
    socket_ = connected;
  }

  private static Socket connect(String host, int port, int timeoutMillis) throws IOException {
    Socket socket = new Socket();
    try {
      socket.connect(new InetSocketAddress(host, port), timeoutMillis);
      socket.setSoTimeout(timeoutMillis);
    } catch (IOException e) {
      socket.close();
      throw e;
    }
    return socket;
  }

  /**
   * Sends length (4 bytes, big-endian, = 1 + request length), flag 0x00 (tsaMsg) and the DER
   * request; reads one reply: flag 0x05 (finalMsgRep) with a TimeStampResp, or 0x06 (errorMsgRep)
   * with UTF-8 text. Any other flag, a bad length or a short reply gives TspTcpIpFormatException.
   * The socket is closed afterwards.
   */
  public TspTcpIpResponse sendRequest(TimeStampReq request)
      throws IOException, CodingException, TspTcpIpFormatException {
    try {
      byte[] der = request.getEncoded();
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket_.getOutputStream()));
      out.writeInt(der.length + 1);
      out.writeByte(TSA_MSG);
      out.write(der);
      out.flush();

      DataInputStream in = new DataInputStream(socket_.getInputStream());
      int length;
      int flag;
      byte[] value;
      try {
        length = in.readInt();
        if (length < 1 || length > MAX_LENGTH) {
          throw new TspTcpIpFormatException("Bad length in TSP reply: " + length);
        }
        flag = in.readUnsignedByte();
        value = new byte[length - 1];
        in.readFully(value);
      } catch (EOFException e) {
        throw new TspTcpIpFormatException("TSP reply ended before its announced length");
      }
      if (flag == FINAL_MSG_REP) {
        return new TspTcpIpResponse(new TimeStampResp(value));
      }
      if (flag == ERROR_MSG_REP) {
        return new TspTcpIpResponse(new String(value, StandardCharsets.UTF_8));
      }
      throw new TspTcpIpFormatException("Unsupported flag in TSP reply: 0x" + Integer.toHexString(flag));
    } finally {
      socket_.close();
    }
  }
}
