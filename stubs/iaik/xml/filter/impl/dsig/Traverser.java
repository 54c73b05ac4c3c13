// Stand-in for the outside class iaik.xml.filter.impl.dsig.Traverser: only the members this project calls; a pre-order walk over org.w3c.dom nodes.
package iaik.xml.filter.impl.dsig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Iterates a DOM subtree in document order: a node, then (for an element) its attributes, then its
 * children, each child with its own subtree. Comment nodes are left out unless asked for.
 */
public class Traverser implements Iterator {

  private final boolean attributes_;
  private final boolean comments_;
  // nodes still to visit; the last entry is the next one
  private final List stack_ = new ArrayList();
  private Node next_;

  /**
   * @param root the first node; a Document walks the whole document
   * @param attributes whether an element's attribute nodes follow it
   * @param comments whether comment nodes are included
   */
  public Traverser(Node root, boolean attributes, boolean comments) {
    attributes_ = attributes;
    comments_ = comments;
    stack_.add(root);
    advance();
  }

  public boolean hasNext() {
    return next_ != null;
  }

  public Object next() {
    if (next_ == null) {
      throw new NoSuchElementException();
    }
    Node n = next_;
    advance();
    return n;
  }

  private void advance() {
    next_ = null;
    while (next_ == null && !stack_.isEmpty()) {
      Node n = (Node) stack_.remove(stack_.size() - 1);
      if (n.getNodeType() == Node.COMMENT_NODE && !comments_) {
        continue;
      }
      if (n.getNodeType() != Node.ATTRIBUTE_NODE) {
        // children are pushed in reverse so the first child comes out first
        for (Node c = n.getLastChild(); c != null; c = c.getPreviousSibling()) {
          stack_.add(c);
        }
        if (attributes_ && n.getNodeType() == Node.ELEMENT_NODE) {
          NamedNodeMap attrs = n.getAttributes();
          for (int i = attrs.getLength() - 1; i >= 0; i--) {
            stack_.add(attrs.item(i));
          }
        }
      }
      next_ = n;
    }
  }
}
