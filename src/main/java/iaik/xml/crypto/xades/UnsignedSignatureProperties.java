package iaik.xml.crypto.xades;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * <code>UnsignedSignatureProperties</code> element
 * as specified by ETSI TS 101 903.
 * The unsigned properties that qualify the signature itself: counter signatures,
 * time-stamps and validation data.
 */
public interface UnsignedSignatureProperties extends XMLStructure {

  /**
   * Returns the value of the <code>Id</code> attribute of this element.
   * @return the Id, or <code>null</code> if the element has none.
   */
  public abstract String getId();

  /**
   * Returns the <code>CounterSignature</code> properties.
   * @return the list of <code>CounterSignature</code>s.
   */
  public abstract List getCounterSignatures();

  /**
   * Returns the <code>SignatureTimeStamp</code> properties.
   * @return the list of <code>SignatureTimeStamp</code>s.
   */
  public abstract List getSignatureTimeStamps();

  /**
   * Returns the <code>CompleteCertificateRefs</code> property.
   * @return the property, or <code>null</code> if absent.
   */
  public abstract CompleteCertificateRefs getCompleteCertificateRefs();

  /**
   * Returns the <code>CompleteCertificateRefsV2</code> property.
   * @return the property, or <code>null</code> if absent.
   */
  public abstract CompleteCertificateRefsV2 getCompleteCertificateRefsV2();

  /**
   * Returns the <code>CompleteRevocationRefs</code> property.
   * @return the property, or <code>null</code> if absent.
   */
  public abstract CompleteRevocationRefs getCompleteRevocationRefs();

  /**
   * Returns the <code>AttributeCertificateRefs</code> property.
   * @return the property, or <code>null</code> if absent.
   */
  public abstract AttributeCertificateRefs getAttributeCertificateRefs();

  /**
   * Returns the <code>AttributeCertificateRefsV2</code> property.
   * @return the property, or <code>null</code> if absent.
   */
  public abstract AttributeCertificateRefsV2 getAttributeCertificateRefsV2();

  /**
   * Returns the <code>AttributeRevocationRefs</code> property.
   * @return the property, or <code>null</code> if absent.
   */
  public abstract AttributeRevocationRefs getAttributeRevocationRefs();

  /**
   * Returns the <code>SigAndRefsTimeStamp</code>, <code>RefsOnlyTimeStamp</code> properties
   * and their V2 forms.
   * @return the list of time-stamps over the validation references.
   */
  public abstract List getRefsTimeStamps();

  /**
   * Returns the <code>CertificateValues</code> property.
   * @return the property, or <code>null</code> if absent.
   */
  public abstract CertificateValues getCertificateValues();

  /**
   * Returns the <code>RevocationValues</code> property.
   * @return the property, or <code>null</code> if absent.
   */
  public abstract RevocationValues getRevocationValues();

  /**
   * Returns the <code>AttrAuthoritiesCertValues</code> property.
   * @return the property, or <code>null</code> if absent.
   */
  public abstract AttrAuthoritiesCertValues getAttrAuthoritiesCertValues();

  /**
   * Returns the <code>AttributeRevocationValues</code> property.
   * @return the property, or <code>null</code> if absent.
   */
  public abstract AttributeRevocationValues getAttributeRevocationValues();

  /**
   * Returns the <code>ArchiveTimeStamp</code> properties.
   * @return the list of <code>ArchiveTimeStamp</code>s.
   */
  public abstract List getArchiveTimeStamps();

  /**
   * Returns the <code>TimeStampValidationData</code> property that follows the given time-stamp.
   * @param timeStamp a time-stamp of these properties.
   * @return the validation data of the time-stamp, or <code>null</code> if there is none.
   */
  public abstract TimeStampValidationData getTimestampValidationData(XAdESTimeStamp timeStamp);

  /**
   * Returns the <code>SignaturePolicyStore</code> property.
   * @return the property, or <code>null</code> if absent.
   */
  public abstract SignaturePolicyStore getSignaturePolicyStore();

  /**
   * Returns the <code>RenewedDigests</code> property.
   * @return the property, or <code>null</code> if absent.
   */
  public abstract RenewedDigests getRenewedDigests();

}
