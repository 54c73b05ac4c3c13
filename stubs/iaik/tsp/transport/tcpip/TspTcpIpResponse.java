// Stand-in for the outside class iaik.tsp.transport.tcpip.TspTcpIpResponse: one RFC 3161 TCP reply, a finalMsgRep (TimeStampResp) or an errorMsgRep (text).
package iaik.tsp.transport.tcpip;

import iaik.tsp.TimeStampResp;

public class TspTcpIpResponse {

  private final TimeStampResp timeStampResp_;
  private final String errorMsg_;

  protected TspTcpIpResponse(TimeStampResp timeStampResp) {
    timeStampResp_ = timeStampResp;
    errorMsg_ = null;
  }

  protected TspTcpIpResponse(String errorMsg) {
    timeStampResp_ = null;
    errorMsg_ = errorMsg;
  }

  public boolean isErrorResponse() {
    return errorMsg_ != null;
  }

  /** The error text (errorMsgRep), or null when a TimeStampResp (finalMsgRep) came back. */
  public String getErrorMsg() {
    return errorMsg_;
  }

  /** The response (finalMsgRep), or null for an error response. */
  public TimeStampResp getTimeStampResp() {
    return timeStampResp_;
  }
}
