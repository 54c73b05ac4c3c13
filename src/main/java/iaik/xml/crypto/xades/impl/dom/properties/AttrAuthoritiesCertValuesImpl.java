/*
 * Reuses the certificate-values structure inherited from CertificateValuesTypeImpl and changes
 * only the element's local name to AttrAuthoritiesCertValues; both constructors, one parsing a DOM
 * node and one taking a certificate list and id, hand their arguments straight to the parent.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AttrAuthoritiesCertValues;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class AttrAuthoritiesCertValuesImpl extends CertificateValuesTypeImpl
    implements AttrAuthoritiesCertValues {

  public AttrAuthoritiesCertValuesImpl(DOMCryptoContext dcc, Node here)
      throws MarshalException {
    super(dcc, here);
  }

  public AttrAuthoritiesCertValuesImpl(List encapsulatedX509Certificates,
      String id) {
    super(encapsulatedX509Certificates, id);
  }

  public String getLocalName() {
    return "AttrAuthoritiesCertValues";
  }

}
