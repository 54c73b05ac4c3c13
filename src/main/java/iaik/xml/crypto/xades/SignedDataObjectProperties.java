package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>SignedDataObjectProperties</code> element
 * as specified by ETSI TS 101 903.
 * The signed properties that qualify the signed data objects.
 */
public interface SignedDataObjectProperties extends XMLStructure {

  /**
   * Returns the value of the <code>Id</code> attribute of this element.
   * @return the Id, or <code>null</code> if the element has none.
   */
  public abstract String getId();

  /**
   * Returns the <code>DataObjectFormat</code> properties.
   * @return the list of <code>DataObjectFormat</code>s.
   */
  public abstract List getDataObjectFormats();

  /**
   * Returns the <code>CommitmentTypeIndication</code> properties.
   * @return the list of <code>CommitmentTypeIndication</code>s.
   */
  public abstract List getCommitmentTypeIndications();

  /**
   * Returns the <code>AllDataObjectsTimeStamp</code> properties.
   * @return the list of <code>AllDataObjectsTimeStamp</code>s.
   */
  public abstract List getAllDataObjectsTimeStamps();

  /**
   * Returns the <code>IndividualDataObjectsTimeStamp</code> properties.
   * @return the list of <code>IndividualDataObjectsTimeStamp</code>s.
   */
  public abstract List getIndividualDataObjectsTimeStamps();

}
