/*
 * Extends the EPES validation with Baseline B checks, recording each finding as a sub-result of
 * its own "B" result, which holds the EPES result as its child. validate runs the inherited
 * validation first, then grades the SignedInfo canonicalization method and every reference
 * transform against three fixed URI lists. coreValidate adds a check that a CertID of the
 * SigningCertificate property matches a KeyInfo certificate through the inherited issuer-serial
 * map. The overridden hooks grade a missing signature policy as INFO and demand one
 * DataObjectFormat per reference except the SignedProperties one.
 */
package iaik.xml.crypto.xades.form;

import iaik.pki.PKIException;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.DataObjectFormat;
import iaik.xml.crypto.xades.SigningCertificate;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * The BaseLine B validation
 */
public class BaseLineB extends EPES {

    /**
     * Java runs this initializer after the superclass constructor returns and before the
     * constructor body, so the object exists when setChild links it below.
     */
    private XAdESFormValidationResult bResult_ = new XAdESFormValidationResult(
            "B");

    /**
     * Instantiates a new Base Line B Validation
     *
     * @param certificatePathValidator The validator for the certificate validation
     * @throws PKIException If the underlying validation setup fails
     */
    public BaseLineB(XAdESCertificatePathValidator certificatePathValidator)
            throws PKIException {
        super(certificatePathValidator);
        // super.getResult() returns the EPES result rather than bResult_, so this builds the chain
        // B -> EPES result.
        bResult_.setChild(super.getResult());
    }

    /**
     * The validation result of the Base Line B
     *
     * @return the validation result of the Base Line B
     */
    @Override
    public XAdESFormValidationResult getResult() {
        return bResult_;
    }

    /**
     * Matching is by exact string through contains, so any URI spelled differently falls into none
     * of the lists.
     */
    private static final ArrayList CAN_METHOD_NO_COMMENTS = new ArrayList() {
        {
            add("http://www.w3.org/2006/12/xml-c14n11");
            add("http://www.w3.org/2001/10/xml-exc-c14n#");
            add("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        }
    };

    private static final ArrayList CAN_METHOD_WITH_COMMENTS = new ArrayList() {
        {
            add("http://www.w3.org/2006/12/xml-c14n11#WithComments");
            add("http://www.w3.org/2001/10/xml-exc-c14n#WithComments");
            add("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
        }
    };

    /**
     * A transform whose algorithm is listed here counts as recommended; any other algorithm is
     * passed on to checkCanonicalizationMethod.
     */
    private static final ArrayList TRANS_METHODS = new ArrayList() {
        {
            add("http://www.w3.org/2000/09/xmldsig#base64");
            add("http://www.w3.org/TR/1999/REC-xpath-19991116");
            add("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
            add("http://www.w3.org/TR/1999/REC-xslt-19991116");
            add("http://www.w3.org/2002/06/xmldsig-filter2");
            add("http://schemas.openxmlformats.org/package/2006/RelationshipTransform");
        }
    };

    /**
     * An algorithm found in neither canonicalization list records nothing at all.
     */
    private void checkCanonicalizationMethod(String used_method) {
        if (CAN_METHOD_NO_COMMENTS.contains(used_method)) {
            bResult_.addSubResult("INFO", "CoreValidation",
                    "The CanonicalizationMethod is a recommended algorithm.");
        } else if (CAN_METHOD_WITH_COMMENTS.contains(used_method)) {
            bResult_
                    .addSubResult(
                            "INFO",
                            "CoreValidation",
                            "The CanonicalizationMethod is NOT a recommended algorithm. Should be an algorithm without comments.");
        }
    }

    /**
     * Lets the inherited check grade a missing SignaturePolicyIdentifier as INFO.
     */
    @Override
    protected String getNoSignaturePolicyIdentifierResult() {
        return "INFO";
    }

    @Override
    protected void coreValidate(XAdESSignature xadesSignature,
                                XMLValidateContext validateContext) throws XMLSignatureException {
        // The inherited core validation runs first; the KeyInfo selector result and the
        // issuer-serial map are inherited fields read afterwards.
        super.coreValidate(xadesSignature, validateContext);

        List certificates = dsKeyInfokeySelectorResult_.getCertificates();

        // With no KeyInfo certificates the SigningCertificate match is skipped entirely and only
        // INCOMPLETE is recorded.
        if (certificates.isEmpty()) {
            bResult_
                    .addSubResult(
                            "INCOMPLETE",
                            "CoreValidation",
                            "There are no X509 Certificates in the KeyInfo, but the Signer Certificate should be there.");
        } else {
            try {
                // A null anywhere along this chain, a null CertID list or a null IssuerSerial
                // throws NullPointerException, which the catch below turns into INCOMPLETE.
                SigningCertificate sig_cert = xadesSignature
                        .getQualifyingProperties().getSignedProperties()
                        .getSignedSignatureProperties().getSigningCertificate();

                List cert_ids = sig_cert.getCertIDs();
                boolean found_signer_cert = false;

                Iterator iter = cert_ids.iterator();

                while (iter.hasNext()) {
                    CertID current_cert = (CertID) iter.next();
                    // A URI only adds INFO and does not stop the matching.
                    if (current_cert.getURI() != null) {
                        bResult_
                                .addSubResult("INFO",
                                        "SigningCertificate",
                                        "The optional URI attribute for CertID should not be present.");
                    }
                    // lookup key: "<serial number>\<issuer name>"
                    String key = current_cert.getIssuerSerial().getSerialNumber()
                            .toString()
                            + "\\"
                            + current_cert.getIssuerSerial().getIssuerName();
                    // The key must equal the map's key string exactly; for example, serial 12345
                    // and issuer "CN=CA" give "12345\CN=CA".
                    if (issuerSerialToKeyInfoCertificates_.containsKey(key)) {
                        found_signer_cert = true;
                        // One match is enough, so CertIDs after it are not examined and get no URI
                        // INFO.
                        break;
                    }
                }
                if (found_signer_cert) {
                    bResult_.addSubResult("VALID",
                            "SigningCertificate", "The signer certificate is present in X509 Data.");
                } else {
                    bResult_.addSubResult("INVALID",
                            "SigningCertificate", "The signer certificate is NOT present in X509 Data.");
                }
            } catch (NullPointerException e) {
                bResult_.addSubResult("INCOMPLETE",
                        "SigningCertificate",
                        "The Signing Certificate property have to be present!");
            }
        }
    }

    @Override
    public XAdESFormValidationResult validate(XAdESSignature xadesSignature,
                                              XMLValidateContext validateContext) throws XMLSignatureException,
            URIReferenceException, TransformException {

        super.validate(xadesSignature, validateContext);

        // The SignedInfo canonicalization method is graded the same way as the canonicalization
        // transforms below.
        checkCanonicalizationMethod(xadesSignature.getSignedInfo()
                .getCanonicalizationMethod().getAlgorithm());

        List references = xadesSignature.getSignedInfo().getReferences();

        Iterator refs_iter = references.iterator();
        while (refs_iter.hasNext()) {
            Reference current_reference = (Reference) refs_iter.next();
            List transforms = current_reference.getTransforms();
            // A reference without transforms adds no sub-result.
            if (transforms.isEmpty()) {
                continue;
            }
            Iterator trans_iter = transforms.iterator();
            while (trans_iter.hasNext()) {
                Transform current_transform = (Transform) trans_iter.next();
                // Each recommended transform adds its own INFO, so two such transforms produce two
                // identical entries.
                if (TRANS_METHODS.contains(current_transform
                        .getAlgorithm())) {
                    bResult_
                            .addSubResult(
                                    "INFO",
                                    "CoreValidation",
                                    "The Transform's algorithm is set to a recommended method!");
                } else {
                    // A transform that is neither recommended nor a listed canonicalization method
                    // is left unrecorded.
                    checkCanonicalizationMethod(current_transform
                            .getAlgorithm());
                }
            }
        }
        return bResult_;
    }

    @Override
    protected boolean dataObjectFormatsPreChecks(
            DataObjectFormat[] dataObjectFormats, List references) {

        // The SignedProperties reference needs no format, so 3 references need exactly 2
        // DataObjectFormats; a null array or any other count gives INCOMPLETE and false.
        if (dataObjectFormats == null
                || dataObjectFormats.length + 1 != references.size()) {
            bResult_
                    .addSubResult(
                            "INCOMPLETE",
                            "DataObjectFormat",
                            "There should be as many DataObjectFormats +1 as References");
            return false;
        }
        return true;
    }

    @Override
    protected void dataObjectFormatPostChecks(List references) {

        /* of the remaining ds:References only 1 is allowed */
        /* it have to be the SignedProperties reference */
        try {
            // Passes only when exactly one reference remains and its Type is the SignedProperties
            // URI; an empty list or a different type is INVALID.
            if (references.size() == 1
                    && ((Reference) references.get(0)).getType().equals(
                    "http://uri.etsi.org/01903#SignedProperties")) {

                bResult_.addSubResult("VALID", "DataObjectFormat",
                        "All ds:References are referenced by a DataObjectFormat");
            } else {
                bResult_
                        .addSubResult("INVALID", "DataObjectFormat",
                                "NOT all ds:References are referenced by a DataObjectFormat");
            }
        } catch (NullPointerException e) {
            // A reference with a null Type throws NullPointerException from equals and is treated
            // like a mismatch.
            bResult_.addSubResult("INVALID", "DataObjectFormat",
                    "NOT all ds:References are referenced by a DataObjectFormat");
        }
    }
}
