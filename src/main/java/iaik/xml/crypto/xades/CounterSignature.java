package iaik.xml.crypto.xades;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;

/**
 * <code>CounterSignature</code> element
 * as specified by ETSI TS 101 903.
 * A signature over the <code>ds:SignatureValue</code> of the qualified signature.
 */
public interface CounterSignature extends XMLStructure {

  /**
   * Returns the counter signature.
   * @return the counter signature.
   */
  public abstract XMLSignature getSignature();

  /**
   * Signs the counter signature within the signature that it counter-signs.
   * @param embeddingContext the context of the signature that is counter-signed.
   * @throws MarshalException if the counter signature cannot be marshalled.
   * @throws XMLSignatureException if the counter signature cannot be made.
   */
  public abstract void sign(DOMCryptoContext embeddingContext) throws MarshalException,
      XMLSignatureException;

}
