package iaik.xml.crypto.xades.form;

import iaik.pki.PKIException;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * Implements the X form validation, on top of the C form validation.
 *
 * @see iaik.xml.crypto.xades.form.C 
 * @see iaik.xml.crypto.xades.form.T
 * @see iaik.xml.crypto.xades.form.XAdESFormValidationResult
 */
public class X extends C {
	
	private XAdESFormValidationResult xResult_;
	
	/**
	 * Refs timestamps are recorded here by their trusted time, including ones that failed a check.
	 */
	private SortedDateToXAdESTimeStampMapWithOverflow refsTimeStampTime_ =  new SortedDateToXAdESTimeStampMapWithOverflow();
	
	/**
	 * Constructs the forms and initialize its result member 
	 * 
	 * @param certificatePathValidator	Certificate Path validator to validate certificate
	 * 
	 * @throws PKIException
	 */
	public X(XAdESCertificatePathValidator certificatePathValidator)
			throws PKIException {
		super(certificatePathValidator);
		xResult_ = new XAdESFormValidationResult(XAdESBaseResult.FORM_X);		
		// Chains C's result under X's, so the result tree runs X, then C, then the lower levels.
		xResult_.setChild(super.getResult());
		
	}
	
	/**
	 * Constructs the forms and initialize its result member 
	 * 
	 * @param certificatePathValidator	Certificate Path validator to validate certificate
	 * @param additionalPKICheck	passed on to the C form validation
	 * @throws PKIException
	 */
	public X(XAdESCertificatePathValidator certificatePathValidator, boolean additionalPKICheck)
			throws PKIException {
		super(certificatePathValidator, additionalPKICheck);
		xResult_ = new XAdESFormValidationResult(XAdESBaseResult.FORM_X);
		xResult_.setChild(super.getResult());
		
	}

	@Override
	public XAdESFormValidationResult getResult() {
		return xResult_;
	}

	/**
	 * A missing SignatureTimeStamp or TimeMark is not reported by this form.
	 */
	@Override
	protected void isSignatureTimeStampsOrTimeMarkRequired(
			List signatureTimeStampsOrTimeMarksList) {
	}

	/**
	 * Validate that the form X is a valid extension of the form C. 
	 * 
	 * First, the "C part" of the validation is performed, by calling C's <code>validate</code>
	 * method.
	 * Then, each refs time stamp (if any) is validated and checked with <code>checkRefsTimestamp</code>.
	 * 
	 * @see #checkRefsTimestamp(XAdESTimeStamp)
	 * @param xadesSignature The signature to check
	 * @param validateContext The Validation context (ie. present document location)
	 * @return XAdESFormValidationResult The result of this validation
	 * @throws XMLSignatureException
	 * @throws URIReferenceException
	 * @throws TransformException
	 */
	@Override
	public XAdESFormValidationResult validate(XAdESSignature xadesSignature,
			XMLValidateContext validateContext) throws XMLSignatureException,
			URIReferenceException, TransformException {
		// Any inherited validate that calls isSignatureTimeStampsOrTimeMarkRequired reaches the
		// empty override above, so this form never adds that INCOMPLETE.
		super.validate(xadesSignature,validateContext);
		
		List refsTimeStamps;
		try{
			// A missing element anywhere in this chain raises a NullPointerException, which is
			// handled below as an empty list.
			refsTimeStamps = xadesSignature.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getRefsTimeStamps();
		}catch (NullPointerException e) {
			refsTimeStamps = new ArrayList();
		}
		// One list holds both RefsOnly and SigAndRefs timestamps, so an empty list marks both
		// properties INCOMPLETE.
		if(refsTimeStamps.isEmpty()){
			xResult_.addSubResult(XAdESBaseResult.INCOMPLETE,XAdESBaseResult.PROPERTY_REFS_ONLY_TIMESTAMP, "No RefsOnlyTimeStamps nor SigAndRefsTimeStamps are present");
			xResult_.addSubResult(XAdESBaseResult.INCOMPLETE,XAdESBaseResult.PROPERTY_SIG_AND_REFS_TIMESTAMP, "No RefsOnlyTimeStamps nor SigAndRefsTimeStamps are present");
		}
		Iterator timeStampIt = refsTimeStamps.iterator();
		while(timeStampIt.hasNext()){
			XAdESTimeStamp refsTimeStamp = (XAdESTimeStamp) timeStampIt.next();
			if(!refsTimeStamp.validate(validateContext)){
				xResult_.addSubResult(XAdESBaseResult.INVALID,XAdESBaseResult.PROPERTY_REFS_ONLY_TIMESTAMP,"RefsTimeStamp invalid");
			}else{
				xResult_.addSubResult(XAdESBaseResult.VALID,XAdESBaseResult.PROPERTY_REFS_ONLY_TIMESTAMP,"RefsTimeStamp valid");
			}
			// The time checks run even when the timestamp itself failed validation, so one
			// timestamp can add several INVALID entries.
			checkRefsTimestamp(refsTimeStamp);
			
		}
		return xResult_;				
	}
	
	
	/**
	 * Check if the RefsOnlyTimestamps fullfil the requirement for the form X
	 * 
	 * <ItemizedList>
	 * 	 <ListItem> the time is later than the latest SignatureTimeStamp or the SigningTime (if any)</ListItem>
	 *   <ListItem> the time is not after the time when the verification is made</ListItem>
	 * </ItemizedList> 
	 * 
	 * @param refsTimeStamp the time stamp to verfiy
	 */
	protected void checkRefsTimestamp(XAdESTimeStamp refsTimeStamp) {
		//not checking nonce
		Date refsTimeStampTime = refsTimeStamp.getTimeStampToken().getTime();
		//is it later then signing time ?
		if(signingTime_!=null&&refsTimeStampTime.before(signingTime_)){
			// Each time check is skipped when its reference time is null. before and after are
			// strict, so equal times pass.
			xResult_.addSubResult(XAdESBaseResult.INVALID,XAdESBaseResult.PROPERTY_REFS_ONLY_TIMESTAMP,"(SigAnd)Refs(Only)TimeStamp trusted time "+refsTimeStampTime+" is before the SigningTime"+ signingTime_);
		}
		//Is it at the time when the verification is made?
		if(verificationTransactionTime_!=null && refsTimeStampTime.after(verificationTransactionTime_)){
			xResult_.addSubResult(XAdESBaseResult.INVALID,XAdESBaseResult.PROPERTY_REFS_ONLY_TIMESTAMP,"(SigAnd)Refs(Only)TimeStamp trusted time "+refsTimeStampTime+" is after the time when the verification is made"+verificationTransactionTime_);
		}
		//is it later then latest SignatureTimeStamp
		Date latestSignatureTimeStampTime = getLatestSignatureTimeStampTime();
		// This is null when no SignatureTimeStamp time was recorded, and then the check is
		// skipped. A refs timestamp at exactly the latest SignatureTimeStamp time passes.
		if(latestSignatureTimeStampTime!=null && refsTimeStampTime.before(latestSignatureTimeStampTime)){
			xResult_.addSubResult(XAdESBaseResult.INVALID,XAdESBaseResult.PROPERTY_REFS_ONLY_TIMESTAMP,"(SigAnd)Refs(Only)TimeStamp trusted time "+refsTimeStampTime+" is before the latest SignatureTimeStamp time "+latestSignatureTimeStampTime);
		}		
		//remember the time stamp by its time
		refsTimeStampTime_.putTS(refsTimeStampTime,refsTimeStamp);		
	}
}
