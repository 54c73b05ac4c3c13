// Stand-in for the outside class iaik.tsp.transport.tcpip.TspTcpIpResponse: one RFC 3161 TCP reply, a finalMsgRep (TimeStampResp) or an errorMsgRep (text).
package iaik.tsp.transport.tcpip;

import iaik.tsp.TimeStampResp;

public class TspTcpIpResponse {

  private final TimeStampResp timeStampResp_;
  private final String errorMsg_;

  TspTcpIpResponse(TimeStampResp timeStampResp) {
    timeStampResp_ = timeStampResp;
    errorMsg_ = null;
  }

  TspTcpIpResponse(String errorMsg) {
    timeStampResp_ = null;
    errorMsg_ = errorMsg;
  }

  public boolean isErrorResponse() {
    return errorMsg_ != null;
  }

  /** The errorMsgRep text, or null for a finalMsgRep. */
  public String getErrorMsg() {
    return errorMsg_;
  }

  /** The finalMsgRep response, or null for an errorMsgRep. */
  public TimeStampResp getTimeStampResp() {
    return timeStampResp_;
  }
}
