/*
 * Represents the SigPolicyHash element, a digest algorithm plus digest value that inherits its
 * behaviour from DigestAlgAndValueImpl. A parsed element must carry both parts. The method-only
 * constructor leaves the value empty, and SignaturePolicyIdImpl computes it at marshal time.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.DigestMethodImpl;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class SigPolicyHashImpl
  extends DigestAlgAndValueImpl
{
  public SigPolicyHashImpl(DOMCryptoContext context, Node node)
    throws MarshalException
  {
    super(node);

    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    unmarshal(context);
    // Both DigestMethod and DigestValue are required in parsed input. A missing child surfaces as
    // a MarshalException rather than as a null later.
    if ((this.digestMethod_ == null) || (this.digestValue_ == null))
      throw new MarshalException("The content of element '" + node + "' is not complete.");
  }

  public SigPolicyHashImpl(DigestMethodImpl digestMethod)
  {
    super(digestMethod);
  }

  public SigPolicyHashImpl(DigestMethodImpl digestMethod, byte[] digestValue)
  {
    super(digestMethod, digestValue);
  }

  public String getLocalName()
  {
    return "SigPolicyHash";
  }
}
