/*
 * Represents the SignaturePolicyIdentifier property, which holds either an explicit
 * SignaturePolicyId or a SignaturePolicyImplied marker. Whichever one is held decides isImplied,
 * toString and the single child returned for marshalling: the id when present, otherwise the
 * implied structure. When parsing, unmarshalStructures feeds each element child through
 * getInstance and putChildStructure, which fill the matching field.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.SignaturePolicyId;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SignaturePolicyIdentifierImpl
  extends XadesDOMStructure
  implements SignaturePolicyIdentifier
{
  private SignaturePolicyId signaturePolicyId_;

  private SignaturePolicyImpliedImpl signaturePolicyImpliedImpl_;

  /**
   * Use this constructor if you want to parse an existing XML document and
   * build a proper XAdES object model tree out of a DOM tree.
   * 
   * @param context
   *          the current DOMCryptoContext instance
   * @param node
   *          the node from the DOM tree represented by this object
   * @throws MarshalException
   */
  public SignaturePolicyIdentifierImpl(DOMCryptoContext context, Node node)
      throws MarshalException
  {
      super(node);

      this.signaturePolicyId_ = null;

      if (context == null)
          throw new NullPointerException(
                  "Argument 'context' must not be null");

      unmarshal(context);
  }

  public SignaturePolicyIdentifierImpl(SignaturePolicyId signaturePolicyId)
  {
      // A null id selects the implied form, so this constructor never sets both fields.
      if (signaturePolicyId != null)
          this.signaturePolicyId_ = signaturePolicyId;
      else
          this.signaturePolicyImpliedImpl_ = new SignaturePolicyImpliedImpl();
  }

  public String getLocalName()
  {
      return "SignaturePolicyIdentifier";
  }

  /**
   * The result is implied exactly when no id is held, whether or not an implied structure is
   * present.
   */
  public boolean isImplied()
  {
      if (this.signaturePolicyId_ == null)
          return true;
      return false;
  }

  public SignaturePolicyId getSignaturePolicyId()
  {
      return this.signaturePolicyId_;
  }

  public String toString()
  {
      if (isImplied()) {
          return "SignaturePolicyIdentifier : SignaturePolicyImplied";
      }
      return new StringBuilder().append("SignaturePolicyIdentifier : ")
              .append(this.signaturePolicyId_.toString()).toString();
  }

  protected List getChildStructures()
  {
      List childStructures = super.getChildStructures();
      if (this.signaturePolicyId_ != null)
          childStructures.add(this.signaturePolicyId_);
      else {
          // The implied structure is emitted whenever no id is held.
          childStructures.add(this.signaturePolicyImpliedImpl_);
      }
      return childStructures;
  }

  protected void putChildStructure(DOMStructure childStructure)
          throws MarshalException
  {
      super.putChildStructure(childStructure);

      if (childStructure instanceof SignaturePolicyId) {
          this.signaturePolicyId_ = ((SignaturePolicyId) childStructure);
      }
    
      // If both kinds appear while parsing, a later SignaturePolicyImplied clears an earlier id. A
      // later id wins over an earlier implied marker through isImplied, because the id is then
      // non-null.
      if (childStructure instanceof SignaturePolicyImpliedImpl) {
          this.signaturePolicyId_ = null;
          this.signaturePolicyImpliedImpl_ = (SignaturePolicyImpliedImpl) childStructure;
      }
  }

  /**
   * Only element children become structures: text and comment nodes are skipped, and elements for
   * which getInstance returns null are ignored. A null list does nothing.
   */
  protected void unmarshalStructures(NodeList nodes, DOMCryptoContext context) throws MarshalException
  {
      if (nodes == null) return;
    
      for (int i = 0; i < nodes.getLength(); i++) {
          Node childNode = nodes.item(i);
      
          if (childNode.getNodeType() == Node.ELEMENT_NODE) {
              DOMStructure childStructure = getInstance(childNode,
                  context);
              if (childStructure != null)
                  putChildStructure(childStructure);
          }
      }
  }

  /**
   * Looks up the signature enclosing this property. The cast requires that signature to be a
   * XAdESSignature.
   */
  public XAdESSignature getPolicedSignature() throws XMLSignatureException
  {
      return (XAdESSignature) getParentSignatureOf(this);
  }
}
