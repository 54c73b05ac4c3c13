package iaik.xml.crypto.xades;

import iaik.xml.crypto.xades.timestamp.TimeStampException;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;

import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.XMLSignatureException;

/**
 * Abstract base interface of the XAdES time-stamp properties (<code>AllDataObjectsTimeStamp</code>,
 * <code>IndividualDataObjectsTimeStamp</code>, <code>SignatureTimeStamp</code>,
 * <code>SigAndRefsTimeStamp</code>, <code>RefsOnlyTimeStamp</code>, <code>ArchiveTimeStamp</code>)
 * as specified by ETSI TS 101 903 (XAdESTimeStampType).
 */
public interface XAdESTimeStamp extends XMLStructure {

  /**
   * Returns the value of the <code>Id</code> attribute of this element.
   * @return the Id, or <code>null</code> if the element has none.
   */
  public abstract String getId();

  /**
   * Returns the Id of the <code>EncapsulatedTimeStamp</code> child holding the token.
   * @return the Id, or <code>null</code> if it has none.
   */
  public abstract String getTokenId();

  /**
   * Returns the <code>Include</code> elements naming the data objects
   * covered by this time-stamp.
   * @return the list of <code>Include</code>s; empty if there are none.
   */
  public abstract List getIncludes();

  /**
   * Returns the canonicalization method applied to the time-stamped XML input; inclusive
   * canonicalization if the element names none.
   * @return the canonicalization method.
   * @throws NoSuchAlgorithmException if the default canonicalization method is not available.
   */
  public abstract CanonicalizationMethod getCanonicalizationMethod(
      ) throws NoSuchAlgorithmException;

  /**
   * Returns the time-stamp token encapsulated in this element.
   * @return the time-stamp token, or <code>null</code> if none has been produced yet.
   */
  public abstract TimeStampToken getTimeStampToken();

  /**
   * Returns the bytes that were (or will be) time-stamped. They are kept only
   * when reference caching (<code>javax.xml.crypto.dsig.cacheReference</code>) is enabled in the
   * context.
   * @return the time-stamped input, or <code>null</code> if it was not cached.
   */
  public abstract InputStream getTimeStampInputStream();

  /**
   * Gets a time-stamp token over the given data from the <code>TimeStampProcessor</code> held
   * in the context under the key
   * <code>"iaik.xml.crypto.xades.timestamp.TimeStampProcessor"</code>.
   * @param octetStreamData the data to time-stamp.
   * @param context the context holding the time-stamp processor.
   * @return the time-stamp token.
   * @throws TimeStampException if the time-stamp authority fails to deliver a token.
   * @throws MarshalException if the context holds no time-stamp processor.
   */
  public abstract TimeStampToken produceTimeStamp(OctetStreamData octetStreamData,
      DOMCryptoContext context) throws TimeStampException, MarshalException;

  /**
   * Builds the time-stamp input from the data covered by this time-stamp, gets a token for it
   * and appends it to this element. Does nothing if a token is already present.
   * @param context the context holding the time-stamp processor.
   * @throws XMLSignatureException if the input cannot be built or the time-stamp cannot be
   * produced.
   * @throws MarshalException if the token cannot be marshalled.
   */
  public abstract void produceAndAppendTimeStamp(
      DOMCryptoContext context) throws XMLSignatureException, MarshalException;

  /**
   * Validates this time-stamp: rebuilds the time-stamped input and checks it against the
   * message imprint of the token.
   * @param context the validation context; a DOM validation context is required.
   * @return <code>true</code> if the imprint matches, <code>false</code> otherwise.
   * @throws XMLSignatureException if the input cannot be built or the token cannot be checked.
   */
  public abstract boolean validate(XMLCryptoContext context) throws XMLSignatureException;

}
