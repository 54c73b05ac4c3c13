// Stand-in for the outside class iaik.tsp.transport.http.TspHttpClient: RFC 3161 over HTTP, one POST per request with java.net.HttpURLConnection.
package iaik.tsp.transport.http;

import iaik.asn1.CodingException;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class TspHttpClient {

  private final URL url_;

  public TspHttpClient(URL url) {
    url_ = url;
  }

  /**
   * POSTs the DER request as application/timestamp-query. A 200 answer of type
   * application/timestamp-reply is parsed as TimeStampResp (CodingException if it is none); any
   * other status or content type gives an error response with a text saying what came back.
   */
  public TspHttpResponse sendRequest(TimeStampReq request) throws IOException, CodingException {
    byte[] body = request.getEncoded();
    URLConnection connection = url_.openConnection();
    if (!(connection instanceof HttpURLConnection)) {
      throw new IOException("Not an HTTP URL: " + url_);
    }
    HttpURLConnection http = (HttpURLConnection) connection;
    try {
      http.setRequestMethod("POST");
      http.setDoOutput(true);
      http.setUseCaches(false);
      http.setRequestProperty("Content-Type", "application/timestamp-query");
      http.setFixedLengthStreamingMode(body.length);
      OutputStream out = http.getOutputStream();
      out.write(body);
      out.close();

      int code = http.getResponseCode();
      if (code != HttpURLConnection.HTTP_OK) {
        return new TspHttpResponse("HTTP " + code + " " + http.getResponseMessage());
      }
      String type = http.getContentType();
      InputStream in = http.getInputStream();
      byte[] reply = in.readAllBytes();
      in.close();
      if (type == null || !type.toLowerCase().startsWith("application/timestamp-reply")) {
        return new TspHttpResponse("Unexpected content type " + type + " from " + url_);
      }
      return new TspHttpResponse(new TimeStampResp(reply));
    } finally {
      http.disconnect();
    }
  }
}
