/*
 * Models a CRLIdentifier element: an issuer name, the CRL issue time, an optional CRL number and
 * an optional URI attribute, built either from values or from a DOM node. The DOM constructor lets
 * the parsing hooks unmarshalAttributes and unmarshalStructures fill the fields, then rejects the
 * node if Issuer or IssueTime was not found. marshal writes the same fields back as Issuer,
 * IssueTime and Number children in the v1.3.2 namespace, and marshalAttributes adds the URI.
 * String issuer names pass through an RFC 2253 parser on the way in, and a Name issuer is rendered
 * as an RFC 2253 string on the way out.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.CRLIdentifier;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.math.BigInteger;
import java.security.Principal;
import java.text.ParseException;
import java.util.Date;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CRLIdentifierImpl extends XadesDOMStructure implements
    CRLIdentifier, DOMURIReference {

  /**
   * Never null once construction succeeds; what getIssuer returns depends on whether this is a
   * Name.
   */
  private Principal issuer_;

  private Date issuerTime_;

  private BigInteger number_;

  /**
   * Null means no URI attribute is written; it is also null after parsing an element that has no
   * URI attribute.
   */
  private String uri_;

  public CRLIdentifierImpl(DOMCryptoContext context, Node here)
      throws MarshalException {
    super(here);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);

    // check mandatory elements
    if (issuer_ == null || issuerTime_ == null) {
      // Reached when Issuer or IssueTime never appeared among the children, for example an element
      // holding only Number.
      throw new MarshalException("The content of element '" + here
          + "' is not complete.");
    }
  }

  /**
   * Parses the issuer string as an RFC 2253 name, so a malformed DN fails here with
   * IllegalArgumentException rather than at marshal time; number and uri may be null.
   */
  public CRLIdentifierImpl(String issuer, Date issuerTime, BigInteger number,
      String uri) {
    if (issuer == null) {
      throw new NullPointerException("Argument 'issuer' must not be null");
    }
    if (issuerTime == null) {
      throw new NullPointerException("Argument 'isserTime' must not be null");
    }

    // check that the issuer name is RFC 2253 compliant
    RFC2253NameParser npIssuer = new RFC2253NameParser(issuer);
    try {
      issuer_ = npIssuer.parse();
    } catch (RFC2253NameParserException e) {
      throw new IllegalArgumentException("Issuer '" + issuer
          + "' is not RFC 2253 complaint. " + e.getMessage());
    }

    issuerTime_ = issuerTime;
    number_ = number;
    uri_ = uri;
  }

  /**
   * Stores the Principal as given; if it is not a Name, getIssuer later returns its getName text
   * unchanged.
   */
  public CRLIdentifierImpl(Principal issuer, Date issuerTime,
      BigInteger number, String uri) {
    if (issuer == null) {
      throw new NullPointerException("Argument 'issuer' must not be null");
    }
    if (issuerTime == null) {
      throw new NullPointerException("Argument 'issuerTime' must not be null");
    }
    issuer_ = issuer;
    issuerTime_ = issuerTime;
    number_ = number;
    uri_ = uri;
  }

  /**
   * A Name is converted to an RFC 2253 string, which can fail; any other Principal yields getName.
   */
  public String getIssuer() {
    if (issuer_ instanceof Name) {
      try {
        return ((Name) issuer_).getRFC2253String();
      } catch (final RFC2253NameParserException e) {
        // The conversion failure is rethrown unchecked, with getCause overridden so the parser
        // exception can still be reached; marshal turns it into a MarshalException.
        throw new RuntimeException(e.getMessage()) {
          public Throwable getCause() {
            return e;
          }
        };
      }
    } else {
      return issuer_.getName();
    }
  }

  public Date getIssuerTime() {
    return issuerTime_;
  }

  public BigInteger getNumber() {
    return number_;
  }

  public String getURI() {
    return uri_;
  }

  public Node getHere() {
    return super.getHere();
  }

  public String getType() {
    return null;
  }

  public String getLocalName() {
    return "CRLIdentifier";
  }

  protected void marshalAttributes(DOMCryptoContext context, Element node)
      throws MarshalException {
    super.marshalAttributes(context, node);

    // The URI attribute is added only when a URI is set, after the attributes written by the
    // parent.
    if (uri_ != null) {
      Document doc = DOMUtils.getOwnerDocument(node);
      Attr uriAttribute = doc.createAttributeNS("", "URI");
      uriAttribute.setValue(uri_);
      node.setAttributeNodeNS(uriAttribute);
    }

  }

  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling)
      throws MarshalException {

    // The parent creates and attaches the element; the children below are appended to it in the
    // fixed order Issuer, IssueTime, then Number.
    Node here = super.marshal(context, parent, nextSibling);

    Document ownerDocument = DOMUtils.getOwnerDocument(parent);
    // Uses the prefix registered for the v1.3.2 namespace, or the context's default prefix when
    // none is registered.
    String prefix = context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#",
        context.getDefaultNamespacePrefix());

    // create Issuer
    Element issuerName = ownerDocument.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
        getQualifiedName(prefix, "Issuer"));
    // create IssueTime
    Element issuerTime = ownerDocument.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
        getQualifiedName(prefix, "IssueTime"));

    // getIssuer throws unchecked on an unconvertible Name; the exception is caught here so marshal
    // reports a MarshalException instead.
    try {
      DOMUtils.addTextToElement(issuerName, getIssuer());
    } catch (RuntimeException e) {
      throw new MarshalException(
          "Failed to convert issuer DN into an RFC 2253 complaint string. "
              + e.getMessage(), e);
    }
    DOMUtils.addDateTimeToElement(issuerTime, issuerTime_);

    // append Issuer and IssuerTime
    here.appendChild(issuerName);
    here.appendChild(issuerTime);

    if (number_ != null) {
      // create Number
      Element number = ownerDocument.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
          getQualifiedName(prefix, "Number"));
      DOMUtils.addBigIntegerToElement(number, number_);
      // append Number
      here.appendChild(number);
    }

    return here;
  }

  protected void unmarshalAttributes(NamedNodeMap namedNodeMap,
      DOMCryptoContext context) throws MarshalException {

    Attr uriAttribute = (Attr) namedNodeMap.getNamedItemNS(null,
        "URI");
    uri_ = uriAttribute != null ? uriAttribute.getValue() : null;

    super.unmarshalAttributes(namedNodeMap, context);
  }

  protected void unmarshalStructures(NodeList childNodes,
      DOMCryptoContext context) throws MarshalException {

    // An element with no children leaves every field unset, so the DOM constructor then rejects
    // it.
    if (childNodes == null)
      return;

    // Children are read in document order; a repeated Issuer, IssueTime or Number overwrites the
    // earlier value, and unknown local names are ignored.
    for (int x = 0; x < childNodes.getLength(); x++) {
      Node childNode = childNodes.item(x);

      if (childNode.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      // Children outside the v1.3.2 namespace are skipped, so an Issuer in another namespace does
      // not count toward completeness.
      if (!"http://uri.etsi.org/01903/v1.3.2#".equals(childNode.getNamespaceURI())) {
        continue;
      }

      // decode Issuer
      if (childNode.getLocalName().equals("Issuer")) {
        String issuerName = DOMUtils.getAllTextFromChildren((Element) childNode);

        // When the TrimNames context property is Boolean.TRUE, surrounding whitespace is removed
        // before parsing, so ' CN=Test ' is parsed as 'CN=Test'.
        Object trimNames = context
            .getProperty("iaik.xml.crypto.dsig.keyinfo.TrimNames");
        if (Boolean.TRUE.equals(trimNames)) {
          // remove spaces around Issuer,
          issuerName = issuerName.trim();
        }
        RFC2253NameParser npIssuer = new RFC2253NameParser(issuerName);
        try {
          issuer_ = npIssuer.parse();
        } catch (final RFC2253NameParserException e) {
          throw new MarshalException("X509IssuerName '" + issuerName
              + "' is not RFC 2253 complaint.", e);
        }
      } else if (childNode.getLocalName().equals("IssueTime")) {
        try {
          issuerTime_ = DOMUtils
              .getDateTimeFromElementChildren((Element) childNode);
        } catch (ParseException e) {
          throw new MarshalException(
              "Failed to parse IssueTime. " + e.getMessage(), e);
        }
      } else if (childNode.getLocalName().equals("Number")) {
        number_ = DOMUtils
            .getBigIntegerFromElementChildrens((Element) childNode);
      }
    }
  }

  /**
   * Prints the raw fields, so the issuer appears as the Principal's own toString rather than the
   * RFC 2253 form from getIssuer.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("    Issuer : '" + issuer_ + "'\n");
    sb.append("    Number : " + number_ + "\n");
    sb.append("    IssuerTime : " + issuerTime_ + "\n");
    sb.append("    URI : " + uri_ + "\n");
    return sb.toString();
  }
}
