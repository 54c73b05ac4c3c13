package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.SigningCertificate;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Concrete implementation of XAdES <code>SigningCertificate</code> element as specified by the XAdES standard.
 * 
 */
public class SigningCertificateImpl extends CertIDListImpl implements SigningCertificate {

  /**
   * Creates a <code>SigningCertificateImpl</code> wrapping the given <code>Node</code>.
   * 
   * @param node
   *          The <code>SigningCertificate</code> to be wrapped (a <code>Node</code> of type ELEMENT).
   */
  public SigningCertificateImpl(Node node) {
    // Per its doc this constructor only wraps the node; unlike the next one it takes no context.
    super(node);
  }

  /**
   * Creates a <code>SigningCertificateImpl</code> by unmarshalling the given <code>Node</code>.
   * 
   * @param context
   *          The {@link DOMCryptoContext context} to unmarshall the CertIDListImpl from.
   * @param node
   *          The CertIDListImpl to be parsed (a <code>Node</code> of type ELEMENT).
   * @throws MarshalException
   *           If a problem occurs during unmarshalling.
   */
  public SigningCertificateImpl(DOMCryptoContext context, Node node) throws MarshalException {
    // All parsing is left to CertIDListImpl; there is no null check on context here.
    super(context, node);
  }

  /**
   * Creates a <code>SigningCertificateImpl</code> from the given list of cert IDs.
   * 
   * @param certIDs
   *          The list of {@link CertIDImpl}s to create a <code>CertIDListImpl</code> from.
   */
  public SigningCertificateImpl(List certIDs) {
    // The list is expected to hold CertIDImpl entries.
    super(certIDs);
  }

  /**
   * @see javax.xml.crypto.XMLStructure#getLocalName()
   */
  @Override
  public String getLocalName() {
    // SignedSignaturePropertiesImpl keeps this type and the V2 type in separate fields.
    return "SigningCertificate";
  }
}
