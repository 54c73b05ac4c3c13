// Stand-in for the outside class iaik.tsp.transport.http.TspHttpResponse: what TspHttpClient got back, a TimeStampResp or an HTTP error text; it holds them as the TCP response does.
package iaik.tsp.transport.http;

import iaik.tsp.TimeStampResp;
import iaik.tsp.transport.tcpip.TspTcpIpResponse;

public class TspHttpResponse extends TspTcpIpResponse {

  TspHttpResponse(TimeStampResp timeStampResp) {
    super(timeStampResp);
  }

  TspHttpResponse(String errorMsg) {
    super(errorMsg);
  }
}
