/*
 * Validates a signature in the XL form, building on the X form. References to certificates, CRLs
 * and OCSP responses are resolved first against values embedded in the signature's unsigned
 * properties, then through the parent class. afterCoreValidation indexes each embedded certificate
 * in hash2Cert_ under the Base64 text of its fingerprints, and then calls the parent's
 * afterCoreValidation; checkCertID uses that map when the parent's lookup returns null. CRL and
 * OCSP values are read into the encapsulatedCRLValues_ and encapsulatedOCSPValues_ fields by the
 * first lookup that finds them null. Missing or unsupported values are recorded as sub-results in
 * xlResult_, which getResult and validate return.
 */
package iaik.xml.crypto.xades.form;

import iaik.pki.PKIException;
import iaik.utils.Util;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.UnknownResponseException;
import iaik.xml.crypto.pki.CertificatePathValidationException;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.CRLRef;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.EncapsulatedCRLValue;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;
import iaik.xml.crypto.xades.EncapsulatedX509Certificate;
import iaik.xml.crypto.xades.OCSPRef;
import iaik.xml.crypto.xades.OtherValue;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * =====================================================================<br>
 * XL form implementation (XAdES-XL, XAdES-C-XL) <br>
 * =====================================================================<br>
 */
public class XL extends X {
    /**
     * Result node for this form. It holds the parent's result as its child and collects
     * XL-specific sub-results marked INVALID, INCOMPLETE or INFO.
     */
    private XAdESFormValidationResult xlResult_;

    public XL(XAdESCertificatePathValidator certificatePathValidator)
            throws PKIException {
        super(certificatePathValidator);

        xlResult_ = new XAdESFormValidationResult("XL");
        // This must be super.getResult(), because the overridden getResult returns xlResult_
        // itself and would make the node its own child.
        xlResult_.setChild(super.getResult());
    }

    public XL(XAdESCertificatePathValidator certificatePathValidator,
            boolean additionalPKICheck) throws PKIException {
        super(certificatePathValidator, additionalPKICheck);
        // Same linking as the other constructor; the parent class is built with additionalPKICheck
        // passed through.
        xlResult_ = new XAdESFormValidationResult("XL");
        xlResult_.setChild(super.getResult());
    }

    /**
     * Get the form validation result.
     *
     * @return the form validation result.
     */
    @Override
    public XAdESFormValidationResult getResult() {
        return xlResult_;
    }

    /**
     * @param xadesSignature
     * @return complete certificate values
     */
    protected final CertificateValues getCertificateValues(XAdESSignature xadesSignature) {
        CertificateValues certificateValues = null;
        // A null anywhere along this chain (no qualifying, unsigned or unsigned signature
        // properties) raises a NullPointerException, which is caught so the method returns null.
        try {
            certificateValues = xadesSignature.getQualifyingProperties()
                    .getUnsignedProperties().getUnsignedSignatureProperties()
                    .getCertificateValues();
        } catch (NullPointerException e) {
        }
        return certificateValues;
    }

    /*
     * (non-Javadoc)
     *
     * @see iaik.xml.crypto.xades.form.X#doCertificateCheck(iaik.xml.crypto.xades.UnsignedSignatureProperties,
     *      javax.xml.crypto.dsig.XMLValidateContext)
     */
    protected void doCertificateCheck(
            UnsignedSignatureProperties unsigned_props,
            XMLValidateContext validateContext) throws CertificateException,
            URIReferenceException, IOException,
            CertificatePathValidationException {
    }

    /**
     * Get the OCSP values contained in the CompleteRevocationValues.
     *
     * @return the OCSP values, or null if there are none
     */
    protected final EncapsulatedOCSPValue[] getOcspValues(
            XAdESSignature xadesSignature) {
        List ocspValuesList = null;
        // A null CompleteRevocationValues or a null OCSP list ends in the catch and yields null.
        // An empty list yields an empty array, not null.
        try {
            ocspValuesList = getCompleteRevocationValues(xadesSignature)
                    .getOCSPValues();
            return (EncapsulatedOCSPValue[]) ocspValuesList
                    .toArray(new EncapsulatedOCSPValue[ocspValuesList.size()]);
        } catch (NullPointerException e) {
            // there are no such values
            return null;
        }
    }

    /**
     * Get values beside CRL and OCSP contained in the CompleteRevocationValues.
     *
     * @return the other values, or null if there are none
     */
    protected final OtherValue[] getOtherValues(XAdESSignature xadesSignature) {
        List otherValuesList = null;
        // Same null handling as getOcspValues: a missing container or list gives null, and an
        // empty list gives a zero-length array.
        try {
            otherValuesList = getCompleteRevocationValues(xadesSignature)
                    .getOtherValues();
            return (OtherValue[]) otherValuesList
                    .toArray(new OtherValue[otherValuesList.size()]);
        } catch (NullPointerException e) {
            // there are no such values

            return null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * iaik.xml.crypto.xades.form.X#findCrlValueBy(iaik.xml.crypto.xades.CRLRef
     * , iaik.xml.crypto.xades.XAdESSignature,
     * javax.xml.crypto.dsig.XMLValidateContext)
     */
    protected X509CRL findCrlValueBy(CRLRef crlRef,
            XAdESSignature xadesSignature, XMLValidateContext validateContext)
            throws XMLSignatureException {

        // load the CRL values once and search in them
        if (this.encapsulatedCRLValues_ == null) {
            // If the signature has no CRL values, the field stays null, so every later call reads
            // the properties again.
            encapsulatedCRLValues_ = getCrlValues(xadesSignature);
        }

        if (encapsulatedCRLValues_ != null) {
            for (int i = 0; i < encapsulatedCRLValues_.length; i++) {
                EncapsulatedCRLValue crlVal = encapsulatedCRLValues_[i];
                X509CRL crl = crlVal.getCRL();

                // Returns the first embedded CRL that matches the reference, so the order of the
                // values decides between duplicates.
                if (matchCrlAndRef(crlRef, crl, validateContext)) {
                    return crl;
                }
            }
        }

        // With no embedded match, the parent's value lookup gets its chance, so a null here means
        // neither source had the CRL.
        return super.findCrlValueBy(crlRef, xadesSignature, validateContext);

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * iaik.xml.crypto.xades.form.X#findCrlBy(iaik.xml.crypto.xades.CRLRef,
     * iaik.xml.crypto.xades.XAdESSignature,
     * javax.xml.crypto.dsig.XMLValidateContext)
     */
    protected X509CRL findCrlBy(CRLRef crlRef, XAdESSignature xadesSignature,
            XMLValidateContext validateContext) throws XMLSignatureException {

        // Both embedded values and the parent's value lookup are searched before anything is
        // reported.
        X509CRL crl = findCrlValueBy(crlRef, xadesSignature, validateContext);

        if (crl != null) {
            return crl;
        }

        // The INVALID sub-result is added even when the parent's findCrlBy below still finds the
        // CRL elsewhere. The signature then stays marked as missing a value.
        xlResult_.addSubResult("INVALID", "CompleteRevocationRefs", crlRef
                .getCRLIdentifier()
                + " not found in Values");

        return super.findCrlBy(crlRef, xadesSignature, validateContext);
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * iaik.xml.crypto.xades.form.X#findOCSPValueBy(iaik.xml.crypto.xades.OCSPRef
     * , javax.xml.crypto.dsig.XMLValidateContext,
     * iaik.xml.crypto.xades.XAdESSignature)
     */
    protected OCSPResponse findOCSPValueBy(OCSPRef ocspRef,
            XMLValidateContext validateContext, XAdESSignature xadesSignature)
            throws XMLSignatureException {
        // Same lazy loading as for CRLs: the field stays null while the signature has no OCSP
        // values.
        if (encapsulatedOCSPValues_ == null) {
            encapsulatedOCSPValues_ = getOcspValues(xadesSignature);
        }

        // search in the OCSP values

        if (encapsulatedOCSPValues_ != null) {
            for (int i = 0; i < encapsulatedOCSPValues_.length; i++) {
                EncapsulatedOCSPValue ocspVal = encapsulatedOCSPValues_[i];

                OCSPResponse ocsp;
                try {

                    // Each embedded response is parsed from its bytes again on every call. A
                    // response that cannot be parsed (unknown response type or an I/O error) is
                    // skipped rather than failing the lookup.
                    ocsp = new OCSPResponse(new BufferedInputStream(
                            new ByteArrayInputStream(ocspVal
                                    .getOCSPResponse())));
                } catch (UnknownResponseException e) {
                    continue;
                } catch (FileNotFoundException e) {
                    continue;
                } catch (IOException e) {
                    continue;
                }
                if (matchOCSPAndRef(ocspRef, ocsp, validateContext)) {
                    return ocsp;
                }
            }
        }

        // The parent's lookup runs only when no parsed embedded response matches the reference.
        return super.findOCSPValueBy(ocspRef, validateContext, xadesSignature);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * iaik.xml.crypto.xades.form.X#findOcspBy(iaik.xml.crypto.xades.OCSPRef,
     * javax.xml.crypto.dsig.XMLValidateContext,
     * iaik.xml.crypto.xades.XAdESSignature)
     */
    protected OCSPResponse findOcspBy(OCSPRef ocspRef,
            XMLValidateContext validateContext, XAdESSignature xadesSignature)
            throws XMLSignatureException {
        OCSPResponse ocsp = findOCSPValueBy(ocspRef, validateContext,
                xadesSignature);

        if (ocsp != null) {
            return ocsp;
        }

        // Unlike the CRL case, the message carries no identifier of the OCSP reference. The
        // parent's findOcspBy is still tried afterwards.
        xlResult_.addSubResult("INVALID", "CompleteRevocationRefs", " OCSP"
                + " not found in Values");

        return super.findOcspBy(ocspRef, validateContext, xadesSignature);
    }

    public XAdESFormValidationResult validate(XAdESSignature xadesSignature,
            XMLValidateContext validateContext) throws XMLSignatureException,
            URIReferenceException, TransformException {

        // The parent's return value is dropped. Its result is still reachable as the child of
        // xlResult_.
        super.validate(xadesSignature, validateContext);

        // Callers get the XL node, whose sub-results are added by the hooks in this class.
        return xlResult_;
    }

    /**
     * Maps the Base64 text of a certificate fingerprint to the certificate; one certificate can
     * have up to three keys. Entries are only ever added, never removed, so they build up over
     * repeated afterCoreValidation calls on the same instance.
     */
    HashMap hash2Cert_ = new HashMap();

    /*
     * (non-Javadoc)
     *
     * @see
     * iaik.xml.crypto.xades.form.X#afterCoreValidation(iaik.xml.crypto.xades
     * .XAdESSignature, javax.xml.crypto.dsig.XMLValidateContext)
     */
    protected void afterCoreValidation(XAdESSignature xadesSignature,
            XMLValidateContext validateContext) throws XMLSignatureException {

        // A null here means a link in the property chain or the CertificateValues element itself
        // is missing, and this is reported as INCOMPLETE below.
        CertificateValues certificateValues = getCertificateValues(xadesSignature);

        if (certificateValues != null) {
            List l = certificateValues.getCertificates();

            for (Iterator iterator = l.iterator(); iterator.hasNext();) {
                Object o = iterator.next();

                // Entries of any other type are skipped without a sub-result.
                if (o instanceof EncapsulatedX509Certificate) {
                    EncapsulatedX509Certificate ex509 = (EncapsulatedX509Certificate) o;

                    java.security.cert.X509Certificate cert = ex509
                            .getX509Certificate();

                    // Only the iaik certificate type offers getFingerprint, so other certificate
                    // classes are reported as INCOMPLETE and not indexed.
                    if (cert instanceof iaik.x509.X509Certificate) {

                        // index the cert by its default, SHA-1 and SHA-256
                        // fingerprints
                        byte[] fp = ((iaik.x509.X509Certificate) cert)
                                .getFingerprint();
                        // The raw digest bytes are Base64-encoded into a String key. checkCertID
                        // builds its key from the CertID digest in the same way, so equal digest
                        // bytes give equal keys.
                        String s = new String(Util.Base64Encode(fp));
                        hash2Cert_.put(s, cert);

                        // If an algorithm is not available, that key is left out and indexing goes
                        // on with the next algorithm.
                        try {
                            fp = ((iaik.x509.X509Certificate) cert)
                            .getFingerprint("SHA-1");
                            s = new String(Util.Base64Encode(fp));
                            hash2Cert_.put(s, cert);
                        } catch (NoSuchAlgorithmException e) {
                        }

                        try {
                            fp = ((iaik.x509.X509Certificate) cert)
                            .getFingerprint("SHA-256");
                            s = new String(Util.Base64Encode(fp));
                            hash2Cert_.put(s, cert);
                        } catch (NoSuchAlgorithmException e) {

                        }

                    } else {
                        xlResult_.addSubResult("INCOMPLETE",
                                "CertificatesValues",
                                "Not supported type in CertificatesValues");
                    }
                }

            }

        } else {
            xlResult_.addSubResult("INCOMPLETE", "CertificatesValues",
            "There are no certificateValues");
        }

        // The parent's processing starts only after hash2Cert_ has been filled for this signature.
        super.afterCoreValidation(xadesSignature, validateContext);
    }


    protected X509Certificate checkCertID(CertID certId,
            XMLValidateContext validateContext) throws XMLSignatureException {
        // The parent's resolution is tried first; the embedded certificate values are only a
        // fallback.
        X509Certificate cert = super.checkCertID(certId, validateContext);
        if (cert != null) {
            return cert;
        }
        String s;
        // Only the digest bytes are used for the lookup; the CertID's digest algorithm is not
        // checked here. A match is possible only if that digest equals one of the indexed
        // fingerprints.
        byte[] fp = certId.getCertDigest().getDigestValue();
        s = new String(Util.Base64Encode(fp));

        cert = (X509Certificate) hash2Cert_.get(s);
        if (cert == null) {
            // A miss is reported as INFO, not INVALID, and null is returned.
            xlResult_.addSubResult("INFO", "CertificatesValues", certId
                    + " also not found in certificate values ");
            return null;
        }

        // A certificate found by digest must still pass validateCertAgainstCertID before it is
        // returned.
        return validateCertAgainstCertID(cert, certId, validateContext);

    }
}
