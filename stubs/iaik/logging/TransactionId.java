// Stand-in for the outside interface iaik.logging.TransactionId: an opaque tag that groups the log records of one validation run; nothing to do.
package iaik.logging;

/**
 * Tags the log records of one validation run. {@link Log} writes its <code>toString()</code>
 * in front of each message.
 */
public interface TransactionId {
}
