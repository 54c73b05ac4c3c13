package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLCryptoContext;

/**
 * Context for extending an XAdES signature by unsigned properties (see the
 * <code>append</code> methods of <code>XAdESSignature</code>). A time-stamp processor is
 * held under the key <code>"iaik.xml.crypto.xades.timestamp.TimeStampProcessor"</code>.
 */
public interface XMLExtendContext extends XMLCryptoContext {

}
