package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.keyinfo.X509IssuerSerialType;
import iaik.xml.crypto.xades.IssuerSerial;

import java.math.BigInteger;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Impl class of IssuerSerial.
 */
public class IssuerSerialImpl extends X509IssuerSerialType
implements IssuerSerial {

  /**
   * Creates a <code>IssuerSerialImpl</code> from the specified DOM 
   * Element.
   *
   * @param node the Element that contains the DOM content of a 
   *  <tt>IssuerSerial</tt> to unmarshal.
   * @param context the XMLCryptoContext to use for unmarshalling.
   *
   * @throws MarshalException if a marshalling error occurs.
   */
   public IssuerSerialImpl(DOMCryptoContext context, Node node)
     throws MarshalException {
     
     super(node);
     if (context == null) {
       throw new NullPointerException("Argument 'context' must not be null");
     }
     unmarshal(context);
     // Both the issuer name and the serial number must be present after unmarshalling; a partial
     // element is rejected.
     if (issuerName_ == null || serialNumber_ == null) {
       throw new MarshalException("The content of element '" + node + 
         "' is not complete.");
     }
   }

  /**
   * Creates an IssuerSerial element.
   *
   * @param issuerName The String representation of X500 issuer name.
   * @param serialNumber The serial number of the certificate.
   */
  public IssuerSerialImpl(String issuerName, BigInteger serialNumber) {
    super(issuerName, serialNumber);
  }

  public String getLocalName() {
    return "IssuerSerial";
  }

  /**
   * Puts the element in the XAdES 1.3.2 namespace.
   */
  public String getNamespace() {
    return "http://uri.etsi.org/01903/v1.3.2#";
  }
}
