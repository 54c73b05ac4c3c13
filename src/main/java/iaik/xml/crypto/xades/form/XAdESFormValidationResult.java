package iaik.xml.crypto.xades.form;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Represent a result of XAdES validation. It can either a result for a form or a profiel (See <code>getResultName</code>).
 * 
 * It contains the property results (ie. for property as signing time, ArchiveTimeStamp and other
 * XAdES properties) of this level.
 * 
 * A result may contain a child result (the result of the underlying form) as well as property results,
 * each with some information concerning a property and its status (either VALID, INVALID, INCOMPLETE or INFO)
 *
 * @see iaik.xml.crypto.xades.form.XAdESPropertyValidationResult
 */
 
public class XAdESFormValidationResult extends XAdESBaseResult
{

	/**
	 * Contains the property results at this level, grouped by their status code.
	 */
	private Map ownResults_;

	/**
	 * Contains the child result, which is the result of the underlying form, or null.
	 */
	private XAdESFormValidationResult child_;	
	
	/**
	 * Construct a base result. Either for a form or for a profile.
	 * 
	 * @param name	The name of this result. Either a form or a profile (see #getResultName)
	 * 
	 */
	public XAdESFormValidationResult(String name){
			// Names are upper-cased before the check, so "bes" is accepted as "BES". A null name
			// throws NullPointerException.
			name_ = name.toUpperCase();
			if(!FORMS.contains(name_)){
				// InvalidParameterException is unchecked, so callers are not forced to handle an
				// unknown form.
				throw new InvalidParameterException("The XAdES-Form "+ name+" is not supported!");
			}
			child_ = null;
			// Maps an upper-cased status to an ArrayList of property results, kept in insertion
			// order.
			ownResults_ = new HashMap();						
	}
		
	
		/**
		 * Sets the immediate child result.
		 * This method is usefull when the child is unknown at the object creation
		 * 
		 * @param child	The current level child
		 */
	
		public void setChild(XAdESFormValidationResult child){
			// A null child ends the chain. The chain must not loop, because every query recurses
			// through the children.
			child_ = child;
		}
		
		/**
		 * Adds a property result at this level
		 * 
		 * @param validationResult	Either VALID, INFO, INCOMPLETE or INVALID
		 * @param property	the property validated. This property should be valid XAdES property name (ie. "SigningTime")   
		 * @param info	human-readable description tht might be given to the final user (ie. Cause of the failure)
		 * 
		 */
		public void addSubResult(String validationResult,String property, String info){			
			// The status is upper-cased but not checked against the known codes. An unknown
			// property name makes the constructor throw InvalidParameterException.
			String formatted = validationResult.toUpperCase(Locale.ENGLISH);
			XAdESPropertyValidationResult singleResult = new XAdESPropertyValidationResult(property,formatted,info);
			// A status key exists only once at least one result has that status. getForm, isValid
			// and getResultCode rely on containsKey for this.
			if(ownResults_.containsKey(formatted)){
				ArrayList myList = (ArrayList)ownResults_.get(formatted);
				myList.add(singleResult);
			}else{
				ArrayList nextList = new ArrayList();
				nextList.add(singleResult);
				ownResults_.put(formatted,nextList);
			}			
		}
		
		/**
		 * A helper method to append correct amount of tabs, used to split the result to XAdES Forms
		 * @param amount
		 * @return tabs string with correct amount of tabs
		 */
		private String appendTabs(int amount){
			// For example, amount 2 gives "\t\t". Zero or a negative amount gives "".
			String ret_val = "";
			for(int i=0; i<amount; i++){
				ret_val = ret_val+'\t';
			}
			return ret_val;
		}
		
	
		/**
		 * Returns the cascading results of this created
		 * 
		 * @see java.lang.Object#toString()
		 * 
		 */
		@Override
		public String toString(){			
			// The top level starts at 1, so it prints with no indentation.
			return this.toString(1);
		}
		
		private String toString(int tabs){
			String ret_val = "";
			String savedTabString = appendTabs(tabs-1);
		
			// The child's block is printed before this level's own results, one tab deeper.
			ret_val = savedTabString+name_+ ": \n";
			if(child_ != null){
				
				ret_val = ret_val+ child_.toString(tabs+1);
			}
			// HashMap order makes the order of status groups unspecified. Within a group, results
			// keep insertion order.
			Iterator iter_keys = ownResults_.keySet().iterator();
			while(iter_keys.hasNext()){
				String current_key =  (String)iter_keys.next();
				ArrayList current_value = (ArrayList)ownResults_.get(current_key);
				Iterator iter_value = current_value.iterator();
				while(iter_value.hasNext()){
					XAdESPropertyValidationResult current_single_result = (XAdESPropertyValidationResult)iter_value.next();
					// Line breaks inside a result are re-indented, so multi-line info stays
					// aligned with this level.
					ret_val = ret_val+savedTabString+
								current_single_result.toString().replaceAll("\\n",Character.valueOf('\n')+savedTabString)+"\n";
				}
			}
			return ret_val;						
		}
		
		/**
		 * Returns the result from the given sub-result
		 * 
		 * @param form	The name of the result to return. It can be either a XAdES Form or a profile,
		 * one of the following :
		 * <ItemizedList>
		 *  <ListItem>BES</ListItem>
		 *  <ListItem>EPES</ListItem>
		 *  <ListItem>T</ListItem>
		 *  <ListItem>X</ListItem>
		 *  <ListItem>C</ListItem>
		 *  <ListItem>XL</ListItem>
		 *  <ListItem>A</ListItem>
		 *  <ListItem>B</ListItem>
		 *  <ListItem>T</ListItem>
		 *  <ListItem>LT</ListItem>
		 *  <ListItem>LTA</ListItem>
		 * </ItemizedList>
		 * 
		 * @return null if the given form is unknown or not found
		 * 
		 * @see XAdESForm
		 * 
		 */
		public XAdESFormValidationResult getFormSubResultByName(String form){
			// A null name throws NullPointerException. Matching ignores case.
			String search = form.toUpperCase();
			if(!FORMS.contains(search)){ 
				return null;
			}
			// The first level whose name matches wins, so "T" can return either the T form or the
			// T profile.
			if(name_.equals(search)){
				return this;
			}

			if(child_ == null){
				return null;
			}else{
				return child_.getFormSubResultByName(search);
			}			
		}

		/**
		 * Get the result(s) of the given property
		 * @param property	The name of the property to return. Should be a valid XAdES property in the form :
		 * <ItemizedList>
		 *  <ListItem>SigningTime</ListItem>
		 *  <ListItem>SigningCertificate	</ListItem>
		 *  <ListItem>SignaturePolicyIdentifier	</ListItem>
		 *  <ListItem>SignatureProductionPlace	</ListItem>
		 *  <ListItem>SignerRole	</ListItem>
		 *  <ListItem>DataObjectFormat	</ListItem>
		 *  <ListItem>CommitmentTypeIndication</ListItem>
		 *  <ListItem>AllDataObjectsTimeStamp	</ListItem>
		 *  <ListItem>IndividualDataObjectsTimeStamp	</ListItem>
		 *  <ListItem>TimeStampValidationData</ListItem>
		 *  <ListItem>CounterSignature	</ListItem>
		 *  <ListItem>SignatureTimeStamp	</ListItem>
		 *  <ListItem>CompleteCertificateRefs</ListItem>
		 *  <ListItem>CompleteRevocationRefs</ListItem>
		 *  <ListItem>AttributeCertificateRefs	</ListItem>
		 *  <ListItem>AttributeRevocationRefs	</ListItem> 
		 *  <ListItem>SigAndRefsTimeStamp	</ListItem>
		 *  <ListItem>RefsOnlyTimeStamp</ListItem>
		 *  <ListItem>TimeStampValidationData</ListItem>
		 *  <ListItem>CertificatesValues</ListItem>
		 *  <ListItem>RevocationValues</ListItem>
		 *  <ListItem>AttrauthoritiesCertValues</ListItem>
		 *  <ListItem>AttributeRevocationValues</ListItem>
		 *  <ListItem>ArchiveTimeStamp</ListItem>
		 *  <ListItem>TimeStampValidationData</ListItem>
		 *  <ListItem>CoreValidation</ListItem>
		 *  <ListItem>QualifyingProperties	</ListItem>
		 *  <ListItem>	SignedProperties </ListItem>
		 * </ItemizedList>
		 * 
		 * (pseudo-properties like CoreValidation, QualifyingProperties or SignedProperties are also supported)
		 *  
		 * @return One or more results for this given name.
		 */
		public List getPropertyResultByName(String property){
			// Unknown or wrongly cased property names give an empty list, not null.
			if(!PROPERTIES.contains(property)){ 
				return new ArrayList();
			}
			ArrayList retVal =  new ArrayList();
			Iterator resultIter = ownResults_.values().iterator();
			while (resultIter.hasNext()) {
				Iterator currentIter = ((ArrayList) resultIter.next()).iterator();
				while (currentIter.hasNext()) {
					XAdESPropertyValidationResult currentProperty = (XAdESPropertyValidationResult) currentIter.next();
					if(currentProperty.getResultName().equals(property)){
						retVal.add(currentProperty);
					}
				}		
			}
			if(child_==null){
				return retVal;
			}else{
				// This level's matches come first, followed by the child's, depth-first.
				retVal.addAll(child_.getPropertyResultByName(property));
				return retVal;
			}								
		}
		
		/**
		 * return the current form validation result. If there is some invalid property or some incomplete information,
		 * the result is the first form that is valid.
		 * 
		 * Notice that this form does not guarantee the validation core of the result. 
		 * 
		 * @return The result that is valid, "" if none form mark the application as valid
		 */
		public String getForm(){
			// A level with no results at all is not credited and falls through to the child. For
			// example, with X holding an INCOMPLETE and C holding only VALID entries, the result
			// is "C" whatever the levels below C hold.
			if(ownResults_.containsKey(XAdESBaseResult.INCOMPLETE)||
			   ownResults_.containsKey(XAdESBaseResult.INVALID) ||
			   ownResults_.keySet().isEmpty()){
				if(child_==null){
					return "";
				}else{
					return child_.getForm();
				}
				
			}else{
				return name_;
			}			
		}
		
		/**
		 * Return whether this level and all underlying levels are valid
		 * 
		 * @return true if no level contains an invalid or incomplete result
		 */
		public boolean isValid(){
			boolean ret_val = true;
			// INFO-only levels pass. Unlike getForm, a level with no results counts as valid here.
			if(ownResults_.containsKey(XAdESBaseResult.INVALID)||
			   ownResults_.containsKey(XAdESBaseResult.INCOMPLETE)				
			){
				ret_val = false;
			}else{
				if(child_ == null){
					ret_val = true;
				}else{
					ret_val = child_.isValid();
				}
				
			}
			return ret_val;
			
		}
		
		/**
		 * Only INCOMPLETE is considered. INVALID results do not make a level incomplete.
		 */
		public boolean isComplete(){
			boolean ret_val = true;
			if(ownResults_.containsKey(XAdESBaseResult.INCOMPLETE)) return false;
			if(child_ == null){
				ret_val = true;
			}else{
				ret_val = child_.isComplete();
			}
			return ret_val;
		}
		
		/**
		 * Collects the invalid and incomplete results of this level and of all underlying levels.
		 * 
		 * @return a list of failure reason, the list may be empty
		 */
		public List getFailReason(){
			// Order is own INVALID, then own INCOMPLETE, then the child's failures. The returned
			// list is new, so changing it leaves the stored results untouched.
			return new ArrayList() {
				{
					addAll(ownResults_.containsKey(XAdESBaseResult.INVALID)? (List)ownResults_.get(XAdESBaseResult.INVALID):new ArrayList());
					addAll(ownResults_.containsKey(XAdESBaseResult.INCOMPLETE)? (List)ownResults_.get(XAdESBaseResult.INCOMPLETE):new ArrayList());
					addAll(child_!=null?child_.getFailReason(): new ArrayList());							
				}
			};
		}
		
		/**
		 * Return a status code, either {@link XAdESBaseResult#VALID}, {@link XAdESBaseResult#INCOMPLETE} or {@link XAdESBaseResult#INVALID}
		 * 
		 * If at list one level is invalid, the global status is invalid.
		 * If the information is incomplete, the global is incomplete. 
		 * If none of the previous happens, the result is valid 
		 * 
		 * @return the status code
		 * 
		 */
		public String getResultCode(){		
			String retVal = "";
			// An own INVALID short-circuits, so the child is not evaluated.
			if(ownResults_.containsKey(XAdESBaseResult.INVALID)) {
				return XAdESBaseResult.INVALID;
			}else{
				if(ownResults_.containsKey(XAdESBaseResult.INCOMPLETE) ){
					retVal = XAdESBaseResult.INCOMPLETE; 
				}else{
					retVal = VALID;
				}
			}
			if(child_ != null){
				String childVal = child_.getResultCode();
				if(childVal.equals(XAdESBaseResult.INVALID)) return XAdESBaseResult.INVALID;
				// A child INCOMPLETE only downgrades VALID. For example, own INCOMPLETE with child
				// VALID stays INCOMPLETE, and own VALID with child INCOMPLETE becomes INCOMPLETE.
				if(retVal.equals(XAdESBaseResult.VALID)&& childVal.equals(XAdESBaseResult.INCOMPLETE)) return XAdESBaseResult.INCOMPLETE;	
			}
			return retVal;
		}
}
