package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>RevocationValues</code> element
 * as specified by ETSI TS 101 903.
 * Holds the revocation data of the signing certificate path.
 */
public interface RevocationValues extends XMLStructure {

  /**
   * Returns the value of the <code>Id</code> attribute of this element.
   * @return the Id, or <code>null</code> if the element has none.
   */
  public abstract String getId();

  /**
   * Returns the CRLs.
   * @return the list of <code>EncapsulatedCRLValue</code>s; empty if there are none.
   */
  public abstract List getCRLValues();

  /**
   * Returns the OCSP responses.
   * @return the list of <code>EncapsulatedOCSPValue</code>s; empty if there are none.
   */
  public abstract List getOCSPValues();

  /**
   * Returns the revocation data of other kinds.
   * @return the list of <code>OtherValue</code>s; empty if there are none.
   */
  public abstract List getOtherValues();

}
