package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>TimeStampValidationData</code> element
 * as specified by ETSI TS 101 903.
 * Holds the certificates and revocation data needed to validate a time-stamp.
 */
public interface TimeStampValidationData extends XMLStructure {

  /**
   * Returns the value of the <code>Id</code> attribute of this element.
   * @return the Id, or <code>null</code> if the element has none.
   */
  public abstract String getId();

  /**
   * Returns the URI referencing the time-stamp that this data validates.
   * @return the URI, or <code>null</code> if there is none.
   */
  public abstract String getURI();

  /**
   * Returns the certificates.
   * @return the certificate values, or <code>null</code> if absent.
   */
  public abstract CertificateValues getCertificateValues();

  /**
   * Returns the revocation data.
   * @return the revocation values, or <code>null</code> if absent.
   */
  public abstract RevocationValues getRevocationValues();

}
