/*
 * Holds a NoticeRef as an organization string plus a list of integer notice numbers, and converts
 * it to and from DOM in the XAdES 1.3.2 namespace. Marshalling appends an Organization element and
 * then a NoticeNumbers element with one int child per number. Unmarshalling walks the child
 * elements and fills the same two fields. Marshalling requires a non-null organization and a
 * non-empty list of Integer objects, and throws MarshalException otherwise.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.NoticeRef;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Java class implementation of <tt>NoticeRef</tt>.
 */
public class NoticeRefImpl
  extends XadesDOMStructure
  implements NoticeRef {

  private String organization_;
  /**
   * Starts empty so unmarshalStructures can append to it; the programmatic constructor replaces it
   * with the caller's list as given, which may be null.
   */
  private List noticeNumbers_ = new ArrayList();
  
  /**
   * Creates a <code>NoticeRefImpl</code> from the specified DOM 
   * Element.
   *
   * @param node the Element that contains the DOM content of a 
   *  <tt>NoticeRef</tt> to unmarshal.
   * @param context the XMLCryptoContext to use for unmarshalling.
   *
   * @throws MarshalException if a marshalling error occurs.
   */
  public NoticeRefImpl(DOMCryptoContext context, Node node)
  throws MarshalException {
    
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  public NoticeRefImpl(String organization, List noticeNumbers) {
    organization_ = organization;
    noticeNumbers_ = noticeNumbers;
  }
  
  public String getLocalName() {
    return "NoticeRef";
  }

  public String getOrganization() {
    return organization_;
  }

  public List getNoticeNumbers() {
    return noticeNumbers_;
  }

  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    
    Node node = super.marshal(context, parent, nextSibling);
    Document doc = node.getOwnerDocument();
    
    // The prefix registered for the XAdES namespace is used, falling back to the context's default
    // prefix.
    String nameSpacePrefix = context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", context.getDefaultNamespacePrefix());
    
    if (organization_ != null) {
      Element orgElement = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", getQualifiedName(nameSpacePrefix, "Organization"));
      DOMUtils.addTextToElement(orgElement, organization_);
      node.appendChild(orgElement);
      // This check is only reached when an organization is present. For example, organization "X"
      // and numbers [1, 3] give Organization "X" followed by NoticeNumbers containing int 1 and
      // int 3.
      if (noticeNumbers_ != null && !(noticeNumbers_.isEmpty())) {
        Element intElement;
        Element noticeNumbers = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", getQualifiedName(nameSpacePrefix, "NoticeNumbers"));
        Iterator it = noticeNumbers_.iterator();
        while (it.hasNext()) {
          Object o = it.next();
          // Only Integer instances are accepted; a Long or a numeric String in the list makes
          // marshalling fail.
          if (!(o instanceof Integer)) {
            throw new MarshalException("Wrong entries supplied in 'NoticeNumbers'");
          }
          intElement = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#", getQualifiedName(nameSpacePrefix, "int"));
          DOMUtils.addTextToElement(intElement, ((Integer)o).toString());
          noticeNumbers.appendChild(intElement);
        }
        node.appendChild(noticeNumbers);
      } else {
        throw new MarshalException("'NoticeNumbers' must not be null or empty!");
      }
    } else {
      throw new MarshalException("'Organization' must not be null");
    }

    return node;
  }

  protected void unmarshalStructures(NodeList structures,
                                     DOMCryptoContext context)
      throws MarshalException {
    if (structures == null) {
      return;
    }
    Node currentStructure;
    
    for (int i = 0; i < structures.getLength(); i ++) {
      currentStructure = structures.item(i);
      if (currentStructure.getNodeType() == Node.ELEMENT_NODE) {
        // Non-element children and elements from any other namespace are ignored.
        if (!"http://uri.etsi.org/01903/v1.3.2#".equals(currentStructure.getNamespaceURI())) {
          // skip non XAdES nodes
          continue;
        } else {
          // If Organization occurs more than once, the last one read wins.
          if (currentStructure.getLocalName().equals("Organization")) {
            organization_ = DOMUtils.getAllTextFromChildren((Element)currentStructure);
          }
          // Several NoticeNumbers elements all add to the same list, in document order.
          if (currentStructure.getLocalName().equals("NoticeNumbers")) {
            Element noticeNumbers = (Element)currentStructure;
            Node curr;
            Integer currInt;
            NodeList nl = noticeNumbers.getChildNodes();
            int iMax = nl.getLength();
            for (int i_=0; i_ < iMax; i_++) {
              curr = nl.item(i_);
              // int children are matched by local name only; their namespace is not checked.
              if (curr.getNodeType() == Node.ELEMENT_NODE
                  && curr.getLocalName().equals("int")) {
                // Surrounding white space is ignored, and non-numeric text throws MarshalException.
                try {
                  currInt = new Integer(DOMUtils.getAllTextFromChildren((Element)curr).trim());
                } catch (NumberFormatException e) {
                  throw new MarshalException("Wrong entry in 'NoticeNumbers'", e);
                }
                noticeNumbers_.add(currInt);
              }
            }
          }
        }
      }
    }
  }
}
