/*
 * Static helpers that check time stamps and certified-role attribute certificates for a BES form,
 * or a subclass, passed in as xadesForm. Each check records its outcome as VALID, INVALID,
 * INCOMPLETE or INFO sub results through xadesForm.getResult(), so for an EPES instance they go
 * into the EPES result. The helpers read the form's package-visible fields (signingTime_, the
 * signing certificate and the path validator) and write the time stamp times they find into its
 * time records. The attribute certificate path runs from the certified roles of the signature, to
 * the holder's certificate, to a chain built with the signing certificate, to the path validator.
 */
package iaik.xml.crypto.xades.form;

import iaik.logging.TransactionId;
import iaik.logging.impl.TransactionIdImpl;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.attr.AttributeCertificate;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.pki.CertificatePathValidationResult;
import iaik.xml.crypto.xades.CertifiedRole;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

final class FormUtil {

	/**
	 * Private constructor, so the final class, which has only static members, cannot be
	 * instantiated from outside.
	 */
	private FormUtil() {
		
	}
	
	/**
	 * Validates a SignatureTimeStamp. First, its signature is validated,
	 * then its certificate is validated. The trusted time of the SignatureTimeStamp
	 * is compared with the SigningTime and with the latest data object time stamp time.
	 * If the trusted time is before one of them, the SignatureTimeStamp is invalid.
	 */
	public static void checkSignatureTimeStamp(
		SignatureTimeStamp signatureTimeStamp,
		XMLValidateContext validateContext,
		BES xadesForm) 
		throws XMLSignatureException {
		
		// The signature result is added first, and the time checks below run even when it is
		// INVALID, so one time stamp can collect several INVALID entries.
		boolean isValid = signatureTimeStamp.validate(validateContext);
		if (isValid)
			xadesForm.getResult().addSubResult("VALID", "SignatureTimeStamp", "SignatureTimeStamp has been verified");		
		else 
			xadesForm.getResult().addSubResult("INVALID", "SignatureTimeStamp", "SignatureTimeStamp verification failed");

		TimeStampToken tsToken = signatureTimeStamp.getTimeStampToken();
		Date signatureTimeStampTime = tsToken.getTime();
	    // The PKI check of the token runs before any time comparison.
	    xadesForm.timeStampTokenPKIvalidation(signatureTimeStamp); 
		// Skipped when no SigningTime is known; equal times pass because before() is strict.
		// Example: a trusted time of 1000 ms and a SigningTime of 2000 ms give "(1000) is before
		// SigningTime (2000)".
		if ((xadesForm.signingTime_ != null) &&
			(signatureTimeStampTime.before(xadesForm.signingTime_))) {
			xadesForm.getResult().addSubResult("INVALID", "SignatureTimeStamp", 
				"SignatureTimeStamp trusted time (" +
					signatureTimeStampTime.getTime() +
					") is before SigningTime (" +
					xadesForm.signingTime_.getTime() + ")");
			}
		// Skipped when the form reports no data object time stamp time.
		Date latestDataObjectTime = xadesForm.getLatestDataObjectTime();
		if ((latestDataObjectTime != null) &&
			signatureTimeStampTime.before(latestDataObjectTime)) {
			xadesForm.getResult().addSubResult(
				"INVALID", "SignatureTimeStamp", 
				"SignatureTimeStamp trusted time is before the latest All/IndividualDataObjectTimeStamp's time");
		}
		
		if (xadesForm.signingTime_ != null) {
			// Positive when the time stamp comes after signing, negative when before; for example,
			// 5000 - 3000 gives "2000 ms".
			long diff = signatureTimeStampTime.getTime()-xadesForm.signingTime_.getTime();
			String msg = "The difference between SignatureTimeStamp's trusted time and the SigningTime is: " + diff + " ms";
			xadesForm.getResult().addSubResult("INFO", "SignatureTimeStamp", msg);
		}
		// The time is recorded whatever the checks above decided.
		xadesForm.signatureTimeStampTime_.putTS(signatureTimeStampTime, signatureTimeStamp);
		
	}
	
	/**
	 * Checks an ArchiveTimeStamp. The trusted time of the ArchiveTimeStamp is compared
	 * with the SigningTime of the XAdES signature. If the trusted time is before the
	 * SigningTime the ArchiveTimeStamp is invalid. Finally the trusted time is recorded.
	 */
	public static void checkArchiveTimestamp(
		XAdESTimeStamp archiveTimeStamp,
		BES xadesForm) {
		
		TimeStampToken tsToken = archiveTimeStamp.getTimeStampToken();
		Date archiveTimeStampTime = tsToken.getTime();
		// Without a SigningTime neither VALID nor INVALID is added, and the time is only recorded;
		// equal times count as VALID.
		if ((xadesForm.signingTime_ != null) &&
			(archiveTimeStampTime.before(xadesForm.signingTime_))) {
			xadesForm.getResult().addSubResult(
				"INVALID", "ArchiveTimeStamp", 
				"ArchiveTimeStamp trusted time " + archiveTimeStampTime + " is before the SigningTime " + xadesForm.signingTime_);	
		}
		else if (xadesForm.signingTime_ != null) {
			xadesForm.getResult().addSubResult(
				"VALID", "ArchiveTimeStamp", 
				"ArchiveTimeStamp trusted time " + archiveTimeStampTime + " is after the SigningTime " + xadesForm.signingTime_);	
		}
		xadesForm.archiveTimeStampTime_.putTS(archiveTimeStampTime, archiveTimeStamp);
		
	}
	
	/**
	 * Validate included AttributeCertificates from the signature.	
	 * Only attribute certificates version V2 are supported.
	 * The original signing certificate plus the included certificates from the signature
	 * have to build a valid chain for the attribute certificate.
	 */
	public static void checkAttributeCertificates(
		XAdESSignature sign,
		BES xadesForm, 
		Set certs, 
		Set crls, 
		Set ocspBasicResponses) {
		List roles = FormUtil.getCertifiedRoleCertificates(sign, xadesForm);
		// Null means no certified roles, or one that could not be parsed, and an INFO or INVALID
		// entry was already added.
		if (roles == null)
			return;
		for (int i = 0; i < roles.size(); i++) {
			try {
				// A name parsing failure skips only this certificate without a sub result, and the
				// loop goes on with the next one.
				checkAttributeCertificate((AttributeCertificate) roles.get(i), certs, crls, ocspBasicResponses, xadesForm);
			} catch (RFC2253NameParserException e) {
			}
		}
			
	}

	private static void checkAttributeCertificate(
		AttributeCertificate certifiedRole, 
		Set unionCerts, 
		Set unionRevocation, 
		Set unionOCSP, 
		BES xadesForm) throws RFC2253NameParserException {
		
		// only version 2 attribute certificates are supported
		if (certifiedRole.getVersion() != 2) {
			xadesForm.getResult().addSubResult("INVALID", "SignerRole", "Unknown Version "+certifiedRole.getVersion()+" for AttributeCertificates is not supported! Only V2 is supported.");
			return;
		}
			// we have to find the PKC that belongs to the AC
			X509Certificate pkc = findPKC(certifiedRole, unionCerts, xadesForm);
			// Without a matching holder certificate the role cannot be path-checked, so it is
			// INCOMPLETE rather than INVALID.
			if (pkc == null) {
				xadesForm.getResult().addSubResult("INCOMPLETE", "SignerRole", "Not possible to find PKC for AC "+certifiedRole.getIssuer());
				return;
			}

		// toArray with a typed array throws ArrayStoreException unless each set holds only
		// elements of that type.
		X509Certificate[] chain = (X509Certificate[]) unionCerts.toArray(new X509Certificate[unionCerts.size()]);
		X509CRL[] crl = (X509CRL[]) unionRevocation.toArray(new X509CRL[unionRevocation.size()]);
		OCSPResponse[] ocsp = (OCSPResponse[]) unionOCSP.toArray(new OCSPResponse[unionOCSP.size()]);
		
		 
		// Call the CertificatePathValidator for validation of the attach certificates from the
		// SignerRole.CertifiedRole
		TransactionId tid = new TransactionIdImpl("AttrLT");
		CertificatePathValidationResult pki_result = null;
		try {
			// The chain is built from the signing certificate and the union of certificates; any
			// exception here or in the validator yields INVALID and ends the check.
			chain = Util.createCertificateChain((X509Certificate) xadesForm.signingCertificteUsedForVerification_, chain);
			// The path is validated at the SigningTime of the form, using the supplemental
			// certificates of the signing certificate, the CRLs and the OCSP responses.
			pki_result = xadesForm.certificatePathValidator_.validateCertificateChain(xadesForm.signingTime_,
				false, chain, xadesForm.getSigningCertificteSupplementalCertificates(), crl, ocsp,
				null, true, null, tid);
		} catch (Exception e) {
			xadesForm.getResult().addSubResult("INVALID", "SignerRole", "Could not perform PKI check for attribute chain.");
			return;
		}
		if (pki_result.isCertificateValid())
			xadesForm.getResult().addSubResult("VALID", "SignerRole", "PKI check for attribute chain has succeeded.");
		else 
			xadesForm.getResult().addSubResult("INVALID", "SignerRole", "PKI check for attribute chain has failed.");
	}

	private static X509Certificate findPKC(
		AttributeCertificate certifiedRole, 
		Set unionCerts, 
		BES xadesForm) {
		
		// Returns the first certificate whose holder matches, so with several matches the set's
		// iteration order picks one.
		Iterator certIter = unionCerts.iterator();
		while (certIter.hasNext()) {
			X509Certificate currentCert = (X509Certificate) certIter.next();
			try {
				if (certifiedRole.getHolder().identifiesCert(currentCert)) {
					return currentCert;
				}
			} catch (Exception e) {
				// A certificate that fails the holder test adds INFO and is skipped, and the
				// search goes on.
				xadesForm.getResult().addSubResult("INFO", "SignerRole", "could not parse certificate: "+currentCert.getIssuerDN());
			}
		}
		return null;
	}

	private static List getCertifiedRoleCertificates(
		XAdESSignature sign, 
		BES xadesForm) {
		
		// first get the appropriate contents from the signature
		List certifiedRoles = null; 
		try {
			// A null anywhere along this getter chain, for example when there is no SignerRole,
			// lands in the catch below.
			certifiedRoles = sign.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSignerRole().getCertifiedRoles();
		}
		catch (NullPointerException e) {
			xadesForm.getResult().addSubResult("INFO", "SignerRole", "No certified roles found in signature. No additional check for values is required!");
			return null;
		}
			
		ArrayList attributeCertificates = new ArrayList();
			
		Iterator certifiedIterator = certifiedRoles.iterator();
		while (certifiedIterator.hasNext()) {
			// One unparsable role aborts the whole list, so no role is checked, not even those
			// already parsed.
			try {
				attributeCertificates.add(new AttributeCertificate(((CertifiedRole)certifiedIterator.next()).getAttributeCertificate()));
			} catch (CertificateException e) {
				xadesForm.getResult().addSubResult("INVALID", "SignerRole", "Error while fetching certified roles.");
				return null;
			}
		}
		return attributeCertificates;
	}
	

}
