// Stand-in for the outside class iaik.xml.crypto.dom.DOMNodeSetData: only the members this project calls; a javax NodeSetData over a list of org.w3c.dom nodes.
package iaik.xml.crypto.dom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.NodeSetData;

/**
 * A node set in the order the given iterator yields its nodes; it can be iterated any number of
 * times.
 */
public class DOMNodeSetData implements NodeSetData {

  private final List nodes_ = new ArrayList();

  public DOMNodeSetData(Iterator nodes) {
    while (nodes.hasNext()) {
      nodes_.add(nodes.next());
    }
  }

  public Iterator iterator() {
    return Collections.unmodifiableList(nodes_).iterator();
  }
}
