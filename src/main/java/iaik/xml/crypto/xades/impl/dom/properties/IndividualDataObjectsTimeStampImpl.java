package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.Include;
import iaik.xml.crypto.xades.IndividualDataObjectsTimeStamp;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

/**
 * A time-stamp over the digest inputs of chosen ds:References, named by Include elements whose
 * referencedData flag must be true.
 */
public class IndividualDataObjectsTimeStampImpl
extends XAdESTimeStampImpl
implements IndividualDataObjectsTimeStamp {

  /**
   * Creates a <code>IndividualDataObjectsTimeStampImpl</code> from the specified DOM 
   * Element.
   *
   * @param node the Element that contains the DOM content of a 
   *  <tt>IndividualDataObjectsTimeStamp</tt> to unmarshal.
   * @param context the XMLCryptoContext to use for unmarshalling.
   *
   * @throws MarshalException if a marshalling error occurs.
   */
  public IndividualDataObjectsTimeStampImpl(DOMCryptoContext context, Node node)
    throws MarshalException {
    
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }
  
  private static String xades132Error = "According to XAdES ETSI TS 101 903 V1.3.2 section 7.2.10 this property uses the explicit/include mechanism only.";

  /**
   * Rejects a null or empty list and any Include whose referencedData is not true; an unset flag
   * counts as false and is rejected too.
   */
  private static List checkXAdES132(List includes) {
    if (includes == null || includes.isEmpty()) {
      throw new IllegalArgumentException(xades132Error);
    }
    Iterator it = includes.iterator();
    while (it.hasNext()) {
      Include include = (Include)it.next();
      if (!include.referencedData()) {
        throw new IllegalArgumentException("Value of \"referencedData\" attribute must be \"true\" in Includes of IndividualDataObjectsTimeStamp.");
      }
    }
    return includes;
  }
  
  /**
   * Creates a <tt>IndividualDataObjectsTimeStampImpl</tt> instance.
   *
   * @param includes a list containing <tt>Include</tt> objects.
   * At least one must be specified. The 'referencedData' flag MUST be set to true.
   * @param cm the CanonicalizationMethod to use for this TimeStamp.
   * @param id the Id of this TimeStamp.
   * @param tokenId the Id of the time-stamp token.
   * @throws IllegalArgumentException if <tt>includes</tt> is <tt>null</tt> or empty
   * or contains an <tt>Include</tt> whose 'referencedData' flag is not true.
   */
  public IndividualDataObjectsTimeStampImpl(List includes,
      CanonicalizationMethodImpl cm, String id,
      String tokenId) {
    
    // The check is written as the argument to super because the super call must be the first
    // statement, so bad input fails before any state is set.
    super(checkXAdES132(includes), cm, id, tokenId);
  }
    
  /*
   * IMPORTANT:
   * Note that the implementation of this method relies on the implementation 
   * of the method ReferenceImpl.getDigestInputStream() !!
   * 
   * (non-Javadoc)
   * @see iaik.xml.crypto.xades.impl.dom.properties.XAdESTimeStampImpl#getTimeStampInput(javax.xml.crypto.dom.DOMCryptoContext)
   */
  InputStream getTimeStampInput (DOMCryptoContext context) throws XMLSignatureException {

    // Unmarshalled instances never pass through checkXAdES132, so the empty case is checked again
    // here.
    if (includes_.isEmpty()) {
      throw new XMLSignatureException(xades132Error);
    }
    Vector streams = new Vector();
    InputStream is;
    Iterator iter = includes_.iterator();

    while (iter.hasNext()) {
      // Each entry must be an IncludeImpl; any other Include implementation fails the cast.
      IncludeImpl includeImpl = (IncludeImpl)iter.next();
      // ask the include for the digest input of the referenced ds:Reference
      try {
        is = includeImpl.dereferenceDsReferenceDigestInputs(context);
        // A null stream contributes no bytes to the time-stamp input.
        if (is != null) {
          streams.add(is);
        }
      } catch (NoSuchAlgorithmException e) {
        // All three dereferencing failures are wrapped the same way, keeping the cause.
        throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
      } catch (URIReferenceException e) {
        throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
      } catch (TransformException e) {
        throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
      }
    }

    // Streams are joined in list order: for Includes A then B the input is A's bytes followed by
    // B's, so reordering the Includes changes what is time-stamped.
    return new SequenceInputStream(streams.elements());
  }
  
  public String getLocalName() {
    return "IndividualDataObjectsTimeStamp";
  }
}
