// Stand-in for the outside class iaik.ixsil.util.XPathUtilsInterface: only the members this project calls; expressions are compiled and evaluated by javax.xml.xpath.
package iaik.ixsil.util;

import iaik.ixsil.exceptions.XPathUtilsException;

import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Selects node sets with an XPath expression set up once and evaluated against context nodes.
 */
public class XPathUtilsInterface {

  private XPathExpression expression_;

  private XPathUtilsInterface() {
  }

  /**
   * An instance backed by javax.xml.xpath.
   */
  public static XPathUtilsInterface getInstance() {
    return new XPathUtilsInterface();
  }

  /**
   * Compiles the expression, which may use neither namespace prefixes nor variables: the only
   * caller passes null for namespacePrefixes and variables, and they are not read.
   */
  public void setupContext(String xpath, Element contextNode, Map namespacePrefixes, Map variables)
      throws XPathUtilsException {
    try {
      expression_ = XPathFactory.newInstance().newXPath().compile(xpath);
    } catch (XPathExpressionException e) {
      throw new XPathUtilsException("Invalid XPath expression '" + xpath + "'", e);
    }
  }

  /**
   * Evaluates the expression set up before with contextNode as the context node.
   */
  public NodeList selectNodeSet(Element contextNode) throws XPathUtilsException {
    try {
      return (NodeList) expression_.evaluate(contextNode, XPathConstants.NODESET);
    } catch (XPathExpressionException e) {
      throw new XPathUtilsException("XPath evaluation failed", e);
    }
  }
}
