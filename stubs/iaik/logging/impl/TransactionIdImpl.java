// Stand-in for the outside class iaik.logging.impl.TransactionIdImpl: holds the tag text; nothing else to do.
package iaik.logging.impl;

import iaik.logging.TransactionId;

/**
 * A transaction id given by a text, e.g. <code>new TransactionIdImpl("CHAIN_LT")</code>.
 */
public class TransactionIdImpl implements TransactionId {

  private final String id_;

  public TransactionIdImpl(String id) {
    id_ = id;
  }

  /**
   * Returns the tag text given to the constructor.
   */
  public String toString() {
    return id_;
  }
}
