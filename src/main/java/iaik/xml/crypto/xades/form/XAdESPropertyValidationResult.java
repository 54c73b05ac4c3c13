package iaik.xml.crypto.xades.form;

import java.security.InvalidParameterException;

/**
 * Validation result for an XAdESProeprty. This result indicates the status code (either VALID, INCOMPLETE or INVALID)
 * along with some information (ie. why the value is incomplete or invalid)
 * 
 *
 * @see iaik.xml.crypto.xades.form.XAdESBaseResult
 */
public class XAdESPropertyValidationResult extends XAdESBaseResult
{
	private String status_;
	private String info_; //additional info 
	
	/**
	 * 
	 * @param propertyName	The name of the property. It must be one of the property constants in {@link XAdESBaseResult}.
	 * @param status the status code, e.g. XAdESBaseResult.VALID
	 * @param info additional information on the status
	 */
	XAdESPropertyValidationResult(String propertyName, String status, String info){
		// An unlisted name is rejected below with InvalidParameterException. The constructor is
		// package-private, so results are created through addSubResult.
		name_ = propertyName;
		if(!PROPERTIES.contains(name_)){
			throw new InvalidParameterException(propertyName +" is not a valid XAdES Property");
		}
		info_ = info;
		// A null status throws NullPointerException. Other values are upper-cased without being
		// checked.
		status_ = status.toUpperCase();
		
		
	}
	
	/**
	 * Return the status code. either {@link XAdESBaseResult#VALID} , {@link XAdESBaseResult#INCOMPLETE} or {@link XAdESBaseResult#INVALID}
	 * @return The status code of the XAdESProperty
	 */
	public String getResultCode(){
		return status_;
	}
	
	/**
	 * Return the informatino concerning this status
	 * @return the additional information
	 */
	public String getInfo(){
		return info_;
	}
	
	
	@Override
	public String toString(){
		// For example, "SigningTime", "ok", "VALID" gives "SigningTime ok--> VALID". A null info
		// prints as "null".
		return name_ + " "+ info_ +"--> "+status_;
	}

}
