// Stand-in for the outside class iaik.ixsil.algorithms.Transform: only the members this project calls; an input node list and an abstract transform to octets.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import java.io.InputStream;

import org.w3c.dom.NodeList;

/**
 * A transform over a DOM node list; transform() gives the resulting octets.
 */
public abstract class Transform {

  protected NodeList input_;

  /**
   * @param nodes the node set to transform
   * @param baseURI the base URI of the input, may be null (canonicalization does not use it)
   */
  public void setInput(NodeList nodes, String baseURI) {
    input_ = nodes;
  }

  public abstract InputStream transform() throws AlgorithmException;
}
