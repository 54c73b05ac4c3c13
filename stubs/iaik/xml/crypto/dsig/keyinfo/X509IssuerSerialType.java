// Stand-in for the outside class iaik.xml.crypto.dsig.keyinfo.X509IssuerSerialType: only the members this project calls; names are checked with javax.security.auth.x500.X500Principal.
package iaik.xml.crypto.dsig.keyinfo;

import iaik.xml.crypto.dom.DOMStructure;

import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An element holding ds:X509IssuerName and ds:X509SerialNumber (always in the XML-Signature
 * namespace); the element's own name comes from the subclass.
 */
public abstract class X509IssuerSerialType extends DOMStructure implements X509IssuerSerial {

  private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

  protected String issuerName_;

  protected BigInteger serialNumber_;

  protected X509IssuerSerialType(Node node) throws MarshalException {
    super(node);
  }

  /**
   * @param issuerName an RFC 2253 distinguished name
   * @throws IllegalArgumentException if the name cannot be parsed
   */
  public X509IssuerSerialType(String issuerName, BigInteger serialNumber) {
    if (issuerName == null || serialNumber == null) {
      throw new NullPointerException("Issuer name and serial number must not be null");
    }
    new X500Principal(issuerName);
    issuerName_ = issuerName;
    serialNumber_ = serialNumber;
  }

  public String getIssuerName() {
    return issuerName_;
  }

  public BigInteger getSerialNumber() {
    return serialNumber_;
  }

  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    Element e = (Element) super.marshal(context, parent, nextSibling);
    String prefix = (context == null) ? null : context.getNamespacePrefix(DSIG, context.getDefaultNamespacePrefix());
    boolean declare = !isNSDeclInScope(prefix, DSIG);
    appendChild(e, prefix, declare, "X509IssuerName", issuerName_);
    appendChild(e, prefix, declare, "X509SerialNumber", serialNumber_.toString());
    return e;
  }

  private static void appendChild(Element parent, String prefix, boolean declare, String localName, String text) {
    Element child = parent.getOwnerDocument().createElementNS(DSIG, getQualifiedName(prefix, localName));
    if (declare) {
      child.setAttributeNS("http://www.w3.org/2000/xmlns/",
          (prefix == null || prefix.length() == 0) ? "xmlns" : "xmlns:" + prefix, DSIG);
    }
    child.appendChild(parent.getOwnerDocument().createTextNode(text));
    parent.appendChild(child);
  }

  /**
   * Reads the two children; the issuer name is trimmed when the context property
   * "iaik.xml.crypto.dsig.keyinfo.TrimNames" is Boolean.TRUE.
   */
  protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      if (n.getNodeType() != Node.ELEMENT_NODE || !DSIG.equals(n.getNamespaceURI())) {
        continue;
      }
      if ("X509IssuerName".equals(n.getLocalName())) {
        issuerName_ = n.getTextContent();
        if (context != null && Boolean.TRUE.equals(context.getProperty("iaik.xml.crypto.dsig.keyinfo.TrimNames"))) {
          issuerName_ = issuerName_.trim();
        }
      } else if ("X509SerialNumber".equals(n.getLocalName())) {
        try {
          serialNumber_ = new BigInteger(n.getTextContent().trim());
        } catch (NumberFormatException e) {
          throw new MarshalException("Invalid X509SerialNumber", e);
        }
      }
    }
  }
}
