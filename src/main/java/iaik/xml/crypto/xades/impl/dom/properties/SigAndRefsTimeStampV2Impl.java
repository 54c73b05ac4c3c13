/*
 * Models the SigAndRefsTimeStampV2 time stamp in the XAdES 1.4.1 namespace. Instances are parsed
 * from a DOM node or built from includes, a canonicalization method and ids. The cover* overrides
 * fix which properties the stamp covers: the signature value, the signature time stamp, the V2
 * complete certificate refs, the complete revocation refs, the V2 attribute certificate refs and
 * the attribute revocation refs.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.SigAndRefsTimeStampV2;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class SigAndRefsTimeStampV2Impl
  extends XAdESTimeStampImpl
  implements SigAndRefsTimeStampV2
{
  public SigAndRefsTimeStampV2Impl(DOMCryptoContext context, Node node)
      throws MarshalException
  {
      // The node is bound first, but unmarshal runs only after the null check, so a null context
      // fails before any child is read.
      super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  public SigAndRefsTimeStampV2Impl(List includes, CanonicalizationMethodImpl cm, String id, String tokenId)
  {
      super(includes, cm, id, tokenId);
  }

  public String getLocalName()
  {
    return "SigAndRefsTimeStampV2";
  }

  public String getNamespace()
  {
    return "http://uri.etsi.org/01903/v1.4.1#";
  }

  boolean coverSignatureValue()
  {
    return true;
  }

  boolean coverSignatureTimeStamp()
  {
    return true;
  }

  /**
   * The V1 certificate and attribute certificate reference forms are excluded here and at 66.
   * Their V2 counterparts at 58 and 70 are covered instead.
   */
  boolean coverCompleteCertificateRefs()
  {
    return false;
  }

  boolean coverCompleteCertificateRefsV2() {
    return true;
  }

  boolean coverCompleteRevocationRefs() {
    return true;
  }

  boolean coverAttributeCertificateRefs() {
    return false;
  }

  boolean coverAttributeCertificateRefsV2() {
    return true;
  }

  boolean coverAttributeRevocationRefs() {
    return true;
  }
}
