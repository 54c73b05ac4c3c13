/*
 * Holds the shared vocabulary of XAdES validation results: status codes, form and baseline profile
 * names, property names, and the FORMS and PROPERTIES lookup lists built from them. A form result
 * uppercases its name and must find it in FORMS; a property result must find its name in
 * PROPERTIES. Otherwise the constructor throws InvalidParameterException. Each subclass sets name_
 * in its constructor, and getResultName returns it.
 */
package iaik.xml.crypto.xades.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represent a result of XAdES validation. This class contains constants uses both by XAdESFormValidationResult and
 * XAdESPropertyValidationResult
 * 
 *
 * @see iaik.xml.crypto.xades.form.XAdESFormValidationResult
 * @see iaik.xml.crypto.xades.form.XAdESPropertyValidationResult
 */
public abstract class XAdESBaseResult
{
	
	/**
	 * Set by each subclass constructor: the uppercased form or profile name for a form result, or
	 * the property name unchanged for a property result.
	 */
	protected String name_;
	
	/**
	 * addSubResult uppercases the status with Locale.ENGLISH before using it as a map key, and
	 * getForm, isValid and getResultCode look these constants up with containsKey. They must
	 * therefore stay uppercase, and a "valid" passed in is stored under VALID.
	 */
	public static final String VALID = "VALID";
	public static final String INFO = "INFO";
	public static final String INVALID = "INVALID";
	public static final String INCOMPLETE = "INCOMPLETE";
   
	/**
	 * Form names are uppercase because form results uppercase the given name before checking
	 * FORMS, so a mixed-case constant here could never be matched.
	 */
	public static final String FORM_BES = "BES";
	public static final String FORM_EPES = "EPES";
	public static final String FORM_T = "T";
	public static final String FORM_X = "X";
	public static final String FORM_C = "C";
	public static final String FORM_XL = "XL";
	public static final String FORM_A = "A";
	
	
	
	/**
	 * PROFILE_T equals FORM_T, so a T form and a T profile level share one name, and
	 * getFormSubResultByName("T") returns the first level named T found walking down the child
	 * chain.
	 */
	public static final String PROFILE_B = "B";
	public static final String PROFILE_T = "T";
	public static final String PROFILE_LT = "LT";
	public static final String PROFILE_LTA = "LTA";
	   
	
	
    protected static final String[] XAdES_FORMS = {FORM_BES,FORM_EPES,FORM_T,FORM_X,FORM_C,FORM_XL,FORM_A};	
    protected static final String[] BASELINE_PROFILE_LEVELS = {PROFILE_B,PROFILE_T,PROFILE_LT,PROFILE_LTA};
    
    /**
     * Filled in an instance initializer of an anonymous ArrayList: the seven forms, then the four
     * profile levels, eleven entries with "T" listed twice. Lookups use contains, so the repeat
     * has no effect.
     */
    protected static final ArrayList FORMS = new ArrayList()
    {    	
    	{
    		addAll(Arrays.asList(XAdES_FORMS));
    		addAll(Arrays.asList(BASELINE_PROFILE_LEVELS));
    	}
   };          
    
	/**
	 * Property names keep their mixed case because getPropertyResultByName compares with equals
	 * and no case folding. "signingtime" therefore finds no results, and building a property
	 * result with it throws.
	 */
	public static final String PROPERTY_SIGNING_TIME = "SigningTime";
	public static final String PROPERTY_SIGNING_CERTIFICATE = "SigningCertificate";
	public static final String PROPERTY_SIGNATURE_POLICY_IDENTIFIER = "SignaturePolicyIdentifier";
	public static final String PROPERTY_SIGNATURE_PRODUCTION_PLACE = "SignatureProductionPlace";
	public static final String PROPERTY_SIGNER_ROLE = "SignerRole";
	public static final String PROPERTY_DATA_OBJECT_FORMAT = "DataObjectFormat";
	public static final String PROPERTY_COMMITMENT_TYPE_INDICATION = "CommitmentTypeIndication";
	public static final String PROPERTY_ALL_DATA_OBJECTS_TIMESTAMP = "AllDataObjectsTimeStamp";
	public static final String PROPERTY_INDIVIDUAL_DATA_OBJECTS_TIMESTAMP = "IndividualDataObjectsTimeStamp";
	public static final String PROPERTY_TIMESTAMP_VALIDATIONDATA = "TimeStampValidationData";
	public static final String PROPERTY_COUNTER_SIGNATURE = "CounterSignature";
	public static final String PROPERTY_SIGNATURE_TIMESTAMP = "SignatureTimeStamp";
	public static final String PROPERTY_COMPLETE_CERTIFICATE_REFS = "CompleteCertificateRefs";
	public static final String PROPERTY_COMPLETE_REVOCATION_REFS = "CompleteRevocationRefs";
	public static final String PROPERTY_ATTRIBUTE_CERTIFICATE_REFS = "AttributeCertificateRefs";
	public static final String PROPERTY_ATTRIBUTE_REVOCATION_REFS = "AttributeRevocationRefs";
	public static final String PROPERTY_SIG_AND_REFS_TIMESTAMP = "SigAndRefsTimeStamp";
	public static final String PROPERTY_REFS_ONLY_TIMESTAMP = "RefsOnlyTimeStamp";
	public static final String PROPERTY_CERTIFICATES_VALUES = "CertificatesValues";
    public static final String PROPERTY_REVOCATION_VALUES = "RevocationValues";
    public static final String PROPERTY_ATTR_AUTHORITIES_CERTVALUES = "AttrauthoritiesCertValues";
    public static final String PROPERTY_ATTRIBUTE_REVOCATION_VALUES = "AttributeRevocationValues";
    public static final String PROPERTY_ARCHIVE_TIMESTAMP = "ArchiveTimeStamp";
    public static final String PROPERTY_CORE_VALIDATION = "CoreValidation";
    public static final String PROPERTY_QUALIFYING_PROPERTIES = "QualifyingProperties";
    public static final String PROPERTY_SIGNED_PROPERTIES = "SignedProperties"; 
    
    
    /**
     * Fixed-size list of accepted property names, including pseudo-properties such as
     * CoreValidation. TimeStampValidationData appears three times, which only repeats a member for
     * contains. A name missing here makes addSubResult throw and makes getPropertyResultByName
     * return an empty list.
     */
    protected static final List PROPERTIES 	= Arrays.asList(new Object[]
                                     {PROPERTY_SIGNING_TIME,PROPERTY_SIGNING_CERTIFICATE,PROPERTY_SIGNATURE_POLICY_IDENTIFIER,PROPERTY_SIGNATURE_PRODUCTION_PLACE,
                                      PROPERTY_SIGNER_ROLE,PROPERTY_DATA_OBJECT_FORMAT,PROPERTY_COMMITMENT_TYPE_INDICATION,PROPERTY_ALL_DATA_OBJECTS_TIMESTAMP,
                                      PROPERTY_INDIVIDUAL_DATA_OBJECTS_TIMESTAMP,PROPERTY_TIMESTAMP_VALIDATIONDATA, PROPERTY_COUNTER_SIGNATURE,
                                      //unsigned property
                                      PROPERTY_SIGNATURE_TIMESTAMP,PROPERTY_COMPLETE_CERTIFICATE_REFS,PROPERTY_COMPLETE_REVOCATION_REFS,
                                      PROPERTY_ATTRIBUTE_CERTIFICATE_REFS,PROPERTY_ATTRIBUTE_REVOCATION_REFS,PROPERTY_SIG_AND_REFS_TIMESTAMP,
                                      PROPERTY_REFS_ONLY_TIMESTAMP,PROPERTY_TIMESTAMP_VALIDATIONDATA,
                                      PROPERTY_CERTIFICATES_VALUES,PROPERTY_REVOCATION_VALUES,PROPERTY_ATTR_AUTHORITIES_CERTVALUES,
                                      PROPERTY_ATTRIBUTE_REVOCATION_VALUES,PROPERTY_ARCHIVE_TIMESTAMP,PROPERTY_TIMESTAMP_VALIDATIONDATA,
                                      PROPERTY_CORE_VALIDATION, PROPERTY_QUALIFYING_PROPERTIES, PROPERTY_SIGNED_PROPERTIES
                                      });
    
    	/**
    	 * Returns the name of this result. It can be a one of the follwing:
    	 * <ItemizedList>
    	 *  <ListItem> the form of the verification (ie. FORM_BES, FORM_XL, ..)</ListItem>
    	 *  <ListItem> the XAdES Baseline Profile level  </ListItem>
    	 *  <ListItem> the XAdES property which have been validated (ie PROPERTY_ARCHIVE_TIMESTAMP, PROPERTY_REVOCATION_VALUES,...)</ListItem>
    	 * </ItemizedList>  
    	 * 
    	 * @return the name of this result
    	 */
    	public String getResultName(){
    		return this.name_;
    	}
	
}
