package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>SignatureProductionPlace</code> element
 * as specified by ETSI TS 101 903.
 * The place where the signer claims to have made the signature.
 */
public interface SignatureProductionPlace extends XMLStructure {

  /**
   * Returns the city.
   * @return the city, or <code>null</code> if absent.
   */
  public abstract String getCity();

  /**
   * Returns the state or province.
   * @return the state or province, or <code>null</code> if absent.
   */
  public abstract String getStateOrProvince();

  /**
   * Returns the postal code.
   * @return the postal code, or <code>null</code> if absent.
   */
  public abstract String getPostalCode();

  /**
   * Returns the country name.
   * @return the country name, or <code>null</code> if absent.
   */
  public abstract String getCountryName();

}
