package iaik.xml.crypto.xades.form;

import iaik.xml.crypto.pki.CertificatePathValidationResult;

/**
 * 
 * This class encapsulates a CertificatePathValidationResult. Additionally, it
 * allows to add String information. Therefore this class can be used to use a
 * CertificatePathValidationResult for the getChildren() method of a
 * CoreValidationResult.
 * 
 */
public class CertificatePathValidationResultWrapper
{

  /**
   * The validation result that is encapsulated.
   */
  private CertificatePathValidationResult result_;

  /**
   * The additional info (e.g. "Additional PKI test was done with given context")
   */
  private String info_;

  /**
   * Creates an instance of CertificatePathValidationResultWrapper without
   * additional info.
   * 
   * @param result
   *          The result that is encapsulated.
   */
  public CertificatePathValidationResultWrapper(CertificatePathValidationResult result)
  {
    // Info stays null until setInfo is called.
    this(result, null);
  }// end CertificatePathValidationResultWrapper(..)


  /**
   * Creates an instance of CertificatePathValidationResultWrapper with
   * additional info.
   * 
   * @param result
   *          The result that is encapsulated.
   * @param info
   *          additional information String.
   */
  public CertificatePathValidationResultWrapper(CertificatePathValidationResult result,
      String info)
  {
    // Stores the references as given; null is not rejected.
    result_ = result;
    info_ = info;
  }// end CertificatePathValidationResultWrapper(..)


  /**
   * Returns the encapsulated CertificatePathValidationResult.
   * 
   * @return The encapsulated CertificatePathValidationResult.
   */
  public CertificatePathValidationResult getCertificatePathValidationResult()
  {
    return result_;
  }// end getCertificatePathValidationResult()


  /**
   * Returns the additional information String.
   * 
   * @return The additional information String.
   */
  public String getInfo()
  {
    return info_;
  }


  /**
   * Sets the additional information String.
   * 
   * @param info
   *          The additional information String.
   */
  public void setInfo(String info)
  {
    info_ = info;
  }// end setInfo(..)


  /**
   * Returns the additional information String. When using this class for the
   * children of a validation result it is possible that the core validation
   * result (decorator pattern) uses the toString() function to get a simple
   * String representation.
   * 
   * @return The additional information String.
   */
  @Override
  public String toString()
  {
    // Returns null when no info was set, so string concatenation prints "null".
    return getInfo();
  }// end toString()
}// end class CertificatePathValidationResultWrapper
