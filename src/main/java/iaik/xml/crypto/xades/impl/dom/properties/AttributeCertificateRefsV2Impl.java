/*
 * Gives the inherited CertIDListV2Impl list the element name AttributeCertificateRefsV2 and
 * overrides getNamespace to return the v1.4.1 namespace URI; the three constructors, taking a bare
 * node, a node parsed with a context, or a reference list, all pass straight to the parent.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AttributeCertificateRefsV2;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class AttributeCertificateRefsV2Impl extends CertIDListV2Impl implements
    AttributeCertificateRefsV2 {

  public AttributeCertificateRefsV2Impl(Node here) {
    super(here);
  }

  public AttributeCertificateRefsV2Impl(DOMCryptoContext dcc, Node here)
      throws MarshalException {
    super(dcc, here);
  }

  public AttributeCertificateRefsV2Impl(List certRefs) {
    super(certRefs);
  }

  public String getLocalName() {
    return "AttributeCertificateRefsV2";
  }

  public String getNamespace() {
    return "http://uri.etsi.org/01903/v1.4.1#";
  }

}
