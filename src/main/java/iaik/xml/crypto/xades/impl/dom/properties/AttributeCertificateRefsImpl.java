/*
 * Gives the inherited complete-certificate-refs structure the local name AttributeCertificateRefs;
 * parsing a DOM node and building from a list of certificate references plus an id are both
 * delegated unchanged to the parent.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AttributeCertificateRefs;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class AttributeCertificateRefsImpl extends CompleteCertificateRefsTypeImpl
    implements AttributeCertificateRefs {

  public AttributeCertificateRefsImpl(DOMCryptoContext dcc, Node here)
      throws MarshalException {
    super(dcc, here);
  }

  public AttributeCertificateRefsImpl(List certRefs, String id) {
    super(certRefs, id);
  }

  public String getLocalName() {
    return "AttributeCertificateRefs";
  }

}
