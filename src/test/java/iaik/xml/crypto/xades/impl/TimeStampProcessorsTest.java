package iaik.xml.crypto.xades.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.tsp.server.TsaStandInServer;
import iaik.xml.crypto.xades.TestPki;
import iaik.xml.crypto.xades.timestamp.TimeStampException;
import iaik.xml.crypto.xades.timestamp.TimeStampProcessor;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import iaik.xml.crypto.xades.timestamp.impl.TSPTimeStampTokenImpl;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.xml.crypto.OctetStreamData;

import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Time-stamps from the TSA stand-in through the four processors: HTTP, TCP, TLS and TLS through a SOCKS proxy. */
public class TimeStampProcessorsTest {

  static TsaStandInServer tsa;

  @BeforeClass
  public static void start() throws Exception {
    tsa = new TsaStandInServer(0, 0, 0);
  }

  @AfterClass
  public static void stop() {
    tsa.stop();
  }

  static OctetStreamData data(String s) {
    // getBytes uses the default charset, the same for stamping and checking, so the hashes
    // compared in assertToken agree.
    return new OctetStreamData(new ByteArrayInputStream(s.getBytes()));
  }

  /** The token verifies against the TSA certificate and the data, and against nothing else; its imprint is SHA-256. */
  static void assertToken(TimeStampProcessor p) throws Exception {
    // The time check allows 2000 ms on either side of the call.
    long before = System.currentTimeMillis() - 2000;
    TimeStampToken token = p.timeStamp(data("data to stamp"));
    assertTrue(token.validateSignature(tsa.getTsaCertificate()));
    // The TLS certificate has a different key, so this shows that the signature check depends on
    // the certificate passed in.
    assertFalse(token.validateSignature(tsa.getTlsCertificate()));
    assertTrue(token.validateHashValue(data("data to stamp")));
    assertFalse(token.validateHashValue(data("other data")));
    assertEquals(tsa.getTsaCertificate(), token.getTSACertificate());
    assertTrue(token.getTime().getTime() >= before && token.getTime().getTime() <= System.currentTimeMillis() + 2000);
    assertEquals(1500, token.getAccuracy());
    // The cast reaches the underlying token to read its imprint algorithm; any other token class
    // fails here with ClassCastException.
    assertEquals(NISTObjectIdentifiers.id_sha256, ((TSPTimeStampTokenImpl) token).getTimeStampToken().getTSTInfo()
        .getMessageImprint().getHashAlgorithm().toAlgorithmIdentifier().getAlgorithm());
  }

  static iaik.x509.X509Certificate tlsCert() throws Exception {
    // Re-parses the DER encoding as the IAIK certificate class that addTrustedServerCert is given.
    return new iaik.x509.X509Certificate(tsa.getTlsCertificate().getEncoded());
  }

  @Test
  public void http() throws Exception {
    assertToken(new HTTPTSPTimeStampProcessor(tsa.getHttpUrl()));
  }

  @Test
  public void tcp() throws Exception {
    assertToken(new TCPTSPTimeStampProcessor("127.0.0.1", tsa.getTcpPort()));
  }

  @Test
  public void tls() throws Exception {
    TCPTLSTimeStampProcessor p = new TCPTLSTimeStampProcessor("127.0.0.1", tsa.getTlsPort());
    p.addTrustedServerCert(tlsCert());
    assertToken(p);
  }

  @Test
  public void tlsThroughSocksProxy() throws Exception {
    // Binding to port 0 makes the system pick a free port, which is then released for the proxy
    // process.
    ServerSocket free = new ServerSocket(0);
    int port = free.getLocalPort();
    free.close();
    // Starts an external SOCKS proxy program on loopback at that port and discards its output.
    // start throws IOException if the program cannot be run.
    Process socks = new ProcessBuilder("microsocks", "-i", "127.0.0.1", "-p", String.valueOf(port))
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    try {
      // Polls up to 100 times, 50 ms apart, until a connection succeeds. If none does, the loop
      // just ends and the test fails later, in assertToken.
      for (int i = 0; i < 100; i++) {
        try {
          new Socket("127.0.0.1", port).close();
          break;
        } catch (java.io.IOException e) {
          Thread.sleep(50);
        }
      }
      // Proxy host and port come first, then the TSA's host and TLS port.
      TCPTLSProxyTimeStampProcessor15 p = new TCPTLSProxyTimeStampProcessor15("127.0.0.1", port, 10000,
          "127.0.0.1", tsa.getTlsPort(), 10000);
      p.addTrustedServerCert(tlsCert());
      assertToken(p);
      // A second request through the same processor instance must succeed as well.
      assertToken(p);
    } finally {
      // In finally, so the proxy process is ended even when an assertion fails.
      socks.destroy();
    }
  }

  @Test
  public void tlsRefusesAnUntrustedServer() throws Exception {
    TCPTLSTimeStampProcessor p = new TCPTLSTimeStampProcessor("127.0.0.1", tsa.getTlsPort());
    // The only trusted certificate belongs to a freshly made, unrelated CA, not to the server.
    p.addTrustedServerCert(new iaik.x509.X509Certificate(new TestPki("Other CA").caCert.getEncoded()));
    try {
      p.timeStamp(data("x"));
      fail("an untrusted TLS server was accepted");
    } catch (TimeStampException e) {
      // expected
    }
  }

  @Test
  public void anHttpErrorIsAnError() throws Exception {
    try {
      new HTTPTSPTimeStampProcessor("http://127.0.0.1:" + tsa.getHttpPort() + "/nothing").timeStamp(data("x"));
      fail("an HTTP error gave a token");
    } catch (TimeStampException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to receive time-stamp"));
    }
    // a rejection without the optional failInfo
    final byte[] rejection = new org.bouncycastle.asn1.tsp.TimeStampResp(
        new PKIStatusInfo(PKIStatus.rejection), null).getEncoded();
    // Port 0 picks a free port; a backlog of 0 means the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", x -> {
      // The request body is read in full before the reply is sent.
      x.getRequestBody().readAllBytes();
      x.getResponseHeaders().add("Content-Type", "application/timestamp-reply");
      // The length is sent exactly, so the client reads the whole encoded rejection.
      x.sendResponseHeaders(200, rejection.length);
      x.getResponseBody().write(rejection);
      x.close();
    });
    server.start();
    try {
      new HTTPTSPTimeStampProcessor("http://127.0.0.1:" + server.getAddress().getPort() + "/").timeStamp(data("x"));
      fail("a rejection gave a token");
    } catch (TimeStampException e) {
      // Without failInfo, the processor must give exactly this message.
      assertEquals("Failed to receive time-stamp, no failure info given", e.getMessage());
    } finally {
      // stop(0) stops the server without waiting for open exchanges.
      server.stop(0);
    }
  }
}
