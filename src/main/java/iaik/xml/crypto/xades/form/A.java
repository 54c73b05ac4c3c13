package iaik.xml.crypto.xades.form;

import iaik.pki.PKIException;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.CompleteRevocationRefs;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * The Form A validation
 *
 */
public class A extends XL {

    /**
     * The result of the Form A validation
     */
    private XAdESFormValidationResult aResult_;

    /**
     * Instantiates a new form A with a given CertificatePathValidator
     *
     * @param certificatePathValidator The validator used for certificate validation
     * @throws PKIException If the underlying validation setup fails
     */
    public A(XAdESCertificatePathValidator certificatePathValidator)
            throws PKIException {
        super(certificatePathValidator);
        aResult_ = new XAdESFormValidationResult("A");
        // The lower form's result is read through super, because this class's getResult override
        // would return aResult_ itself. That result is nested as the child, so the form A report
        // contains the inherited checks.
        aResult_.setChild(super.getResult());
        archiveTimeStampTime_ = new BES.SortedDateToXAdESTimeStampMapWithOverflow();
    }

    /**
     * The validation result of the Form A
     *
     * @return the validation result of the Form A
     */
    @Override
    public XAdESFormValidationResult getResult() {
        return aResult_;
    }

    /**
     * Instantiates a new Form A with a given CertificatePathValidator and if
     * additional certificate path check to be executed
     *
     * @param certificatePathValidator The validator used for certificate validation
     * @param additionalPKICheck       If additional certificate path check to be executed
     * @throws PKIException If the underlying validation setup fails
     */
    public A(XAdESCertificatePathValidator certificatePathValidator,
             boolean additionalPKICheck) throws PKIException {
        super(certificatePathValidator, additionalPKICheck);

        aResult_ = new XAdESFormValidationResult("A");
        aResult_.setChild(super.getResult());
        archiveTimeStampTime_ = new BES.SortedDateToXAdESTimeStampMapWithOverflow();
    }

    @Override
    protected void isCompleteCertificateRefsRequired(List certs) {
        // For form A, a missing CompleteCertificateRefs is only recorded as INFO, and the certs
        // argument is ignored.
        aResult_.addSubResult("INFO", "CompleteCertificateRefs",
                "For form A CompleteCertificateRefs is not mandatory");
    }

    @Override
    protected void isCompleteRevocationRefsRequired(
            CompleteRevocationRefs completeRevocationRefs) {
        // As for the certificate refs, this only records an INFO entry and does not judge the
        // argument.
        aResult_.addSubResult("INFO", "CompleteRevocationRefs",
                "For form A CompleteRevocationRefs is not mandatory");
    }

    @Override
    public XAdESFormValidationResult validate(XAdESSignature xadesSignature, XMLValidateContext validateContext)
            throws XMLSignatureException, URIReferenceException,
            TransformException {
        // The inherited form checks run first and record into the child result. The archive time
        // stamp entries are then added to aResult_.
        super.validate(xadesSignature, validateContext);

        /*
         * ArchiveTimeStamp: mandatory for form A, a missing property chain
         * yields an empty list, which is recorded as INCOMPLETE
         */

        List<XAdESTimeStamp> archiveTimestamp;

        try {
            // A null anywhere along this property chain throws NullPointerException, which is
            // treated as having no archive time stamps.
            archiveTimestamp = xadesSignature.getQualifyingProperties()
                    .getUnsignedProperties().getUnsignedSignatureProperties()
                    .getArchiveTimeStamps();
        } catch (NullPointerException e) {
            archiveTimestamp = new ArrayList<XAdESTimeStamp>();
        }
        if (archiveTimestamp.isEmpty()) {
            aResult_.addSubResult("INCOMPLETE", "ArchiveTimeStamp",
                    "At least one ArchiveTimeStamp has to be present in the signature");
        }

        Iterator timeStampIt = archiveTimestamp.iterator();
        while (timeStampIt.hasNext()) {

            XAdESTimeStamp archiveTimeStamp = (XAdESTimeStamp) timeStampIt.next();

            // An invalid time stamp does not stop the loop, so every archive time stamp gets its
            // own VALID or INVALID entry.
            if (!archiveTimeStamp.validate(validateContext))
                aResult_.addSubResult("INVALID",
                        "ArchiveTimeStamp", "ArchiveTimeStamp invalid");
            else {
                aResult_.addSubResult("VALID",
                        "ArchiveTimeStamp", "Timestamp valid");
                // Only a time stamp that validated has its time checked and recorded.
                checkArchiveTimestamp(archiveTimeStamp);
            }
        }
        return aResult_;
    }

    private void checkArchiveTimestamp(XAdESTimeStamp archiveTimeStamp) {
        FormUtil.checkArchiveTimestamp(archiveTimeStamp, this);
    }
}
