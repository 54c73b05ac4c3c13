package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.SigPolicyQualifier;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Holds the free content of a SigPolicyQualifier element. SignaturePolicyIdImpl scans this content
 * for SPURI entries when it has to fetch the policy document.
 */
public class SigPolicyQualifierImpl
  extends AnyType
  implements SigPolicyQualifier
{
  /**
   * Use this constructor if you want to parse an existing XML document and
   * build a proper XAdES object model tree out of a DOM tree.
   * 
   * @param context
   *          the current {@link DOMCryptoContext} instance
   * @param node
   *          the node from the DOM tree represented by this object
   * @throws MarshalException
   */
  public SigPolicyQualifierImpl(DOMCryptoContext context, Node node)
      throws MarshalException
  {
    super(node);

    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  public SigPolicyQualifierImpl(List content)
  {
    super(content);
  }

  public String getLocalName()
  {
    return "SigPolicyQualifier";
  }
}
