/*
 * Represents a certificate's issuer name and serial number as an IssuerSerialV2 element whose
 * content is the DER encoding of an S/MIME ESS IssuerSerial. Three fields describe the same value:
 * the issuer as a Name, the serial as a BigInteger, and the ESS structure itself. Each public
 * constructor fills all three. When reading a DOM element, unmarshalElement fills them instead.
 * Marshalling writes only the DER bytes of the ESS structure. Reading decodes those bytes and
 * takes the issuer name and serial number from them.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.smime.ess.ESSIssuerSerial;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;
import iaik.xml.crypto.xades.IssuerSerialV2;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM implementation class of the XAdES IssuerSerialV2 element.
 */
public class IssuerSerialV2Impl
  extends XadesDOMStructure 
  implements IssuerSerialV2 {

  /**
   * Issuer as a parsed X.500 Name; getIssuerName renders it back as an RFC 2253 string.
   */
  protected Name /* X500Name */ issuerName_;
  protected BigInteger serialNumber_;
  /**
   * Source of the element content on marshal; the other two fields are derived from or consistent
   * with it.
   */
  protected ESSIssuerSerial essIssuerSerial_;

  /**
   * Creates a <code>IssuerSerialV2Impl</code> from the specified DOM 
   * Element.
   *
   * @param node the Element that contains the DOM content of a 
   *  <tt>IssuerSerialV2</tt> to unmarshal.
   * @param context the XMLCryptoContext to use for unmarshalling.
   *
   * @throws MarshalException if a marshalling error occurs.
   */
   public IssuerSerialV2Impl(DOMCryptoContext context, Node node)
     throws MarshalException {
     
     super(node);
     if (context == null) {
       throw new NullPointerException("Argument 'context' must not be null");
     }
     unmarshal(context);
     
     // The parsed element is rejected as incomplete if unmarshalling left the ESS structure unset.
     if (essIssuerSerial_ == null) {
       throw new MarshalException("The content of element '" + node + 
         "' is not complete.");
     }
   }

  /**
   * Creates an IssuerSerialV2 element.
   *
   * @param issuerName An RFC 2253 compliant X500Name encoding.
   * @param serialNumber The serial number of the certificate.
   */
  public IssuerSerialV2Impl(String issuerName, BigInteger serialNumber) {
    
    if (issuerName == null) {
      throw new NullPointerException("Argument 'issuerName' must not be null.");
    }
    
    // Parsed as RFC 2253; a malformed name raises IllegalArgumentException before the serial
    // number is even checked.
    this.issuerName_ = getName(issuerName);

    if (serialNumber == null) {
      throw new NullPointerException("Argument 'serialNumber' must not be null.");
    }
    this.serialNumber_ = serialNumber;
    
    this.essIssuerSerial_ = new ESSIssuerSerial(this.issuerName_, this.serialNumber_);
  }
  
  /**
   * Creates an IssuerSeriaV2 element.
   *
   * @param essIssuerSerial the ESSIssuerSerial representation of this IssuerSerialV2.
   */
  public IssuerSerialV2Impl(ESSIssuerSerial essIssuerSerial) {
    // Passing null fails here with NullPointerException, before any field is set; the name is
    // taken from the ESS structure so the fields agree with it.
    this.issuerName_ = getIssuerNameFromESSIssuerSerial(essIssuerSerial);
    this.serialNumber_ = essIssuerSerial.getSerialNumber();
    this.essIssuerSerial_ = essIssuerSerial;
  }
  
  /**
   * Creates an IssuerSerialV2 element using the specified X.509 certificate.
   *
   * @param cert the X.509 certificate.
   */
  public IssuerSerialV2Impl(X509Certificate cert) {
    
    if (cert == null) {
      throw new NullPointerException("Argument \"cert\" must not be null");
    }
    try { 
      // The cast on the next line relies on the converted certificate's issuer DN being a Name. If
      // conversion fails, the issuer DN string is parsed as RFC 2253 instead.
      cert = Util.convertCertificate(cert);
      this.issuerName_ = (Name)cert.getIssuerDN();
    } catch (CertificateException e) {
      this.issuerName_ = getName(cert.getIssuerDN().getName());
    }
    this.serialNumber_ = cert.getSerialNumber();
    try {
      // The ESS structure is built from the certificate itself; failure surfaces as
      // IllegalArgumentException.
      this.essIssuerSerial_ = new ESSIssuerSerial(cert);
    } catch (CertificateException e) {
      throw new IllegalArgumentException("Could not create an S/MIMEv3 ESS IssuerSerial from the given certificate.", e);
    }
  }
  
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) 
    throws MarshalException {
    // The superclass creates the element. The DER bytes are then added as its content, so
    // essIssuerSerial_ must be set before marshal.
    Node node = super.marshal(context, parent, nextSibling);

    // do all ASN.1 stuff
    byte[] essIssuerSerialBytes = DerCoder.encode(essIssuerSerial_.toASN1Object());
    addBytesToElement((Element)node, essIssuerSerialBytes, context);
    return node;
  }

  protected void unmarshalElement(DOMCryptoContext context, Element element)
      throws MarshalException {
    try {
      super.unmarshalElement(context, element);
      
      byte[] issuerSerialBytes = getBytesFromElement(element);
      // Decode errors become MarshalException in the catch below, as do CodingExceptions from
      // building the ESS structure.
      ASN1Object issuerSerialASN1 = DerCoder.decode(issuerSerialBytes);
      essIssuerSerial_ = new ESSIssuerSerial(issuerSerialASN1);

      issuerName_ = getIssuerNameFromESSIssuerSerial(essIssuerSerial_);
      serialNumber_ = essIssuerSerial_.getSerialNumber();
    } catch (CodingException e) {
      throw new MarshalException("Could not create S/MIMEv3 ESS IssuerSerial from IssuerSerialV2.", e);
    }
  }

  protected Name getName(String nameAsString) throws IllegalArgumentException {
    Name name = null;

    RFC2253NameParser parser = new RFC2253NameParser(nameAsString);
    try {
      name = parser.parse();
    } catch (RFC2253NameParserException e) {
      throw new IllegalArgumentException("IssuerName '" + nameAsString + "' is not RFC 2253 compliant. " + e.getMessage());
    }
    return name;
  }
  
  protected Name /* X500Name */ getIssuerNameFromESSIssuerSerial(ESSIssuerSerial essIssuerSerial) {

    if (essIssuerSerial == null) {
      throw new NullPointerException("Argument \"essIssuerSerial\" must not be null.");
    }
    Name /* X500Name */ issuer = null;
    GeneralNames generalNames = essIssuerSerial.getIssuer();
    if (generalNames == null) {
      throw new IllegalArgumentException("\"essIssuerSerial\" contains no issuer.");
    }
    // Only directoryName entries of the issuer GeneralNames count, and the first of them is used;
    // other entries are ignored.
    GeneralName[] names = generalNames.getNames(GeneralName.directoryName);
    if (names == null || names.length == 0) {
      throw new IllegalArgumentException("Issuer in \"essIssuerSerial\" contains no directory name.");
    }
    
    try {
      issuer = (Name)names[0].getName();
    } catch (ClassCastException e) {
      throw new IllegalArgumentException("Issuer in \"essIssuerSerial\" is not a name.");
    }
    
    return issuer;
  }
  
  public ESSIssuerSerial getESSIssuerSerial() {
    return essIssuerSerial_;
  }

  public String getLocalName() {
    return "IssuerSerialV2";
  }

  public String getIssuerName() {
    if (issuerName_ == null) {
      return null;
    } else {
      try {
        return issuerName_.getRFC2253String();
      } catch (RFC2253NameParserException e) {
        // The parser exception is wrapped in an unchecked exception whose getCause returns it,
        // since this getter declares no checked exceptions.
        throw new RuntimeException(e.getMessage()) {
          public Throwable getCause() {
            return e;
          }
        };
      }
    }
  }

  public BigInteger getSerialNumber() {
    return serialNumber_;
  }
}
