/*
 * Holds the SigPolicyQualifier entries of a SigPolicyQualifiers element. When parsing,
 * putChildStructure collects each qualifier child into the list. When building, the caller's list
 * is used directly. getChildStructures appends the entries after the base children for
 * marshalling, and getSigPolicyQualifiers exposes them read-only.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.SigPolicyQualifier;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class SigPolicyQualifiersListImpl extends XadesDOMStructure
{

  protected List sigPolicyQualifiers_ = new ArrayList();

  public SigPolicyQualifiersListImpl(DOMCryptoContext context, Node node) throws MarshalException
  {
    super(node);

    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }

    unmarshal(context);
  }

  public SigPolicyQualifiersListImpl(List sigPolicyQualifiers)
  {
    super();
    // The caller's list is stored without copying, so later changes by the caller show through
    // getSigPolicyQualifiers.
    sigPolicyQualifiers_ = sigPolicyQualifiers;
  }

  public String getLocalName()
  {
    return "SigPolicyQualifiers";
  }

  public List getSigPolicyQualifiers()
  {
    return Collections.unmodifiableList(sigPolicyQualifiers_);
  }

  protected List getChildStructures()
  {
    List childStructures = super.getChildStructures();
    if (!sigPolicyQualifiers_.isEmpty()) {
      childStructures.addAll(sigPolicyQualifiers_);
    }
    return childStructures;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException
  {

    super.putChildStructure(childStructure);
    // Children of any other type are handled only by the base class.
    if (childStructure instanceof SigPolicyQualifier) {
      sigPolicyQualifiers_.add((SigPolicyQualifierImpl) childStructure);
    }
  }
}
