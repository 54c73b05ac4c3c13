package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>SignatureProductionPlaceV2</code> element
 * as specified by ETSI TS 101 903.
 * The v1.4.1 form of <code>SignatureProductionPlace</code>, adding a street address.
 */
public interface SignatureProductionPlaceV2 extends XMLStructure {

  /**
   * Returns the city.
   * @return the city, or <code>null</code> if absent.
   */
  public abstract String getCity();

  /**
   * Returns the street address.
   * @return the street address, or <code>null</code> if absent.
   */
  public abstract String getStreetAddress();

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
