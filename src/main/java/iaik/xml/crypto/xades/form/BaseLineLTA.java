package iaik.xml.crypto.xades.form;

import iaik.pki.PKIException;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * <p>
 * This class implements the Baseline-LTA form according to ETSI TS 101 903.<br>
 * A XAdES-BES signature conforms to Baseline-LTA if:
 * </p>
 * <p>
 * It is a Baseline-LT form signature, and One or more xadesArchiveTimeStamp
 * elements or one or more XAdESArchiveTimeStamp have to be present. Each
 * xadesArchiveTimeStamp must cover in the time stamp calculation (see ETSI TS
 * 101 903):
 * <ul>
 * <li> The following XML elements:
 * <ul>
 * <li> ds:Signature</li>
 * <li> xades:SignedProperties</li>
 * <li> ds:SignatureTimeStamp</li>
 * <li> xades:CompleteCertificateRefs</li>
 * <li> xades:CompleteRevocationRefs</li>
 * <li> xades:AttributeCertificateRefs</li>
 * <li> xades: AttributeRevocationRefs</li>
 * <li> xades:SigAndRefsTimeStamp</li>
 * <li> xades:CertificateValues</li>
 * <li> xades:RevocationValues</li>
 * <li> xades:AttrAuthoritiesCertValues</li>
 * <li> xades:AttributeRevocationValues</li>
 * </ul>
 * </li>
 * <li> All xadesArchiveTimeStamp elements that precede it in the document.</li>
 * </ul>
 * And the XAdESArchiveTimeStamp must cover (see ETSI 102 778-3)
 * 
 * <ul>
 * <li> the following XML elements:
 * <ul>
 * <li>ds:Signature</li>
 * <li>xaes:* (any element of XAdES)</li>
 * <li>ds:SignatureTimeStamp</li>
 * <li>xades141:CompleteCertificateRefsV2</li>
 * <li>xades141:CompleteRevocationRefs</li>
 * <li>xades141:AttributeCertificateRefsV2</li>
 * <li>xades141:AttributeRevocationRefs</li>
 * <li>xades141:SigAndRefsTimeStampV2</li>
 * <li>xades141:RefsOnlyTimeStampV2</li>
 * <li>xades141:CertificateValues</li>
 * <li>xades141:RevocationValues</li>
 * <li>xades141:AttrAuthoritiesCertValues</li>
 * <li>xades141:TimeStampValidationData</li>
 * </ul>
 * </li>
 * <li> If the path of certificates from trust point to certificate was built
 * using the CertificateValues or RevocationValues properties, it does not cover
 * any qualifying property of XAdES other than those defined above</li>
 * <li> All xadesArchiveTimeStamp elements or XAdESArchiveTimeStamp
 * elements that precede it in the document.</li>
 * </ul>
 * 
 * </p>
 */

public class BaseLineLTA extends BaseLineLT
{
  /** The result of the overall validation */
  private XAdESFormValidationResult ltaResult_;

  /**
   * Creates a new instance of BaseLineLTA.
   * 
   * @param certificatePathValidator
   *          instance of a XAdESCertificatePathValidator that is used to
   *          validate the signer's certificate chain.
   * @throws PKIException
   */
  public BaseLineLTA(XAdESCertificatePathValidator certificatePathValidator)
      throws PKIException
  {
    super(certificatePathValidator);
    ltaResult_ = new XAdESFormValidationResult("LTA");
    ltaResult_.setChild(super.getResult());
    // Set after super() so this instance collects only its own archive timestamps, via
    // checkArchiveTimestamp.
    archiveTimeStampTime_ = new BES.SortedDateToXAdESTimeStampMapWithOverflow();
  }// end default constructor BaseLineLTA(...)


  @Override
  public XAdESFormValidationResult getResult()
  {
    return ltaResult_;
  }
  
  
  /**
   * Creates a new instance of BaseLineLTA. Using this constructor an
   * additional certificate path validation may be done. This is reasonable if
   * the verifier already holds trusted certificates/CRLs or a valid trust
   * anchor that may be used to build a certificate chain that is not given in
   * the XML signature.
   * 
   * @param certificatePathValidator
   *          instance of a XAdESCertificatePathValidator that is used to
   *          validate the signer's certificate chain.
   * @param additionalPKICheck
   *          If this parameter is true then an additional certificate path
   *          validation is done. This is reasonable if the verifier already
   *          holds trusted certificates/CRLs or a valid trust anchor that may
   *          be used to build a certificate chain that is not given in the XML
   *          signature.
   * @throws PKIException
   */
  public BaseLineLTA(XAdESCertificatePathValidator certificatePathValidator, boolean additionalPKICheck)
      throws PKIException
  {
    super(certificatePathValidator, additionalPKICheck);
    ltaResult_ = new XAdESFormValidationResult("LTA");
    ltaResult_.setChild(super.getResult());
    // Same map setup as the one-argument constructor.
    archiveTimeStampTime_ = new BES.SortedDateToXAdESTimeStampMapWithOverflow();
  }// end constructor BaseLineLTA(...)

  
  /**
   * Validates the corresponding XAdESSignature conforming to BaseLine-LTA
   * definition.
   * 
   * @param xadesSignature
   *          The corresponding XAdESSignature.
   * @param validateContext
   *          The corresponding XMLValidateContext.
   * @return the BaseLine-LTA validation result.
   * @throws URIReferenceException
   * @throws TransformException
   * @throws XMLSignatureException
   */
  @Override
  public XAdESFormValidationResult validate(XAdESSignature xadesSignature,
      XMLValidateContext validateContext) throws XMLSignatureException,
      URIReferenceException, TransformException
  {
    // The LT entries are reached through the child of ltaResult_.
    super.validate(xadesSignature, validateContext);

    List archiveTimeStamps;
    try
    {
      archiveTimeStamps = xadesSignature.getQualifyingProperties()
          .getUnsignedProperties().getUnsignedSignatureProperties()
          .getArchiveTimeStamps();

      // An empty list is routed into the same INCOMPLETE branch as a missing property.
      if (archiveTimeStamps.isEmpty())
        throw new NullPointerException("ArchiveTimeStampEmpty");

    }
    catch (NullPointerException e)
    {
      ltaResult_
          .addSubResult("INCOMPLETE","ArchiveTimeStamp",
              "At least one xades:ArchiveTimeStamp or one xades141:ArchiveTimeStamp "+
              "have to be present in the signature!");
      // Returns without looking at any timestamp.
      return ltaResult_;
    }

    Iterator timeStampIt = archiveTimeStamps.iterator();
    XAdESTimeStamp archiveTimeStamp;

    // Every timestamp is validated even after one has failed; each one adds its own entries. Only
    // a timestamp that validated is time-checked and registered.
    while (timeStampIt.hasNext())
    {
      archiveTimeStamp = (XAdESTimeStamp) timeStampIt.next();

      if (!archiveTimeStamp.validate(validateContext))
      {
        ltaResult_.addSubResult("INVALID","ArchiveTimeStamp",
        "ArchiveTimeStamp invalid");
      }
      else
      {
        ltaResult_.addSubResult("VALID","ArchiveTimeStamp",
        "ArchiveTimestamp valid");
        checkArchiveTimestamp(archiveTimeStamp);
      }
    }

    return ltaResult_;
  }// end validate()
  
  
  public void checkArchiveTimestamp(XAdESTimeStamp archiveTimeStamp)
  {
    // The trusted time comes from the token, not from any signed property.
    Date archiveTimeStampTime = archiveTimeStamp.getTimeStampToken().getTime();

    // before is strict, so a timestamp at exactly the signing time counts as VALID. Without a
    // signing time no entry is added, but the timestamp is still registered.
    if (signingTime_ != null
        && archiveTimeStampTime.before(signingTime_))
    {

      ltaResult_
          .addSubResult(
          		"INVALID","ArchiveTimeStamp",
              "ArchiveTimeStamp trusted time "+archiveTimeStampTime+" is before the "+
              "SigningTime "+signingTime_);
    }
    else if (signingTime_ != null)
    {
      ltaResult_
          .addSubResult(
          		"VALID","ArchiveTimeStamp",
              "ArchiveTimeStamp trusted time "+archiveTimeStampTime+
              "is after the SigningTime "+signingTime_);
    }
    // The timestamp is recorded by its token time; validate passes only timestamps that validated.
    archiveTimeStampTime_.putTS(archiveTimeStampTime, archiveTimeStamp);

  }
}// end class BaseLineLTA
