package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>SignedSignatureProperties</code> element
 * as specified by ETSI TS 101 903.
 * The signed properties that qualify the signature itself.
 */
public interface SignedSignatureProperties extends XMLStructure {

  /**
   * Returns the value of the <code>Id</code> attribute of this element.
   * @return the Id, or <code>null</code> if the element has none.
   */
  public abstract String getId();

  /**
   * Returns the <code>SigningTime</code> property.
   * @return the signing time, or <code>null</code> if absent.
   */
  public abstract SigningTime getSigningTime();

  /**
   * Returns the <code>SigningCertificate</code> property.
   * @return the signing certificate property, or <code>null</code> if absent.
   */
  public abstract SigningCertificate getSigningCertificate();

  /**
   * Returns the <code>SigningCertificateV2</code> property.
   * @return the signing certificate property, or <code>null</code> if absent.
   */
  public abstract SigningCertificateV2 getSigningCertificateV2();

  /**
   * Returns the <code>SignaturePolicyIdentifier</code> property.
   * @return the signature policy identifier, or <code>null</code> if absent.
   */
  public abstract SignaturePolicyIdentifier getSignaturePolicyIdentifier();

  /**
   * Returns the <code>SignatureProductionPlace</code> property.
   * @return the production place, or <code>null</code> if absent.
   */
  public abstract SignatureProductionPlace getSignatureProductionPlace();

  /**
   * Returns the <code>SignatureProductionPlaceV2</code> property.
   * @return the production place, or <code>null</code> if absent.
   */
  public abstract SignatureProductionPlaceV2 getSignatureProductionPlaceV2();

  /**
   * Returns the <code>SignerRole</code> property.
   * @return the signer role, or <code>null</code> if absent.
   */
  public abstract SignerRole getSignerRole();

  /**
   * Returns the <code>SignerRoleV2</code> property.
   * @return the signer role, or <code>null</code> if absent.
   */
  public abstract SignerRoleV2 getSignerRoleV2();

}
