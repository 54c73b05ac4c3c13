// Stand-in for the outside class iaik.ixsil.util.XPathUtilsInterface: only the members this project calls; expressions are compiled and evaluated by javax.xml.xpath.
package iaik.ixsil.util;

import iaik.ixsil.exceptions.XPathUtilsException;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Selects node sets with an XPath expression set up once and evaluated against context nodes.
 */
public abstract class XPathUtilsInterface {

  /**
   * An instance backed by javax.xml.xpath.
   */
  public static XPathUtilsInterface getInstance() {
    return new JdkXPathUtils();
  }

  /**
   * Compiles the expression. Prefixes are looked up in namespacePrefixes (prefix to URI), then in
   * the scope of contextNode; $name variables are looked up by local name in variables.
   *
   * @param namespacePrefixes may be null
   * @param variables may be null
   */
  public abstract void setupContext(String xpath, Element contextNode, Map namespacePrefixes, Map variables)
      throws XPathUtilsException;

  /**
   * Evaluates the expression set up before with contextNode as the context node.
   */
  public abstract NodeList selectNodeSet(Element contextNode) throws XPathUtilsException;

  private static final class JdkXPathUtils extends XPathUtilsInterface {

    private XPathExpression expression_;

    public void setupContext(String xpath, final Element contextNode, Map namespacePrefixes, Map variables)
        throws XPathUtilsException {
      final Map prefixes = (namespacePrefixes == null) ? Collections.EMPTY_MAP : namespacePrefixes;
      final Map values = (variables == null) ? Collections.EMPTY_MAP : variables;
      XPath x = XPathFactory.newInstance().newXPath();
      x.setNamespaceContext(new NamespaceContext() {
        public String getNamespaceURI(String prefix) {
          String uri = (String) prefixes.get(prefix);
          if (uri == null && contextNode != null) {
            uri = contextNode.lookupNamespaceURI(prefix.length() == 0 ? null : prefix);
          }
          return uri == null ? XMLConstants.NULL_NS_URI : uri;
        }

        public String getPrefix(String namespaceURI) {
          return null;
        }

        public Iterator getPrefixes(String namespaceURI) {
          return Collections.EMPTY_LIST.iterator();
        }
      });
      x.setXPathVariableResolver(new XPathVariableResolver() {
        public Object resolveVariable(QName name) {
          return values.get(name.getLocalPart());
        }
      });
      try {
        expression_ = x.compile(xpath);
      } catch (XPathExpressionException e) {
        throw new XPathUtilsException("Invalid XPath expression '" + xpath + "'", e);
      }
    }

    public NodeList selectNodeSet(Element contextNode) throws XPathUtilsException {
      if (expression_ == null) {
        throw new XPathUtilsException("setupContext was not called");
      }
      try {
        return (NodeList) expression_.evaluate(contextNode, XPathConstants.NODESET);
      } catch (XPathExpressionException e) {
        throw new XPathUtilsException("XPath evaluation failed", e);
      }
    }
  }
}
