/*
 * Reuses the complete-revocation-refs structure under the element name AttributeRevocationRefs; a
 * DOM node can be parsed, or the CRL, OCSP and other references can be given as ready-built
 * container objects or as plain lists, each with an id, and every case is delegated to the parent.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AttributeRevocationRefs;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class AttributeRevocationRefsImpl extends CompleteRevocationRefsTypeImpl
    implements AttributeRevocationRefs {

  public AttributeRevocationRefsImpl(DOMCryptoContext dcc, Node here)
      throws MarshalException {
    super(dcc, here);
  }

  public AttributeRevocationRefsImpl(CRLRefsImpl crlRefs, OCSPRefsImpl ocspRefs,
      OtherRefsImpl otherRefs, String id) {
    super(crlRefs, ocspRefs, otherRefs, id);
  }

  public AttributeRevocationRefsImpl(List crlRefs, List ocspRefs,
      List otherRefs, String id) {
    super(crlRefs, ocspRefs, otherRefs, id);
  }

  public String getLocalName() {
    return "AttributeRevocationRefs";
  }

}
