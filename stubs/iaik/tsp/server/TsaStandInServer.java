// Stand-in time-stamp authority server (RFC 3161) on 127.0.0.1 over HTTP, raw TCP and TLS; BouncyCastle's TimeStampResponseGenerator makes the tokens.
package iaik.tsp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * A small RFC 3161 time-stamp authority for tests and the example. At start it makes its own TSA
 * key and self-signed certificate (critical extended key usage timeStamping only) and its own TLS
 * server key and certificate (CN=localhost, IP 127.0.0.1), then listens on 127.0.0.1:
 * <ul>
 * <li>HTTP: POST application/timestamp-query to {@link #getHttpUrl()} (path /tsa), answer
 * application/timestamp-reply;</li>
 * <li>raw TCP: the RFC 3161 section 3.3 framing (length, flag, value), one request per
 * connection; a frame it cannot take is answered with an errorMsgRep text;</li>
 * <li>TLS: the same framing inside TLS.</li>
 * </ul>
 * Every token is made from the request: the imprint sent, the current time, a fresh serial
 * number, the nonce echoed, accuracy 1 s 500 ms, the signing-certificate-v2 attribute, the TSA
 * certificate included when certReq is set. Requests it cannot grant (hash algorithm not accepted,
 * imprint of the wrong length, a policy other than {@link #POLICY_OID}, any extension, no
 * TimeStampReq at all) get a rejection response with the matching failInfo.
 */
public class TsaStandInServer {

  /** The TSA policy written into every token; the only reqPolicy accepted. */
  public static final String POLICY_OID = "2.999.3161.1";

  /** The HTTP path the TSA answers on. */
  public static final String HTTP_PATH = "/tsa";

  /** How long a connection may stay silent before the server drops it. */
  private static final int READ_TIMEOUT_MILLIS = 30000;

  /** Largest request frame or body taken. */
  private static final int MAX_REQUEST = 64 * 1024;

  private final PrivateKey tsaKey_;
  private final X509Certificate tsaCert_;
  private final X509Certificate tlsCert_;
  private final AtomicLong serial_ = new AtomicLong(System.currentTimeMillis());

  private final ExecutorService workers_;
  private final HttpServer http_;
  private final ServerSocket tcp_;
  private final ServerSocket tls_;

  /**
   * Starts the listeners on 127.0.0.1: a port of 0 takes a free port, a negative port leaves that
   * listener off. No client certificate is asked for over TLS.
   */
  public TsaStandInServer(int httpPort, int tcpPort, int tlsPort) throws Exception {
    KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
    rsa.initialize(2048);
    KeyPair tsaKeys = rsa.generateKeyPair();
    tsaKey_ = tsaKeys.getPrivate();
    tsaCert_ = makeTsaCertificate(tsaKeys);

    KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
    ec.initialize(256);
    KeyPair tlsKeys = ec.generateKeyPair();
    tlsCert_ = makeTlsCertificate(tlsKeys);

    workers_ = Executors.newCachedThreadPool(runnable -> {
      Thread t = new Thread(runnable, "tsa-stand-in");
      t.setDaemon(true);
      return t;
    });
    InetAddress loopback = InetAddress.getByName("127.0.0.1");

    HttpServer http = null;
    ServerSocket tcp = null;
    ServerSocket tls = null;
    try {
      if (httpPort >= 0) {
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext(HTTP_PATH, this::handleHttp);
        http.setExecutor(workers_);
        http.start();
      }
      if (tcpPort >= 0) {
        tcp = new ServerSocket(tcpPort, 50, loopback);
        startAcceptLoop(tcp);
      }
      if (tlsPort >= 0) {
        tls = makeTlsContext(tlsKeys.getPrivate()).getServerSocketFactory()
            .createServerSocket(tlsPort, 50, loopback);
        startAcceptLoop(tls);
      }
    } catch (Exception e) {
      if (http != null) {
        http.stop(0);
      }
      if (tcp != null) {
        tcp.close();
      }
      workers_.shutdownNow();
      throw e;
    }
    http_ = http;
    tcp_ = tcp;
    tls_ = tls;
  }

  /** The HTTP port, or -1 when that listener is off. */
  public int getHttpPort() {
    return http_ == null ? -1 : http_.getAddress().getPort();
  }

  /** The URL to POST requests to, e.g. http://127.0.0.1:40123/tsa; null when HTTP is off. */
  public String getHttpUrl() {
    return http_ == null ? null : "http://127.0.0.1:" + getHttpPort() + HTTP_PATH;
  }

  /** The raw TCP port, or -1 when that listener is off. */
  public int getTcpPort() {
    return tcp_ == null ? -1 : tcp_.getLocalPort();
  }

  /** The TLS port, or -1 when that listener is off. */
  public int getTlsPort() {
    return tls_ == null ? -1 : tls_.getLocalPort();
  }

  /** The certificate that signs the tokens. */
  public X509Certificate getTsaCertificate() {
    return tsaCert_;
  }

  /** The TLS server certificate (self-signed; trust it on the client). */
  public X509Certificate getTlsCertificate() {
    return tlsCert_;
  }

  /** Closes every listener; connections being served are dropped. */
  public void stop() {
    if (http_ != null) {
      http_.stop(0);
    }
    closeQuietly(tcp_);
    closeQuietly(tls_);
    workers_.shutdownNow();
    try {
      workers_.awaitTermination(5, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * The DER TimeStampResp for one DER request: a granted response with a fresh token, or a
   * rejection saying why.
   */
  synchronized byte[] answer(byte[] request) throws TSPException, IOException {
    TimeStampResponseGenerator generator = new TimeStampResponseGenerator(makeTokenGenerator(),
        TSPAlgorithms.ALLOWED, Collections.singleton(new ASN1ObjectIdentifier(POLICY_OID)),
        Collections.emptySet());
    TimeStampRequest parsed;
    try {
      parsed = new TimeStampRequest(request);
    } catch (IOException | RuntimeException e) {
      return generator.generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badDataFormat,
          "not a TimeStampReq").getEncoded();
    }
    return generator.generate(parsed, BigInteger.valueOf(serial_.incrementAndGet()), new Date())
        .getEncoded();
  }

  private TimeStampTokenGenerator makeTokenGenerator() throws TSPException {
    try {
      SignerInfoGenerator signer = new JcaSimpleSignerInfoGeneratorBuilder()
          .build("SHA256withRSA", tsaKey_, tsaCert_);
      DigestCalculator certDigest = new JcaDigestCalculatorProviderBuilder().build()
          .get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256));
      TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(signer, certDigest,
          new ASN1ObjectIdentifier(POLICY_OID));
      tokens.addCertificates(new JcaCertStore(Collections.singletonList(tsaCert_)));
      tokens.setAccuracySeconds(1);
      tokens.setAccuracyMillis(500);
      tokens.setResolution(TimeStampTokenGenerator.R_MILLISECONDS);
      tokens.setTSA(new GeneralName(X500Name.getInstance(tsaCert_.getSubjectX500Principal().getEncoded())));
      return tokens;
    } catch (TSPException e) {
      throw e;
    } catch (Exception e) {
      throw new TSPException("cannot set up the token generator: " + e.getMessage(), e);
    }
  }

  private void handleHttp(HttpExchange exchange) throws IOException {
    try {
      if (!"POST".equals(exchange.getRequestMethod())) {
        exchange.getResponseHeaders().set("Allow", "POST");
        exchange.sendResponseHeaders(405, -1);
        return;
      }
      String type = exchange.getRequestHeaders().getFirst("Content-Type");
      if (type == null || !type.toLowerCase().startsWith("application/timestamp-query")) {
        exchange.sendResponseHeaders(415, -1);
        return;
      }
      byte[] request = readAtMost(exchange.getRequestBody(), MAX_REQUEST);
      if (request == null) {
        exchange.sendResponseHeaders(413, -1);
        return;
      }
      byte[] reply;
      try {
        reply = answer(request);
      } catch (TSPException e) {
        exchange.sendResponseHeaders(500, -1);
        return;
      }
      exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
      exchange.sendResponseHeaders(200, reply.length);
      OutputStream out = exchange.getResponseBody();
      out.write(reply);
      out.close();
    } finally {
      exchange.close();
    }
  }

  private static byte[] readAtMost(InputStream in, int max) throws IOException {
    byte[] data = in.readNBytes(max + 1);
    return data.length > max ? null : data;
  }

  private void startAcceptLoop(final ServerSocket server) {
    Thread acceptor = new Thread(() -> {
      while (!server.isClosed()) {
        try {
          final Socket socket = server.accept();
          workers_.execute(() -> handleSocket(socket));
        } catch (IOException e) {
          // closed by stop(), or a failed accept: the loop condition decides
        } catch (java.util.concurrent.RejectedExecutionException e) {
          return;
        }
      }
    }, "tsa-stand-in-accept-" + server.getLocalPort());
    acceptor.setDaemon(true);
    acceptor.start();
  }

  /** One RFC 3161 section 3.3 exchange: length, flag 0x00 and a request in; finalMsgRep or errorMsgRep out. */
  private void handleSocket(Socket socket) {
    try {
      socket.setSoTimeout(READ_TIMEOUT_MILLIS);
      DataInputStream in = new DataInputStream(socket.getInputStream());
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
      int length = in.readInt();
      if (length < 1 || length > MAX_REQUEST) {
        writeFrame(out, 0x06, ("bad length " + length).getBytes(StandardCharsets.UTF_8));
        return;
      }
      int flag = in.readUnsignedByte();
      byte[] value = new byte[length - 1];
      in.readFully(value);
      if (flag != 0x00) {
        writeFrame(out, 0x06, ("unsupported flag 0x" + Integer.toHexString(flag))
            .getBytes(StandardCharsets.UTF_8));
        return;
      }
      byte[] reply;
      try {
        reply = answer(value);
      } catch (TSPException e) {
        writeFrame(out, 0x06, ("TSA failure: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        return;
      }
      writeFrame(out, 0x05, reply);
    } catch (IOException e) {
      // the client went away, sent a short frame, was silent too long or failed the handshake
    } finally {
      closeQuietly(socket);
    }
  }

  private static void writeFrame(DataOutputStream out, int flag, byte[] value) throws IOException {
    out.writeInt(value.length + 1);
    out.writeByte(flag);
    out.write(value);
    out.flush();
  }

  private static void closeQuietly(java.io.Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        // nothing left to do
      }
    }
  }

  /** The builder of a self-signed certificate for keys and subject, valid from an hour ago for a year. */
  private static X509v3CertificateBuilder certificateBuilder(String subject, KeyPair keys) {
    X500Name name = new X500Name(subject);
    Date now = new Date();
    return new JcaX509v3CertificateBuilder(name,
        new BigInteger(64, new SecureRandom()).add(BigInteger.ONE),
        new Date(now.getTime() - 3600L * 1000), new Date(now.getTime() + 365L * 24 * 3600 * 1000),
        name, keys.getPublic());
  }

  private static X509Certificate makeTsaCertificate(KeyPair keys) throws Exception {
    X509v3CertificateBuilder builder =
        certificateBuilder("O=Stand-In Test Services,CN=TSA Stand-In", keys);
    builder.addExtension(Extension.extendedKeyUsage, true,
        new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
    builder.addExtension(Extension.keyUsage, true,
        new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
    builder.addExtension(Extension.basicConstraints, false, new BasicConstraints(false));
    return new JcaX509CertificateConverter().getCertificate(
        builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
  }

  private static X509Certificate makeTlsCertificate(KeyPair keys) throws Exception {
    X509v3CertificateBuilder builder =
        certificateBuilder("O=Stand-In Test Services,CN=localhost", keys);
    builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
        new GeneralName(GeneralName.dNSName, "localhost"),
        new GeneralName(GeneralName.iPAddress, "127.0.0.1")}));
    builder.addExtension(Extension.extendedKeyUsage, false,
        new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
    builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
    return new JcaX509CertificateConverter().getCertificate(
        builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())));
  }

  private SSLContext makeTlsContext(PrivateKey tlsKey) throws Exception {
    char[] password = "in-memory".toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    keys.load(null, null);
    keys.setKeyEntry("tls", tlsKey, password, new X509Certificate[] {tlsCert_});
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, password);

    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    return context;
  }

  private static String pem(X509Certificate cert) throws Exception {
    return "-----BEGIN CERTIFICATE-----\n"
        + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
        + "\n-----END CERTIFICATE-----";
  }

  /**
   * Starts the TSA until the process is stopped. Arguments: [httpPort [tcpPort [tlsPort]]],
   * each 0 (default) for a free port or negative to leave that listener off.
   */
  public static void main(String[] args) throws Exception {
    int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
    int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
    int tlsPort = args.length > 2 ? Integer.parseInt(args[2]) : 0;
    final TsaStandInServer server = new TsaStandInServer(httpPort, tcpPort, tlsPort);
    Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    System.out.println("Stand-in TSA (policy " + POLICY_OID + ") listening on 127.0.0.1:");
    if (server.getHttpPort() >= 0) {
      System.out.println("  HTTP  " + server.getHttpUrl() + "  (POST application/timestamp-query)");
    }
    if (server.getTcpPort() >= 0) {
      System.out.println("  TCP   127.0.0.1:" + server.getTcpPort() + "  (RFC 3161 section 3.3 framing)");
    }
    if (server.getTlsPort() >= 0) {
      System.out.println("  TLS   127.0.0.1:" + server.getTlsPort() + "  (same framing inside TLS)");
    }
    System.out.println("TSA certificate (" + server.getTsaCertificate().getSubjectX500Principal() + "):");
    System.out.println(pem(server.getTsaCertificate()));
    System.out.println("TLS server certificate (" + server.getTlsCertificate().getSubjectX500Principal() + "):");
    System.out.println(pem(server.getTlsCertificate()));
    System.out.println("Stop with Ctrl-C.");
    System.out.flush();
    Thread.currentThread().join();
  }
}
