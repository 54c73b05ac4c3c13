// Stand-in for the outside class iaik.xml.crypto.dsig.CanonicalizationMethodImpl: only the members this project calls; canonicalization is the JDK's "XMLDSig" TransformService (or a delegation provider's), through TransformImpl.
package iaik.xml.crypto.dsig;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.w3c.dom.Node;

/**
 * ds:CanonicalizationMethod: a TransformImpl for a canonicalization algorithm; the result is
 * OctetStreamData.
 */
public class CanonicalizationMethodImpl extends TransformImpl implements CanonicalizationMethod {

  public CanonicalizationMethodImpl(String algorithm, C14NMethodParameterSpec params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    super(algorithm, params);
  }

  public CanonicalizationMethodImpl(String algorithm, XMLStructure params)
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
    super(algorithm, params);
  }

  public CanonicalizationMethodImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(context, node);
  }

  public String getLocalName() {
    return "CanonicalizationMethod";
  }
}
