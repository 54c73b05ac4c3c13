// Stand-in for the outside class iaik.tsp.transport.http.TspHttpResponse: what TspHttpClient got back, a TimeStampResp or an HTTP error text.
package iaik.tsp.transport.http;

import iaik.tsp.TimeStampResp;

public class TspHttpResponse {

  private final TimeStampResp timeStampResp_;
  private final String errorMsg_;

  TspHttpResponse(TimeStampResp timeStampResp) {
    timeStampResp_ = timeStampResp;
    errorMsg_ = null;
  }

  TspHttpResponse(String errorMsg) {
    timeStampResp_ = null;
    errorMsg_ = errorMsg;
  }

  public boolean isErrorResponse() {
    return errorMsg_ != null;
  }

  /** The error text, or null when a TimeStampResp came back. */
  public String getErrorMsg() {
    return errorMsg_;
  }

  /** The response, or null for an error response. */
  public TimeStampResp getTimeStampResp() {
    return timeStampResp_;
  }
}
