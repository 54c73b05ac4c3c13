// Stand-in for the outside class iaik.tsp.transport.tcpip.TspTcpIpFormatException: a reply that breaks the RFC 3161 section 3.3 TCP framing.
package iaik.tsp.transport.tcpip;

public class TspTcpIpFormatException extends Exception {

  public TspTcpIpFormatException(String message) {
    super(message);
  }
}
