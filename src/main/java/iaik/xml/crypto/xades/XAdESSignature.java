package iaik.xml.crypto.xades;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;

/**
 * An XML signature that carries XAdES qualifying properties
 * (<code>ds:Signature</code> with a <code>QualifyingProperties</code> object)
 * as specified by ETSI TS 101 903.
 * The <code>append</code> methods extend a signed (or unmarshalled) signature by unsigned
 * properties.
 */
public interface XAdESSignature extends XMLSignature {

  /**
   * Returns the <code>QualifyingProperties</code> of this signature.
   * @return the qualifying properties, or <code>null</code> if there are none.
   */
  public abstract QualifyingProperties getQualifyingProperties();

  /**
   * Appends a <code>CounterSignature</code>.
   * @param counterSignature the counter signature.
   * @param context the extension context: a DOM context; for time-stamps it holds a
   * <code>TimeStampProcessor</code>.
   * @throws MarshalException if the property cannot be marshalled.
   * @throws XMLSignatureException if the property cannot be made, e.g. a time-stamp cannot be
   * produced.
   */
  public abstract void appendCounterSignature(CounterSignature counterSignature,
      XMLExtendContext context) throws MarshalException, XMLSignatureException;

  /**
   * Appends a <code>SignatureTimeStamp</code> and produces its time-stamp.
   * @param signatureTimeStamp the time-stamp property.
   * @param context the extension context: a DOM context; for time-stamps it holds a
   * <code>TimeStampProcessor</code>.
   * @throws MarshalException if the property cannot be marshalled.
   * @throws XMLSignatureException if the property cannot be made, e.g. a time-stamp cannot be
   * produced.
   */
  public abstract void appendSignatureTimeStamp(SignatureTimeStamp signatureTimeStamp,
      XMLExtendContext context) throws MarshalException, XMLSignatureException;

  /**
   * Appends the validation references. Any of them may be <code>null</code>, but not all.
   * @param completeCertificateRefs the certificate references.
   * @param completeRevocationRefs the revocation references.
   * @param attributeCertificateRefs the attribute authority certificate references.
   * @param attributeRevocationRefs the attribute authority revocation references.
   * @param context the extension context: a DOM context; for time-stamps it holds a
   * <code>TimeStampProcessor</code>.
   * @throws MarshalException if the property cannot be marshalled.
   * @throws XMLSignatureException if the property cannot be made, e.g. a time-stamp cannot be
   * produced.
   */
  public abstract void appendValidationRefs(CompleteCertificateRefs completeCertificateRefs,
      CompleteRevocationRefs completeRevocationRefs,
      AttributeCertificateRefs attributeCertificateRefs,
      AttributeRevocationRefs attributeRevocationRefs,
      XMLExtendContext context) throws MarshalException, XMLSignatureException;

  /**
   * Appends the validation references in the v1.4.1 form. Any of them may be <code>null</code>,
   * but not all.
   * @param completeCertificateRefsV2 the certificate references.
   * @param completeRevocationRefs the revocation references.
   * @param attributeCertificateRefsV2 the attribute authority certificate references.
   * @param attributeRevocationRefs the attribute authority revocation references.
   * @param context the extension context: a DOM context; for time-stamps it holds a
   * <code>TimeStampProcessor</code>.
   * @throws MarshalException if the property cannot be marshalled.
   * @throws XMLSignatureException if the property cannot be made, e.g. a time-stamp cannot be
   * produced.
   */
  public abstract void appendValidationRefsV2(CompleteCertificateRefsV2 completeCertificateRefsV2,
      CompleteRevocationRefs completeRevocationRefs,
      AttributeCertificateRefsV2 attributeCertificateRefsV2,
      AttributeRevocationRefs attributeRevocationRefs,
      XMLExtendContext context) throws MarshalException, XMLSignatureException;

  /**
   * Appends a <code>SigAndRefsTimeStamp</code> and produces its time-stamp.
   * @param timeStamp the time-stamp property.
   * @param context the extension context: a DOM context; for time-stamps it holds a
   * <code>TimeStampProcessor</code>.
   * @throws MarshalException if the property cannot be marshalled.
   * @throws XMLSignatureException if the property cannot be made, e.g. a time-stamp cannot be
   * produced.
   */
  public abstract void appendValidationRefsTimeStamp(SigAndRefsTimeStamp timeStamp,
      XMLExtendContext context) throws MarshalException, XMLSignatureException;

  /**
   * Appends a <code>SigAndRefsTimeStampV2</code> and produces its time-stamp.
   * @param timeStamp the time-stamp property.
   * @param context the extension context: a DOM context; for time-stamps it holds a
   * <code>TimeStampProcessor</code>.
   * @throws MarshalException if the property cannot be marshalled.
   * @throws XMLSignatureException if the property cannot be made, e.g. a time-stamp cannot be
   * produced.
   */
  public abstract void appendValidationRefsTimeStampV2(SigAndRefsTimeStampV2 timeStamp,
      XMLExtendContext context) throws MarshalException, XMLSignatureException;

  /**
   * Appends a <code>RefsOnlyTimeStamp</code> and produces its time-stamp.
   * @param timeStamp the time-stamp property.
   * @param context the extension context: a DOM context; for time-stamps it holds a
   * <code>TimeStampProcessor</code>.
   * @throws MarshalException if the property cannot be marshalled.
   * @throws XMLSignatureException if the property cannot be made, e.g. a time-stamp cannot be
   * produced.
   */
  public abstract void appendValidationRefsTimeStamp(RefsOnlyTimeStamp timeStamp,
      XMLExtendContext context) throws MarshalException, XMLSignatureException;

  /**
   * Appends a <code>RefsOnlyTimeStampV2</code> and produces its time-stamp.
   * @param timeStamp the time-stamp property.
   * @param context the extension context: a DOM context; for time-stamps it holds a
   * <code>TimeStampProcessor</code>.
   * @throws MarshalException if the property cannot be marshalled.
   * @throws XMLSignatureException if the property cannot be made, e.g. a time-stamp cannot be
   * produced.
   */
  public abstract void appendValidationRefsTimeStampV2(RefsOnlyTimeStampV2 timeStamp,
      XMLExtendContext context) throws MarshalException, XMLSignatureException;

  /**
   * Appends the validation values. Any of them may be <code>null</code>, but not all.
   * @param certificateValues the certificates.
   * @param revocationValues the revocation data.
   * @param attrAuthoritiesCertValues the attribute authority certificates.
   * @param attributeRevocationValues the attribute authority revocation data.
   * @param context the extension context: a DOM context; for time-stamps it holds a
   * <code>TimeStampProcessor</code>.
   * @throws MarshalException if the property cannot be marshalled.
   * @throws XMLSignatureException if the property cannot be made, e.g. a time-stamp cannot be
   * produced.
   */
  public abstract void appendValidationValues(CertificateValues certificateValues,
      RevocationValues revocationValues, AttrAuthoritiesCertValues attrAuthoritiesCertValues,
      AttributeRevocationValues attributeRevocationValues,
      XMLExtendContext context) throws MarshalException, XMLSignatureException;

  /**
   * Appends an <code>ArchiveTimeStamp</code> and produces its time-stamp.
   * @param timeStamp the time-stamp property.
   * @param context the extension context: a DOM context; for time-stamps it holds a
   * <code>TimeStampProcessor</code>.
   * @throws MarshalException if the property cannot be marshalled.
   * @throws XMLSignatureException if the property cannot be made, e.g. a time-stamp cannot be
   * produced.
   */
  public abstract void appendArchiveTimeStamp(ArchiveTimeStamp timeStamp,
      XMLExtendContext context) throws MarshalException, XMLSignatureException;

  /**
   * Appends a <code>TimeStampValidationData</code> property.
   * @param timeStampValidationData the validation data.
   * @param context the extension context: a DOM context; for time-stamps it holds a
   * <code>TimeStampProcessor</code>.
   * @throws MarshalException if the property cannot be marshalled.
   * @throws XMLSignatureException if the property cannot be made, e.g. a time-stamp cannot be
   * produced.
   */
  public abstract void appendTimeStampValidationData(
      TimeStampValidationData timeStampValidationData,
      XMLExtendContext context) throws MarshalException, XMLSignatureException;

  /**
   * Appends a <code>SignaturePolicyStore</code> property.
   * @param signaturePolicyStore the policy store.
   * @param context the extension context: a DOM context; for time-stamps it holds a
   * <code>TimeStampProcessor</code>.
   * @throws MarshalException if the property cannot be marshalled.
   * @throws XMLSignatureException if the property cannot be made, e.g. a time-stamp cannot be
   * produced.
   */
  public abstract void appendSignaturePolicyStore(SignaturePolicyStore signaturePolicyStore,
      XMLExtendContext context) throws MarshalException, XMLSignatureException;

  /**
   * Appends a <code>RenewedDigests</code> property.
   * @param renewedDigests the renewed digests.
   * @param context the extension context: a DOM context; for time-stamps it holds a
   * <code>TimeStampProcessor</code>.
   * @throws MarshalException if the property cannot be marshalled.
   * @throws XMLSignatureException if the property cannot be made, e.g. a time-stamp cannot be
   * produced.
   */
  public abstract void appendRenewedDigests(RenewedDigests renewedDigests,
      XMLExtendContext context) throws MarshalException, XMLSignatureException;

  /**
   * Appends an <code>UnsignedDataObjectProperty</code>.
   * @param property the property.
   * @param context the extension context: a DOM context; for time-stamps it holds a
   * <code>TimeStampProcessor</code>.
   * @throws MarshalException if the property cannot be marshalled.
   * @throws XMLSignatureException if the property cannot be made, e.g. a time-stamp cannot be
   * produced.
   */
  public abstract void appendUnsignedDataObjectProperty(UnsignedDataObjectProperty property,
      XMLExtendContext context) throws MarshalException, XMLSignatureException;

}
