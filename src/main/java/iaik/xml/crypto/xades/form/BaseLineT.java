package iaik.xml.crypto.xades.form;

import iaik.pki.PKIException;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * 
 * This class implements the BaseLine-T form of the ETSI TS 101 903
 * specification. <br>
 * <br>
 * A XAdES-BES signature is a XAdES-T XAdESSignature if the following
 * QualifyingProperties requirements have been fulfilled:
 * <p>
 * I.e.:
 * <ul>
 * <li>Contain all requirements stated by BesSignature</li>
 * <li>Contains a SignatureTimeStamp property, or a SignatureTimeMark,
 * or more than one. In case of using SignatureTimeMarks, a reference of these
 * marks has also to be provided inside of these properties.</li>
 * </ul>
 * </p>
 * <br>
 */
public class BaseLineT extends BaseLineB
{

  /**
   * The result of this BaseLineT class (decorator pattern).
   */
  private XAdESFormValidationResult tResult_ = new XAdESFormValidationResult(
      "T");

  public BaseLineT(XAdESCertificatePathValidator certificatePathValidator)
      throws PKIException
  {
    super(certificatePathValidator);
    tResult_.setChild(super.getResult());
    // Replaces the inherited map after super() so each instance starts with no signature timestamp
    // times.
    signatureTimeStampTime_ = new BES.SortedDateToXAdESTimeStampMapWithOverflow();
  }// end default constructor


  @Override
  public XAdESFormValidationResult getResult()
  {
    return tResult_;
  }

  protected Date getLatestSignatureTimeStampTime()
  {
    return signatureTimeStampTime_.lastKeyTS();
  }

  /**
   * Validates the corresponding XAdESSignature conforming to BaseLine-T
   * definition.
   * 
   * @param xadesSignature
   *          The corresponding XAdESSignature.
   * @param validateContext
   *          The corresponding XMLValidateContext.
   * @return the BaseLine-T validation result.
   * @throws URIReferenceException
   * @throws TransformException
   * @throws XMLSignatureException
   */
  @Override
  public XAdESFormValidationResult validate(XAdESSignature xadesSignature,
      XMLValidateContext validateContext) throws XMLSignatureException,
      URIReferenceException, TransformException
  {
    super.validate(xadesSignature, validateContext);

    @SuppressWarnings("rawtypes")
    List signatureTimeStampsOrTimeMarksList = null;
   
    try
    {
      // A missing QualifyingProperties or UnsignedProperties is treated as having no timestamps.
      signatureTimeStampsOrTimeMarksList = xadesSignature
          .getQualifyingProperties().getUnsignedProperties()
          .getUnsignedSignatureProperties().getSignatureTimeStamps();
    }
    catch (NullPointerException e)
    {
      signatureTimeStampsOrTimeMarksList = new ArrayList();
    }
    if (signatureTimeStampsOrTimeMarksList == null
        || signatureTimeStampsOrTimeMarksList.isEmpty())
    {
      if (signatureTimeStampsOrTimeMarksList == null)
        signatureTimeStampsOrTimeMarksList = new ArrayList();
      try
      {
        signatureTimeStampsOrTimeMarksList.add(checkTimeMark(xadesSignature,
            validateContext));
      }
      catch(Exception e)
      {
      }
    }
    else
    {
      // toArray fills the presized array; an element that is not a SignatureTimeStamp throws
      // ArrayStoreException.
      SignatureTimeStamp[] signatureTimeStamps = new SignatureTimeStamp[signatureTimeStampsOrTimeMarksList.size()];
      signatureTimeStamps = (SignatureTimeStamp[]) signatureTimeStampsOrTimeMarksList
          .toArray(signatureTimeStamps);
      checkSignatureTimeStamps(signatureTimeStamps, validateContext);
    }
    
    isSignatureTimeStampsOrTimeMarkRequired(signatureTimeStampsOrTimeMarksList);
    
    return tResult_;
  }// end validate()

  @SuppressWarnings("rawtypes")
  protected void isSignatureTimeStampsOrTimeMarkRequired(
      List signatureTimeStampsOrTimeMarksList)
  {
    // Only an empty list is reported; validity of the entries is checked elsewhere.
    if (signatureTimeStampsOrTimeMarksList.size() == 0)
      tResult_
          .addSubResult("INCOMPLETE","SignatureTimeStamp",
              "The SignatureTimeStamp property has to be present!");
  }
  
  /**
   * To be overridden if TimeMarks should be used.
   * 
   * @param xadesSignature
   * @param validateContext
   * @return the checked TimeMark; null as time marks are not supported here.
   */
  protected Object checkTimeMark(
      XAdESSignature xadesSignature, XMLValidateContext validateContext)
  {
    // The default form rejects time marks: reaching this means no timestamp was found.
    tResult_
        .addSubResult("INVALID","SignatureTimeStamp",
            "No SignatureTimeStamp has been found and time marks "+
            "are not suported in this application context");
    return null;
  }

  protected void checkSignatureTimeStamps(
      SignatureTimeStamp[] signatureTimeStamps,
      XMLValidateContext validateContext) throws XMLSignatureException
  {
    // Guard for direct callers; validate passes only non-empty arrays.
    if (signatureTimeStamps == null || signatureTimeStamps.length == 0)
    {
      
      tResult_
          .addSubResult("INVALID","SignatureTimeStamp",
              "No SignatureTimeStamp has been found");
      return;
    }

    // Each timestamp is checked independently against this form.
    for (int i = 0; i < signatureTimeStamps.length; i++)
    {
      FormUtil.checkSignatureTimeStamp(signatureTimeStamps[i], validateContext, this);
    }
  }
}// end class BaseLineT
