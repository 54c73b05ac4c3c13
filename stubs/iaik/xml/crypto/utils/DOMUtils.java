// Stand-in for the outside class iaik.xml.crypto.utils.DOMUtils: only the members this project calls; the work is org.w3c.dom, javax.xml.datatype and java.util.Base64.
package iaik.xml.crypto.utils;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.crypto.XMLCryptoContext;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class DOMUtils {

  private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

  private DOMUtils() {
  }

  /**
   * The document of the node; the node itself when it is a Document.
   */
  public static Document getOwnerDocument(Node node) {
    if (node instanceof Document) {
      return (Document) node;
    }
    return node.getOwnerDocument();
  }

  /**
   * Joins the data of all direct Text and CDATA children, untrimmed; "" when there are none.
   */
  public static String getAllTextFromChildren(Element e) {
    StringBuilder sb = new StringBuilder();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
        sb.append(n.getNodeValue());
      }
    }
    return sb.toString();
  }

  /**
   * Appends a text child; a null text is ignored.
   */
  public static void addTextToElement(Element e, String text) {
    if (text != null) {
      e.appendChild(getOwnerDocument(e).createTextNode(text));
    }
  }

  /**
   * Writes the date as xsd:dateTime in UTC ("Z"), with milliseconds only when they are not zero.
   * A null date writes the current time.
   */
  public static void addDateTimeToElement(Element e, Date d) {
    GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    cal.setTime(d != null ? d : new Date());
    XMLGregorianCalendar xcal = datatypeFactory().newXMLGregorianCalendar(cal);
    if (xcal.getMillisecond() == 0) {
      xcal.setMillisecond(DatatypeConstants.FIELD_UNDEFINED);
    }
    addTextToElement(e, xcal.toXMLFormat());
  }

  /**
   * Reads the xsd:dateTime text of the element.
   */
  public static Date getDateTimeFromElementChildren(Element e) throws ParseException {
    String s = getAllTextFromChildren(e).trim();
    try {
      return datatypeFactory().newXMLGregorianCalendar(s).toGregorianCalendar().getTime();
    } catch (IllegalArgumentException ex) {
      throw new ParseException("Not an xsd:dateTime: '" + s + "'", 0);
    }
  }

  public static void addBigIntegerToElement(Element e, BigInteger n) {
    addTextToElement(e, n.toString());
  }

  public static BigInteger getBigIntegerFromElementChildrens(Element e) {
    return new BigInteger(getAllTextFromChildren(e).trim());
  }

  /**
   * Compares dot-separated version numbers component by component; missing components count as 0.
   */
  public static boolean isAtLeastVersion(String version, String minimum) {
    String[] v = version.trim().split("\\.");
    String[] m = minimum.trim().split("\\.");
    for (int i = 0; i < Math.max(v.length, m.length); i++) {
      int a = i < v.length ? leadingNumber(v[i]) : 0;
      int b = i < m.length ? leadingNumber(m[i]) : 0;
      if (a != b) {
        return a > b;
      }
    }
    return true;
  }

  private static int leadingNumber(String s) {
    int i = 0;
    while (i < s.length() && Character.isDigit(s.charAt(i))) {
      i++;
    }
    return i == 0 ? 0 : Integer.parseInt(s.substring(0, i));
  }

  /**
   * Declares nsURI on e with the context's prefix for it (xmlns="nsURI" without a prefix).
   */
  public static void createNSDeclAttribute(XMLCryptoContext ctx, Element e, String nsURI) {
    String prefix = ctx.getNamespacePrefix(nsURI, ctx.getDefaultNamespacePrefix());
    String qname = (prefix == null || prefix.length() == 0) ? "xmlns" : "xmlns:" + prefix;
    e.setAttributeNS(XMLNS_NS, qname, nsURI);
  }

  /**
   * Base64 of the data on one line; lineSeparator is not read (the only caller passes null).
   */
  public static String bytesToBase64String(byte[] data, String lineSeparator) throws IOException {
    return Base64.getEncoder().encodeToString(data);
  }

  /**
   * Copies every namespace binding in scope at root (declared on its ancestors) onto root and each
   * descendant element that does not declare that prefix itself, as explicit xmlns attributes.
   * Returns a new mutable list of exactly the attributes added.
   */
  public static List distributeNSDeclarations(Element root) {
    List added = new ArrayList();
    if (root == null) {
      return added;
    }
    Map inScope = new HashMap();
    List ancestors = new ArrayList();
    for (Node p = root.getParentNode(); p instanceof Element; p = p.getParentNode()) {
      ancestors.add(0, p);
    }
    for (Iterator it = ancestors.iterator(); it.hasNext();) {
      collectDeclarations((Element) it.next(), inScope);
    }
    distribute(root, inScope, added);
    return added;
  }

  private static void distribute(Element e, Map inherited, List added) {
    for (Iterator it = inherited.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      String prefix = (String) entry.getKey();
      String uri = (String) entry.getValue();
      if (prefix.length() == 0) {
        // a default namespace is only copied onto elements that are in it
        if (uri.length() > 0 && uri.equals(e.getNamespaceURI()) && !e.hasAttributeNS(XMLNS_NS, "xmlns")) {
          e.setAttributeNS(XMLNS_NS, "xmlns", uri);
          added.add(e.getAttributeNodeNS(XMLNS_NS, "xmlns"));
        }
      } else if (!e.hasAttributeNS(XMLNS_NS, prefix)) {
        e.setAttributeNS(XMLNS_NS, "xmlns:" + prefix, uri);
        added.add(e.getAttributeNodeNS(XMLNS_NS, prefix));
      }
    }
    Map here = new HashMap(inherited);
    collectDeclarations(e, here);
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof Element) {
        distribute((Element) c, here, added);
      }
    }
  }

  private static void collectDeclarations(Element e, Map bindings) {
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      String name = a.getName();
      if (name.equals("xmlns")) {
        bindings.put("", a.getValue());
      } else if (name.startsWith("xmlns:") && !name.equals("xmlns:xml")) {
        bindings.put(name.substring(6), a.getValue());
      }
    }
  }

  /**
   * Removes each attribute of the list from the element that holds it; entries already removed are
   * skipped.
   */
  public static void withdrawDistributedNSDeclarations(Element root, List added) {
    for (Iterator it = added.iterator(); it.hasNext();) {
      Attr a = (Attr) it.next();
      Element owner = a.getOwnerElement();
      if (owner != null && owner.getAttributeNodeNS(a.getNamespaceURI(), a.getLocalName()) == a) {
        owner.removeAttributeNode(a);
      }
    }
  }

  private static DatatypeFactory datatypeFactory() {
    try {
      return DatatypeFactory.newInstance();
    } catch (DatatypeConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }
}
