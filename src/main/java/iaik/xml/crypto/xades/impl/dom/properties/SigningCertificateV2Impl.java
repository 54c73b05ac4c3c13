package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.SigningCertificateV2;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Concrete implementation of XAdES <code>SigningCertificateV2</code> element as specified by the XAdES standard.
 * 
 */
public class SigningCertificateV2Impl extends CertIDListV2Impl implements SigningCertificateV2 {

  /**
   * Creates a <code>SigningCertificateV2Impl</code> wrapping the given <code>Node</code>.
   * 
   * @param node
   *          The <code>SigningCertificateV2</code> to be wrapped (a <code>Node</code> of type ELEMENT).
   */
  public SigningCertificateV2Impl(Node node) {
    // Per its doc this only wraps the node; no context is taken.
    super(node);
  }

  /**
   * Creates a <code>SigningCertificateV2Impl</code> by unmarshalling the given <code>Node</code>.
   * 
   * @param context
   *          The {@link DOMCryptoContext context} the <code>SigningCertificateV2Impl</code> belongs to.
   * @param node
   *          The <code>SigningCertificateV2Impl</code> to be parsed (a <code>Node</code> of type ELEMENT).
   * @throws MarshalException
   *           If a problem occurs during unmarshalling.
   */
  public SigningCertificateV2Impl(DOMCryptoContext context, Node node) throws MarshalException {
    // All parsing is left to CertIDListV2Impl; no null check on context is made here.
    super(context, node);
  }

  /**
   * Creates a <code>SigningCertificateV2Impl</code> from the given list of cert IDs.
   */
  public SigningCertificateV2Impl(List certIDs) {
    // The cert IDs are handed unchanged to CertIDListV2Impl.
    super(certIDs);
  }

  /**
   * @see javax.xml.crypto.XMLStructure#getLocalName()
   */
  @Override
  public String getLocalName() {
    // This local name distinguishes the element from SigningCertificate.
    return "SigningCertificateV2";
  }
}
