package iaik.xml.crypto.xades.form;

import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.algorithms.TransformImplCanonicalXML;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.XPathUtilsException;
import iaik.ixsil.util.XPathUtilsInterface;
import iaik.pki.PKIException;
import iaik.utils.Util;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.NoticeRef;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.SPURI;
import iaik.xml.crypto.xades.SPUserNotice;
import iaik.xml.crypto.xades.SigPolicyQualifier;
import iaik.xml.crypto.xades.SignaturePolicyId;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.XAdESSignature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class validates XAdES-EPES signatures. The BES validation result is included
 * as child of the EPES result.
 * Additionally, the EPES form validation includes the SignaturePolicyIdentifier check.
 * @see FormUtil, BES
 */
public class EPES extends BES {
	
	/** XAdES-EPES validation result object*/
	private XAdESFormValidationResult epesResult_ = new XAdESFormValidationResult("EPES");

	/**Constructor accepting a reference to an initialized XAdESCertificatePathValidator
	 * @param certificatePathValidator an initialized XAdESCertificatePathValidator
	 * @throws PKIException
	 */
	public EPES(XAdESCertificatePathValidator certificatePathValidator) throws PKIException {
		super(certificatePathValidator);
		// super.getResult() is needed because getResult is overridden to return the EPES result.
		// Linking the BES result as child keeps the BES outcome reachable from the returned
		// result.
		epesResult_.setChild(super.getResult());
	}


	/**
	 * Gets the last validation result.
	 * @return the last validation result of this EPES form instance
	 */
	public XAdESFormValidationResult getResult() {
	  return epesResult_;
	}


	/**
	 * Validates a XAdES-EPES signature.
	 * @param sign the XAdES signature that should be verified
	 * @param context the XMLValidateContext
	 * @return the XAdESFormValidationResult object for XAdES-EPES
	 * @throws XMLSignatureException if the XAdES signature cannot be validated 
	 * @throws URIReferenceException 
	 * @throws TransformException 
	 */
	public XAdESFormValidationResult validate(XAdESSignature sign, 
		XMLValidateContext context) 
		throws XMLSignatureException, URIReferenceException, TransformException {

		// BES validation runs first and fills the child result. The EPES checks are added whether
		// or not BES succeeded.
		super.validate(sign, context);
		
		/* Now check the outstanding details of EPES */
		SignaturePolicyIdentifier policyIdentifier = null;
		
		// A null anywhere in this chain (qualifying, signed or signed signature properties) raises
		// the NullPointerException and counts as having no policy identifier. A null identifier at
		// the end of the chain is handled in checkSignaturePolicyIdentifier instead.
		try {
			policyIdentifier = sign.getQualifyingProperties().getSignedProperties()
				.getSignedSignatureProperties().getSignaturePolicyIdentifier();
		}
		catch (NullPointerException e) {
			/* If you end up here there is no signature policy identifier */
			epesResult_.addSubResult(this.getNoSignaturePolicyIdentifierResult(), 
					"SignaturePolicyIdentifier", "No SignaturePolicyIdentifier");
			// The BES result is still attached as child, so an early return keeps it.
			return epesResult_;
		}
		
		/*
		 * If the previous actions did not lead to an exception
		 * check for the content of the SignaturePolicyIdentifier element
		 */
		this.checkSignaturePolicyIdentifier(policyIdentifier, context);

		/* return the result */
		return (epesResult_);
	}

	
	
	/**
	 * Template method. Returns the result value in case that the SignaturePolicy
	 * is not available. Default value is INCOMPLETE. May be overridden by subclasses.
	 * @return The string "INCOMPLETE"
	 */
	protected String getNoSignaturePolicyIdentifierResult() {
		return "INCOMPLETE";
	}
		
	
	/**
	 * Validates the SignaturePolicyIdentifier of an EPES signature
	 * @param signaturePolicyIdentifier the policy identifier
	 * @param context the XMLValidateContext
	 * @throws XMLSignatureException if the validation fails
	 */
	protected void checkSignaturePolicyIdentifier(
			SignaturePolicyIdentifier signaturePolicyIdentifier, XMLValidateContext context) 
			throws XMLSignatureException {

		// This is reached when the property chain exists but holds no identifier, and it reports
		// the same result as a broken chain.
		if (signaturePolicyIdentifier == null) {
			epesResult_.addSubResult(getNoSignaturePolicyIdentifierResult(), 
					"SignaturePolicyIdentifier", "No SignaturePolicyIdentifier");
			return;
		}

		// An explicit policy is checked against its document. An implied one goes to the
		// overridable checkImpliedPolicy.
		if (!signaturePolicyIdentifier.isImplied()) {
			// Identified Policy
			SignaturePolicyId signaturePolicyId = signaturePolicyIdentifier.getSignaturePolicyId();
			this.checkPolicy(signaturePolicyId, context);
		}
		else this.checkImpliedPolicy(signaturePolicyIdentifier);
	}
	
	
	/**
	 * Dereferences the policy object. This must be available as reference, for example as XML file, PDF.
	 * @param signaturePolicyId the signature policy ID
	 * @param validateContext the XMLvalidateContext
	 * @return the dereferenced policy document, or null if it could not be dereferenced
	 */
	private Data getPolicyDoc(SignaturePolicyId signaturePolicyId, XMLValidateContext validateContext) {
		
		Object object = null;
		ObjectIdentifier sigPolicyId = signaturePolicyId.getSigPolicyId();
		List sigPolicyQualifiers = signaturePolicyId.getSignaturePolicyQualifiers();
		Data dataObject = null;		
		// The context's dereferencer is preferred, and URIDereferencerImpl is the fallback when
		// the context has none.
		URIDereferencer dereferencer = 
			(validateContext.getURIDereferencer() != null ? validateContext.getURIDereferencer() : new URIDereferencerImpl());


			// The identifier itself is dereferenced only with no qualifier or OID_AS_URI. Any
			// other qualifier goes straight to the SPURIs.
			if (sigPolicyId.getQualifier() == null || sigPolicyId.getQualifier().equals(Identifier.Qualifier.OID_AS_URI)) {
				try {
					dataObject = 
						dereferencer.dereference(
						(URIReference) sigPolicyId.getIdentifier(), validateContext);				
				}
				catch (URIReferenceException uriRefException) {
					// A failed dereference is only INFO, because an SPURI below may still supply
					// the document.
					epesResult_.addSubResult("INFO", "SignaturePolicyIdentifier", 
							"Not possible to dereference the Identifier in SignaturePolicyIdentifier " +
							sigPolicyId.getIdentifier().getURI() +
							". Now check SPUris");
				}
				
				if (dataObject != null) {
					epesResult_.addSubResult("INFO", "SignaturePolicyIdentifier", 
							"Got the policy document from identifier " +
							sigPolicyId.getIdentifier().getURI());
				}
			}

			// check if there are SPURis
			Iterator iterQualifiers = sigPolicyQualifiers.iterator();
			// The first source that dereferences wins, so the identifier takes precedence over
			// SPURIs and earlier SPURIs over later ones. A failing SPURI only logs INFO, and the
			// loop tries the next.
			while (iterQualifiers.hasNext()) {
				SigPolicyQualifier sigPolicyQualifier = (SigPolicyQualifier) iterQualifiers.next();

				Iterator iterContents = sigPolicyQualifier.getContent().iterator();
				while (iterContents.hasNext()) {
					object = iterContents.next();

					if (object instanceof SPURI)
						if (dataObject == null) {
							try {
								dataObject = 
									dereferencer.dereference((URIReference)object, validateContext);
							}
							catch (URIReferenceException uriRefException) {
								epesResult_.addSubResult("INFO", "SignaturePolicyIdentifier", 
										"Not possible to dereference the SPUri " +
										((SPURI)object).getURI());
							}
							
							if (dataObject != null) {
								epesResult_.addSubResult("INFO", "SignaturePolicyIdentifier", 
										"Got the policy document from SPUri " +
										((SPURI)object).getURI());
							}
							
						}
						else {
							epesResult_.addSubResult("INFO", "SignaturePolicyIdentifier", 
									"The SPUri is redundant, because we already got the document: " +
									((SPURI)object).getURI());
						}
				}
			}
			if (dataObject != null) {
				// Only an octet stream whose identifier URI ends in "xml" in any letter case is
				// canonicalized, e.g. "policy.XML" but not "policy.pdf". The identifier's URI
				// decides this even when the document came from an SPURI.
				if (dataObject instanceof OctetStreamData &&
					sigPolicyId.getIdentifier().getURI().toString().toLowerCase().endsWith("xml")) {
					/* 
					it is a XML-file
					we need to make a set of XMLNodes and we need to marshal it in a canonical form
					if this is not done, the comparison fails
					*/	
					/*
					 * Parses the dereferenced data into a DOM document, selects the
					 * node set of the document element and replaces the data by its
					 * canonical form.
					 */
					try {
						// The bytes are kept, so a parsing failure leaves the document unconsumed.
						byte[] policyBytes = Util.readStream(((OctetStreamData)dataObject).getOctetStream());
						dataObject = new OctetStreamData(new ByteArrayInputStream(policyBytes));
						DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
						// External entities and external DTDs are switched off so parsing the
						// policy reads only the dereferenced bytes. If the factory rejects a
						// feature, the ParserConfigurationException is caught below and the data
						// stays uncanonicalized.
						documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
						// parse the XML document into a SignatureDocument
						Document sigPolicyDocument = 
							documentBuilder.parse(new ByteArrayInputStream(policyBytes));
	
						// init the XPathUtils
						XPathUtilsInterface xPathUtils = XPathUtilsInterface.getInstance();
						// Selects the document element with all its descendants, attributes and
						// namespace nodes, which is the full node-set the canonicalization
						// transform expects.
						xPathUtils.setupContext("(.//. | .//@* | .//namespace::*)", sigPolicyDocument.getDocumentElement(), null, null);

						// get the node-set
						NodeList inputNodeSet = xPathUtils.selectNodeSet(sigPolicyDocument.getDocumentElement());
						// Yes, we must canonicalize
						Transform c14nTransform = new TransformImplCanonicalXML();
						c14nTransform.setInput(inputNodeSet, null);

						// This replaces the data only on success. On any caught exception,
						// dataObject keeps the bytes as dereferenced.
						dataObject = new OctetStreamData(c14nTransform.transform());	
					}
					catch (ParserConfigurationException e) {
						setErrorResultXMLParsing();
					}
					catch (SAXException e) {
						setErrorResultXMLParsing();
					}
					catch (IOException e) {
						setErrorResultXMLParsing();
					}
					catch (XPathUtilsException e) {
						setErrorResultXMLParsing();
					}
					catch (AlgorithmException e) {
						setErrorResultXMLParsing();
					}
				}
			}
			
			// Null when neither the identifier nor any SPURI could be dereferenced.
			return dataObject;	
	}
	
	/** Adds an INFO sub result in case parsing of the XML policy document fails */ 
	private void setErrorResultXMLParsing() {
		epesResult_.addSubResult("INFO", "SignaturePolicyIdentifier", 
				"The policy is a XML document, but parsing failed. Trying to check the marshaled XML structure");
	}
	
	/**
	 * Checks a "normal" SignaturePolicy. From the SignaturePolicyId a document can be retrieved,
	 * which is validated against the SignaturePolicyId. Then the SigPolicyQualifiers are checked.
	 * @param signaturePolicyId the {@link SignaturePolicyId} to check
	 * @param validationContext the current validation context
	 */
	private void checkPolicy(SignaturePolicyId signaturePolicyId, XMLValidateContext validationContext) {

		try {
			// getPolicyDoc runs first and may add INFO sub results before the verdict. A null
			// document is still passed to validate.
			if (signaturePolicyId.validate(validationContext, getPolicyDoc(signaturePolicyId, validationContext))) 
				epesResult_.addSubResult("VALID", 
					"SignaturePolicyIdentifier", 
					"The SignaturePolicyID is valid");
			else 
				epesResult_.addSubResult("INVALID", "SignaturePolicyIdentifier", 
					"The SignaturePolicyID is not valid");
		}
		catch (XMLSignatureException e) {
			// An XMLSignatureException from validate is reported as INCOMPLETE, not INVALID, and
			// qualifier checking still follows.
			epesResult_.addSubResult(
				"INCOMPLETE", 
				"SignaturePolicyIdentifier",
				"It was not possible to find the SignaturePolicyDocument!");
		}
			

		/*	
		 * Even if the validation of the SignaturePolicyID was successful
		 * we continue with the validation of the SigPolicyQualifiers (if any)
		 */
		List signaturePolicyQualifiersList = signaturePolicyId.getSignaturePolicyQualifiers();
		SigPolicyQualifier[] signaturePolicyQualifiers = null;

		if ((signaturePolicyQualifiersList != null)&&(!signaturePolicyQualifiersList.isEmpty())) {
			signaturePolicyQualifiers = 
				(SigPolicyQualifier[]) signaturePolicyQualifiersList.
					toArray(new SigPolicyQualifier[signaturePolicyQualifiersList.size()]);
		}
			
		this.checkSignaturePolicyQualifiers(signaturePolicyQualifiers);
	}
	
	
	/**
	 * Checks an implied signature policy. Currently an implied signature policy
	 * is accepted unchecked and only an INFO sub result is added.
	 * Template method, may be overridden by subclasses.
	 * @param signaturePolicyIdentifier the policy identifier
	 */
	protected void checkImpliedPolicy(SignaturePolicyIdentifier signaturePolicyIdentifier) {
		
		epesResult_.addSubResult("INFO", "SignaturePolicyIdentifier", 
				"Implied Policy has been accepted Unchecked");
	}
	
	
	/**
	 * Checks all SigPolicyQualifiers contained in the array if any.
	 * If a SigPolicyQualifier does not include a SPUri or a SPUserNotice
	 * then nothing is done.
	 * @param spqs Array of SigPolicyQualifiers
	 */
	protected void checkSignaturePolicyQualifiers(SigPolicyQualifier[] spqs) {
	
		// Null and empty arrays are both no-ops.
		if ((spqs == null)||(spqs.length == 0)) return;

		int sPQnum = spqs.length;
		for (int i = 0; i < sPQnum; ++i) {
			
			SigPolicyQualifier sigPolicyQualifier = spqs[i];
			// Only the first content item of each qualifier is looked at.
			Object sigPolicyQualifierContent = sigPolicyQualifier.getContent().get(0);
			
			if (sigPolicyQualifierContent instanceof SPURI) {
					SPURI spURI = (SPURI)sigPolicyQualifierContent;
			}
			else if (sigPolicyQualifierContent instanceof SPUserNotice) {
				SPUserNotice sPUserNotice = (SPUserNotice)sigPolicyQualifierContent;
				this.processSPUserNotice(sPUserNotice);
			}
			/* Other types of SigPolicyQualifier are ignored */
		}
	}
	
	/**
	 * Intended to retrieve the policy document itself.
	 * If no SigPolicyId is available, an INVALID sub result is added.
	 * Otherwise the SigPolicyId is checked and the transforms of the
	 * SignaturePolicyId are walked through. Currently null is always returned.
	 * */
	protected Data retrievePolicyDocument(
		SignaturePolicyId signaturePolicyId, 
		XMLValidateContext context) {

		ObjectIdentifier sigPolicyId = signaturePolicyId.getSigPolicyId();
		// Without a SigPolicyId nothing more can be checked, so the result is INVALID and null is
		// returned.
		if (sigPolicyId == null) {
			epesResult_.addSubResult(
				"INVALID",
				"SignaturePolicyIdentifier", 
				"SignaturePolicyId includes no SigPolicyId");
			return null;
		}
		
		checkObjectIdentifier(sigPolicyId);
		
			List transforms = signaturePolicyId.getTransforms();
					// Transforms are to be applied on dereferenced document
					int transformsNum = transforms.size();
					for (int i = 0; i < transformsNum; ++i) {
						javax.xml.crypto.dsig.Transform transform = (javax.xml.crypto.dsig.Transform)transforms.get(i);
					}
			
			
			return null;
	}
	
	
	protected void checkObjectIdentifier(ObjectIdentifier objectIdentifier) {

		String uri = null;
		if (uri == null) {
			uri = objectIdentifier.getIdentifier().getURI();
		}
	}


	/**
	 * Processing method for SPUserNotice.
	 * Uses {@link #composeSPUserNotice(String, int[], String)} in 
	 * order to compose the text that is retrieved from
	 * the SPUserNotice and then {@link #displaySPUserNotice(Object)}
	 * in order to display it.
	 * @param spUserNotice SPUserNotice that is attached to a SigPolicyQualifier
	 * 	within a SignaturePolicyId.
	 */
	protected void processSPUserNotice(SPUserNotice spUserNotice) {
		
		// A null notice adds no sub result.
		if (spUserNotice == null) return;

		NoticeRef noticeRef = spUserNotice.getNoticeRef(); 
		String organization = (noticeRef == null) ? null : noticeRef.getOrganization();
		List noticeNumbersList = (noticeRef == null) ? null : noticeRef.getNoticeNumbers();
		int[] ints = null;
		// A null or empty list leaves ints null, so composeSPUserNotice omits the NoticeNumbers
		// line.
		if ((noticeNumbersList != null)&&(!noticeNumbersList.isEmpty())) {
			
			int n = noticeNumbersList.size(); 
			ints = new int[n];
			// Every list element must be an Integer, or the cast throws ClassCastException.
			for (int i = 0; i < n; ++i) 
				ints[i] = ((Integer)noticeNumbersList.get(i)).intValue();
		}
		String explicitText = spUserNotice.getExplicitText();

		// No matching of the NoticeRef is done
		displaySPUserNotice(composeSPUserNotice(organization, ints, explicitText));
	}

	/**
	 * Method aggregates the organization, noticenumbers and explicittext
	 * into a String.
	 * The aggregation is done this way:
	 * "Organization: " + {organization},
	 * "\nNoticeNumbers: (" + {int[0]}, {int[1]}, ..., {int[n]} + ")",
	 * "\nExplicitText: " + {explicittext}.
	 * Null values and an empty notice number array are left out.
	 * If the result is empty, null is returned. 
	 * @param organization organization of the NoticeRef 
	 * @param noticenumbers the list of numbers of the NoticeRef
	 * @param explicittext the explicit text included in the SPUserNotice
	 * @return A String that includes the prefixes and values of the notice
	 * references, or null.  
	 */
	protected Object composeSPUserNotice(String organization, int[] noticenumbers, String explicittext) {
		
		// Example: organization "Org", numbers {1, 2} and null text give "Organization:
		// Org\nNoticeNumbers: (1, 2)". With a null organization the text starts with "\n".
		String composedSPUserNotice = "";
		if (organization != null) {
			composedSPUserNotice += "Organization: ";
			composedSPUserNotice += organization;
		}

		if (noticenumbers != null) {
			if (noticenumbers.length > 0) {
				composedSPUserNotice += "\nNoticeNumbers: (";
				int l = noticenumbers.length;
				for (int k=0; k< l ; k++) {
					composedSPUserNotice += noticenumbers[k];
					// No separator follows the last number, e.g. {1, 2} gives "(1, 2)".
					composedSPUserNotice += (k==l-1? "": ", ");
				}
				composedSPUserNotice += (")");
			}
		}

		if (explicittext != null) {
			composedSPUserNotice += ("\nExplicitText: ");
			composedSPUserNotice += explicittext;
		}
		
		// Null only when all three parts are null or the array is empty. An empty organization
		// string still adds its prefix.
		if (composedSPUserNotice.length() == 0) 
			return null;
		else
			return composedSPUserNotice;
	}

	
	/**
	 * Adds the given SPUserNotice as INFO sub result, if it is not null.
	 * @param spUserNoticeToBeDisplayed A single Object aggregating 
	 * information about the SPUserNotice
	 */
	protected void displaySPUserNotice(Object spUserNoticeToBeDisplayed) {
		// A null notice from composeSPUserNotice adds no sub result.
		if (spUserNoticeToBeDisplayed != null) 
			epesResult_.addSubResult("INFO", 
					"SignaturePolicyIdentifier", "SPUserNotice:\n" + spUserNoticeToBeDisplayed);
	}
}
