package example;

import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.PKIConfiguration;
import iaik.pki.PKIProfile;
import iaik.tsp.server.TsaStandInServer;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.pki.xades.impl.XAdESCertificatePathValidatorImpl;
import iaik.xml.crypto.utils.KeySelectorImpl;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.QualifyingPropertiesFactory;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.dom.DOMExtensionContext;
import iaik.xml.crypto.xades.form.T;
import iaik.xml.crypto.xades.form.XAdESFormValidationResult;
import iaik.xml.crypto.xades.impl.HTTPTSPTimeStampProcessor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The README example: signs a small document XAdES-BES, time-stamps it to XAdES-T through the time-stamp
 * authority stand-in over HTTP, writes and prints the signed XML, reads it back and validates it with form T.
 */
public class XAdESExample {

  public static void main(String[] args) throws Exception {
    Provider provider = new XSecProvider();
    // Inserting at position 1 makes the XSec provider the first one the JCA consults.
    Security.insertProviderAt(provider, 1);
    XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", provider);
    QualifyingPropertiesFactory qpf = QualifyingPropertiesFactory.getInstance("DOM", provider);
    TsaStandInServer tsa = new TsaStandInServer(0, -1, -1);
    try {
      // a signer key and a self-signed certificate
      KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
      kpg.initialize(2048);
      KeyPair keys = kpg.generateKeyPair();
      X500Name name = new X500Name("C=AT,O=Example,CN=Example Signer");
      Date now = new Date();
      // Validity runs from one hour (3600000 ms) before now to 365 days after; the L suffix keeps
      // 365 * 86400000 = 31,536,000,000 from overflowing int.
      JcaX509v3CertificateBuilder cb = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
          new Date(now.getTime() - 3600000L), new Date(now.getTime() + 365L * 86400000L), name, keys.getPublic());
      // Critical basic constraints with cA false mark the certificate as an end-entity signer, not
      // an issuer.
      cb.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
      cb.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
      byte[] certBytes = cb.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
      // The builder's DER output is parsed again to obtain a standard X509Certificate for KeyInfo,
      // CertID and the trust folder.
      X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(certBytes));

      // XAdES-BES: SigningTime and SigningCertificate, references to the data and to the SignedProperties
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Namespace awareness is needed for the namespaced signature elements and for the
      // getElementsByTagNameNS lookup after reading back.
      dbf.setNamespaceAware(true);
      Document doc = dbf.newDocumentBuilder().parse(
          new ByteArrayInputStream("<doc><data Id=\"data-1\">Hello, XAdES</data></doc>".getBytes("UTF-8")));
      Element data = (Element) doc.getElementsByTagName("data").item(0);
      DigestMethod sha256 = fac.newDigestMethod(DigestMethod.SHA256, null);
      CanonicalizationMethod c14n = fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
          (C14NMethodParameterSpec) null);
      // SigningCertificate holds a single CertID that digests the signer certificate with SHA-256;
      // the remaining optional signed signature properties are left null.
      SignedSignatureProperties ssp = qpf.newSignedSignatureProperties(qpf.newSigningTime(),
          qpf.newSigningCertificate(Collections.singletonList(qpf.newCertID(null, cert, sha256))), null, null, null,
          null);
      // This Id must equal the second Reference URI without its "#", or that Reference cannot be
      // dereferenced.
      SignedProperties sp = qpf.newSignedProperties(ssp, null, "SignedProperties-1");
      // The target "#Signature-1" must match the Id passed to newXMLSignature below.
      QualifyingProperties qp = qpf.newQualifyingProperties(sp, "#Signature-1", null);
      SignedInfo si = fac.newSignedInfo(c14n, fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
          Arrays.asList(new Reference[] { fac.newReference("#data-1", sha256),
              fac.newReference("#SignedProperties-1", sha256, null, "http://uri.etsi.org/01903#SignedProperties",
                  null) }));
      KeyInfoFactory kif = fac.getKeyInfoFactory();
      XMLSignature signature = fac.newXMLSignature(si,
          kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert)))),
          Collections.singletonList(fac.newXMLObject(Collections.singletonList(qp), null, null, null)),
          "Signature-1", "SignatureValue-1");
      // Passing the root element as parent places the Signature element inside the signed
      // document, as an enveloped-style sibling of data.
      DOMSignContext signContext = new DOMSignContext(keys.getPrivate(), doc.getDocumentElement());
      // A DOM parsed without a schema has no ID attributes, so "#data-1" resolves only after Id is
      // registered here.
      signContext.setIdAttributeNS(data, null, "Id");
      signature.sign(signContext);

      // XAdES-T: a SignatureTimeStamp from the TSA over HTTP
      DOMExtensionContext extendContext = new DOMExtensionContext();
      extendContext.put("iaik.xml.crypto.xades.timestamp.TimeStampProcessor",
          new HTTPTSPTimeStampProcessor(tsa.getHttpUrl()));
      ((XAdESSignature) signature).appendSignatureTimeStamp(
          qpf.newSignatureTimeStamp(c14n, "SignatureTimeStamp-1", null), extendContext);

      // The first argument, if given, is the output path; otherwise signed-T.xml in the working
      // directory is used.
      File out = new File(args.length > 0 ? args[0] : "signed-T.xml");
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
      System.out.println("Signed XML written to " + out.getAbsolutePath() + ":");
      System.out.println(new String(Files.readAllBytes(out.toPath()), "UTF-8"));

      // read it back and validate it with form T; the trust folder holds the signer and the TSA certificates
      Document read = dbf.newDocumentBuilder().parse(out);
      Element sigElem = (Element) read.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
      DOMValidateContext validateContext = new DOMValidateContext(new KeySelectorImpl(), sigElem);
      // The freshly parsed document again lacks ID attributes, so Id is registered before
      // unmarshalling, or the "#data-1" Reference fails.
      validateContext.setIdAttributeNS((Element) read.getElementsByTagName("data").item(0), null, "Id");
      XAdESSignature readSignature = (XAdESSignature) fac.unmarshalXMLSignature(validateContext);
      // A fresh temporary folder holds the trust anchors: the self-signed signer certificate and
      // the certificate of the time-stamp authority.
      File trust = Files.createTempDirectory("trust").toFile();
      write(new File(trust, "signer/signer.cer"), cert.getEncoded());
      write(new File(trust, "tsa/tsa.cer"), tsa.getTsaCertificate().getEncoded());
      // The path validator takes its configuration from the trust folder; the transaction id
      // "example" only labels this validation.
      T form = new T(new XAdESCertificatePathValidatorImpl(new PKIConfiguration(trust.getPath()), new PKIProfile(),
          new TransactionIdImpl("example")));
      // The validation uses the same context as unmarshalling, so the registered Id is still in
      // effect.
      XAdESFormValidationResult result = form.validate(readSignature, validateContext);
      System.out.println("Form T validation:");
      System.out.println(result);
      System.out.println("Result: form " + result.getForm() + " " + result.getResultCode());
    } finally {
      // Stopping the server here releases it whether the run succeeds or throws.
      tsa.stop();
    }
  }

  static void write(File f, byte[] data) throws Exception {
    // The parent folders are created first, because signer/ and tsa/ do not yet exist in the new
    // temporary directory.
    f.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(f);
    out.write(data);
    out.close();
  }
}
