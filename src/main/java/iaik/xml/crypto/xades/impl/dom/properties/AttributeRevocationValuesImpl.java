/*
 * Reuses the revocation-values structure under the element name AttributeRevocationValues; objects
 * are made by parsing a DOM node with a context, or from CRL, OCSP and other values given as
 * container objects or as lists plus an id, with every constructor passing its arguments unchanged
 * to RevocationValuesTypeImpl.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AttributeRevocationValues;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class AttributeRevocationValuesImpl extends RevocationValuesTypeImpl implements
    AttributeRevocationValues {

  public AttributeRevocationValuesImpl(CRLValuesImpl crlValues,
      OCSPValuesImpl ocspValues, OtherValuesImpl otherValues, String id) {
    super(crlValues, ocspValues, otherValues, id);
  }

  public AttributeRevocationValuesImpl(DOMCryptoContext context, Node here)
      throws MarshalException {
    super(context, here);
  }

  public AttributeRevocationValuesImpl(List crlValues, List ocspValues,
      List otherValues, String id) {
    super(crlValues, ocspValues, otherValues, id);
  }

  public String getLocalName() {
    return "AttributeRevocationValues";
  }
}
