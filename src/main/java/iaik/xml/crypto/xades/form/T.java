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
 * Implements the T form validation.
 *
 * On top of the EPES validation, the SignatureTimeStamps are checked.
 *
 * @see iaik.xml.crypto.xades.form.EPES
 * @see iaik.xml.crypto.xades.form.XAdESFormValidationResult
 */
public class T extends EPES {
	
	/**
	 * Stores specific validation result for this form
	 */
	private XAdESFormValidationResult tResult_ =  new XAdESFormValidationResult(XAdESBaseResult.FORM_T);	
	
	/**
	 * Constructs the form, and initialize the specific result
	 */
	public T(XAdESCertificatePathValidator certificatePathValidator)
			throws PKIException {
		super(certificatePathValidator);
		// Chains the EPES result under this form's result, so the printed and queried result tree
		// runs T first, then the levels below it.
		tResult_.setChild(super.getResult());
		// The map is created here before any validation runs, so getLatestSignatureTimeStampTime
		// can be called without a null check on the map.
		this.signatureTimeStampTime_ = new SortedDateToXAdESTimeStampMapWithOverflow();
	}

	/**
	 * @return the time of the latest SignatureTimeStamp seen so far
	 */
	protected Date getLatestSignatureTimeStampTime(){
		return this.signatureTimeStampTime_.lastKeyTS();
		
	}
	
	@Override
	public XAdESFormValidationResult getResult() {
		return tResult_;
	}

	@Override
	public XAdESFormValidationResult validate(XAdESSignature xadesSignature,
			XMLValidateContext validateContext) throws XMLSignatureException,
			URIReferenceException, TransformException {
		// The EPES checks run first and fill the child result. Everything added below goes into
		// tResult_ only.
		super.validate(xadesSignature,validateContext);
		List  signatureTimeStampsOrTimeMarksList = null;
		try{ //TODO exception type
			// If any element of this chain is absent, the NullPointerException is caught below and
			// treated as an empty list.
			signatureTimeStampsOrTimeMarksList = xadesSignature.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamps();
		}catch (NullPointerException e) {
			signatureTimeStampsOrTimeMarksList = new ArrayList();
				
		}
		if(signatureTimeStampsOrTimeMarksList==null || signatureTimeStampsOrTimeMarksList.isEmpty()){
			if(signatureTimeStampsOrTimeMarksList==null){
				signatureTimeStampsOrTimeMarksList = new ArrayList();
			}
			try {
				// When no timestamp is present, this records INCOMPLETE, and the checkTimeMark
				// call records INVALID.
				tResult_.addSubResult(XAdESBaseResult.INCOMPLETE, XAdESBaseResult.PROPERTY_SIGNATURE_TIMESTAMP, "The SignatureTimeStamp property is not present");
				// The returned null is added as an element, so the list is no longer empty and the
				// later check does not add a second INCOMPLETE. Any exception here is swallowed
				// and validation carries on.
				signatureTimeStampsOrTimeMarksList.add(this.checkTimeMark(xadesSignature, validateContext));
			} catch (Exception e) {					
			}
			
		}else{
			// Every element must be a SignatureTimeStamp, otherwise toArray throws
			// ArrayStoreException.
			SignatureTimeStamp[] signatureTimeStamps = new SignatureTimeStamp[signatureTimeStampsOrTimeMarksList.size()];
			this.checkSignatureTimeStamps((SignatureTimeStamp[]) signatureTimeStampsOrTimeMarksList.toArray(signatureTimeStamps),validateContext);	
		}
		//issue XAdESBaseResult.INCOMPLETE if the list is empty
		isSignatureTimeStampsOrTimeMarkRequired(signatureTimeStampsOrTimeMarksList);
		return tResult_;
	}
	
	/**
	 * Evaluate if signatureTimeStamps or timeMarks are present in the signature. Adds an INCOMPLETE result if neither is present
	 */
	protected void isSignatureTimeStampsOrTimeMarkRequired(List signatureTimeStampsOrTimeMarksList){
		// Only an empty list triggers the result. A list holding a single null element counts as
		// non-empty.
		if(signatureTimeStampsOrTimeMarksList.size()==0){
			tResult_.addSubResult(XAdESBaseResult.INCOMPLETE, XAdESBaseResult.PROPERTY_SIGNATURE_TIMESTAMP, "XAdES-C and XAdES-T require a SignatureTimeStamps or TimeMark, as indicated by the '+' quantifier on pages 18,19.");
		}
	}
	
	/**
	 * <p>
	 * This method should check the timemark present in the signature.
	 * </p>
	 * <p>
	 * Time marks are not supported in this application context, so this method only marks the signature as invalid
	 * because no SignatureTimeStamp is present (@see #isSignatureTimeStampsOrTimeMarkRequired)
	 * <p>
	 * 
	 * @param xadesSignature The signature to check
	 * @param validateContext the validation context
	 * 
	 * @return always null
	 */
	protected Object checkTimeMark(XAdESSignature xadesSignature,
			XMLValidateContext validateContext){
		
		tResult_.addSubResult(XAdESBaseResult.INVALID, XAdESBaseResult.PROPERTY_SIGNATURE_TIMESTAMP, "No SignatureTimeStamp has been found and " +
				"time marks are not suported in this application context");
		return null;
	}
	
	/**Performs validation of the SignatureTimeStamps, called by validate()
	 * @param signatureTimeStamps The SignatureTimeStamps array
	 * @param validateContext the validation context
	 * 
	 * @throws XMLSignatureException 
	 */
	protected void checkSignatureTimeStamps(
			SignatureTimeStamp[] signatureTimeStamps,
			XMLValidateContext validateContext) throws XMLSignatureException {
		// Kept for direct or overriding callers. validate only reaches this method with a
		// non-empty list.
		if(signatureTimeStamps == null || signatureTimeStamps.length == 0){
			tResult_.addSubResult(XAdESBaseResult.INVALID, XAdESBaseResult.PROPERTY_SIGNATURE_TIMESTAMP, "No SignatureTimeStamp has been found");
			return;
		}
		// Each timestamp is checked on its own. Passing this lets FormUtil report into this form's
		// result.
		for(int i = 0 ; i< signatureTimeStamps.length ;i++){
			//check outer signature upon constraints		
			FormUtil.checkSignatureTimeStamp(signatureTimeStamps[i], validateContext, this);
			
		}
	}

	/**
	 * Reports the difference between the SignatureTimeStamp time and the SigningTime as info.
	 * 
	 * @param signatureTimeStampTime
	 * @param signingTime
	 */
	protected void checkSignatureTimeStampTimeVsSigningTime(
			Date signatureTimeStampTime, Date signingTime) {
		// The difference is positive when the timestamp is later than the SigningTime. For
		// example, a timestamp at 10:00:01.500 and a SigningTime at 10:00:00.000 give 1500 ms.
		long diff = signatureTimeStampTime.getTime() - signingTime.getTime();
		tResult_.addSubResult(XAdESBaseResult.INFO, XAdESBaseResult.PROPERTY_SIGNATURE_TIMESTAMP, "The difference between SignatureTimeStamp's trusted time and the SigningTime is: " + diff +" ms");

		
	}

	@Override
	protected String getNoSignaturePolicyIdentifierResult(){
		// At this level a missing SignaturePolicyIdentifier is reported only as INFO, so it does
		// not make the form invalid or incomplete.
		return XAdESBaseResult.INFO;
	}

}
