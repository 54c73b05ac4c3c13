package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.CRLNumber;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.xades.CRLIdentifier;
import iaik.xml.crypto.xades.CRLRef;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>
 *  A DOM-based implementation of the <code>iaik.xml.crypto.xades.CRLRef</code> interface.
 * </p>
 *
 * @see    iaik.xml.crypto.xades.CRLRef
 */
public class CRLRefImpl extends XadesDOMStructure implements CRLRef {
  /**
   * The CRL identifier sub-element of this data structure.
   */
  private CRLIdentifierImpl crlIdentifier_;
  
  /**
   * The DigestAlgAndValue sub-element of this data structure.
   */
  private DigestAlgAndValueImpl digestAlgAndValue_;

  /**
   * An input stream yielding data from a CRL encoded.
   */
  private InputStream digestInputStream_;
  
  /**
   * Digest computed by the last validate call that dereferenced or was given data. Later validate
   * calls with no data compare against it instead of fetching again. It stays null until validate
   * has hashed something.
   */
  private byte[] calculatedDigestValue_;
  
  /**
   * Constructs a CRLRefImpl from the CRLRef element stored as the specified <code>node</code> 
   * in the specified <code>context</code>.
   *
   * @param context the context in which the data structure to unmarshal is stored.
   * @param node the node from which the data structure should be constructed
   * @exception NullPointerException if <code>context</code> is <code>null</code>
   * @exception javax.xml.crypto.MarshalException if the content of node is invalid.
   */
  public CRLRefImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    
    if (context == null)
      throw new NullPointerException("Argument 'context' must not be null");
    
    // unmarshal fills crlIdentifier_ and digestAlgAndValue_ through putChildStructure. If the
    // element lacks either child, the reference is incomplete.
    unmarshal(context);

    if((crlIdentifier_ == null) || (digestAlgAndValue_ == null))
      throw new MarshalException("The content of element '" + node + 
          "' is not complete.");
  } // CRLRefImpl

  /**
   * Constructs a new  CRLRefImpl as defined by the specified <code>crlIdentifier</code> and <code>
   * digestAlgAndVal</code> arguments.
   *
   * @param crlIdentifier the crl identifier sub-element of the crl reference
   * @param digestAlgAndVal the digest algorithm sub-element of the crl reference
   * @exception NullPointerException if the specified <code>crlIdentifier</code> or <code>
   *    digestAlgAndVal</code> is <code>null</code>
   */
  public CRLRefImpl(CRLIdentifierImpl crlIdentifier, DigestAlgAndValueImpl digestAlgAndVal) {
    // Both sub-elements are taken as given. marshal computes a digest only if digestAlgAndVal has
    // no value, and then the CRL is fetched through the identifier's URI.
    if (crlIdentifier == null)
      throw new NullPointerException("Argument 'crlIdentifier' must not be null.");
    
    crlIdentifier_ = crlIdentifier;

    if (digestAlgAndVal == null)
      throw new NullPointerException("Argument 'digestAlgAndValue' must not be null.");
    
    digestAlgAndValue_ = digestAlgAndVal;
  } // CRLRefImpl
  
  /**
   * Constructs a new  CRLRefImpl for the specified CRL  as defined by the <code>crl</code>, 
   * <code>digestMethod</code> and <code>uri</code> arguments. <code>uri</code>
   * denotes the location from where to retrieve the referenced CRL.
   *
   * @param crl an X.509 certificate revocation list.
   * @param digestMethod the digest algorithm to use when calculating a digest from the given <code>crl</code>.
   * @param uri a URI reference that may be used later on for retrieving the referenced CRL.
   * @exception NullPointerException if either <code>crl</code> or <code>
   *    digestMethod</code> is <code>null</code>
   * @exception IllegalArgumentException if the specified <code>crl</code> is an invalid X.509 certificate 
   * revocation list.
   */
  public CRLRefImpl(X509CRL crl, DigestMethodImpl digestMethod, String uri) {
    // The CRL is parsed before digestMethod is checked. An unparsable CRL therefore raises
    // IllegalArgumentException even when digestMethod is null.
    if (crl == null)
      throw new NullPointerException("Argument 'x509CRL' must not be null");
    
    Principal issuerName = crl.getIssuerDN();
    Date issueTime;
    BigInteger number = null;
    try {
      issueTime = crl.getThisUpdate();

      iaik.x509.X509CRL crlIAIK;
      // The CRL number extension is read through the IAIK class, so a CRL from another provider is
      // parsed again from its encoding.
      if (crl instanceof iaik.x509.X509CRL)
        crlIAIK = (iaik.x509.X509CRL)crl;
      else
        crlIAIK = new iaik.x509.X509CRL(crl.getEncoded());
      
      CRLNumber crlNumber = (CRLNumber)crlIAIK.getExtension(CRLNumber.oid);
      // The CRLNumber extension is optional; without it the identifier carries a null number.
      if(crlNumber != null)
        number = crlNumber.getCRLNumber();
      
      crlIdentifier_ = new CRLIdentifierImpl(issuerName, issueTime, number, uri);
      // The encoding is kept as digest input, so marshal hashes this CRL directly and uri is only
      // recorded, never fetched.
      digestInputStream_ = new ByteArrayInputStream(crl.getEncoded());
    } catch (X509ExtensionInitException e) {
      throw new IllegalArgumentException("Argument 'x509CRL' invalid. " + e.getMessage());
    } catch (CRLException e) {
      throw new IllegalArgumentException("Argument 'x509CRL' invalid. " + e.getMessage());
    }

    if (digestMethod == null)
      throw new NullPointerException("Argument 'digestMethod' must not be null.");
    
    // The digest value is left empty here; marshal computes it from digestInputStream_.
    digestAlgAndValue_ = new DigestAlgAndValueImpl(digestMethod);
  } // CRLRefImpl
  
  /**
   * Constructs a new  CRLRefImpl for the data identified by the specified <code>crlIdentifier</code> as 
   * defined by the  <code>crlIdentifier</code>, <code>
   * digestMethod</code> and <code>digestInputData</code> arguments.
   *
   * @param crlIdentifier the crl identifier sub-element of the crl reference
   * @param digestMethod the digest algorithm to use when calculating a digest of all octets yielded by
   * the specified <code>digestInputData</code>
   * @param digestInputData an input stream providing the data to digest.
   * @exception NullPointerException if the specified <code>crlIdentifier</code>, <code>
   *    digestMethod</code> or <code>digestInputData</code> is <code>null</code>
   */
  public CRLRefImpl(CRLIdentifierImpl crlIdentifier, DigestMethodImpl digestMethod, 
      InputStream digestInputData) {
    if (crlIdentifier == null)
      throw new NullPointerException("Argument 'crlIdentifier' must not be null.");
    
    crlIdentifier_ = crlIdentifier;

    if (digestMethod == null)
      throw new NullPointerException("Argument 'digestMethod' must not be null.");
    
    // The digest value is left empty; marshal reads digestInputData to compute it.
    digestAlgAndValue_ = new DigestAlgAndValueImpl(digestMethod);

    if (digestInputData == null)
      throw new NullPointerException("Argument 'digestInputStream' must not be null.");
    
    digestInputStream_ = digestInputData;
  } // CRLRefImpl
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.CRLRef#getDigestAlgAndValue()
   */
  public DigestAlgAndValue getDigestAlgAndValue() {
    return digestAlgAndValue_;
  } // getDigestAlgAndValue

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.CRLRef#getCRLIdentifier()
   */  
  public CRLIdentifier getCRLIdentifier() {
    return crlIdentifier_;
  } // getCRLIdentifier
 
  public String getLocalName() {
    return "CRLRef";
  } // getLocalName

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#getChildStructures()
   */
  protected List getChildStructures() {
    List childStructures = super.getChildStructures();
    // Added without a null check because every constructor that returns normally has set it.
    childStructures.add(digestAlgAndValue_);
    if(crlIdentifier_ != null)
      childStructures.add(crlIdentifier_);
    
    return childStructures;
  } // getChildStructures
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#putChildStructure(iaik.xml.crypto.dom.DOMStructure)
   */
  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);
    
    if (childStructure instanceof DigestAlgAndValueImpl)
      digestAlgAndValue_ = (DigestAlgAndValueImpl) childStructure;
    else if (childStructure instanceof CRLIdentifierImpl)
      crlIdentifier_ = (CRLIdentifierImpl) childStructure;
  } // putChildStructure
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Node, org.w3c.dom.Node)
   */
  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
    Node node = super.marshal(context, parent, nextSibling);

    // if no DigestValue is set in DigestMethod
    // calculate the digest now and set in DigestValue
    if(digestAlgAndValue_.getDigestValue() == null) {
      try {
        InputStream digestInputData = digestInputStream_;
        // A stream given to a constructor takes precedence. Otherwise the CRL is dereferenced
        // through the identifier's URI, and only an octet stream can be hashed.
        if(digestInputData == null) {
          Data dereferencedData = getDigestInputData(context);
          if(dereferencedData instanceof OctetStreamData)
            digestInputData = ((OctetStreamData)dereferencedData).getOctetStream();
          else
            throw new MarshalException("Failed to calculate CRL digest. Digest input must be octets.");
        }
                    
      // The digest is appended to the element built by super.marshal, so that call must come
      // first. Once a value is set, later marshal calls skip this block, so the stream is read at
      // most once here.
      digestAlgAndValue_.calculateAndAppendDigestValue(context, digestInputData );
      } catch (XMLSignatureException e) {
        throw new MarshalException("Failed to calculate CRL digest.", e);
      } catch (IOException e) {
        throw new MarshalException("Failed to calculate CRL digest.", e);
      } 
    }
    return node;
  } // marshal
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.CRLRef#validate(javax.xml.crypto.XMLCryptoContext, javax.xml.crypto.Data)
   */
  public boolean validate(XMLCryptoContext context, Data digestInputData) throws XMLSignatureException {
    if (context == null)
      throw new NullPointerException("Argument 'context' must not be null.");

    // Without new data, a digest cached by an earlier call is compared again and nothing is
    // dereferenced.
    if ((digestInputData == null) && (calculatedDigestValue_ != null))
      return Arrays.equals(digestAlgAndValue_.getDigestValue(), calculatedDigestValue_);
    
    // we may need to distribute some namespace nodes that are in scope to be able to calculate
    // the correct digest
    List distrEls = DOMUtils.distributeNSDeclarations((Element )getNode());

    try {
      // Explicitly passed data takes precedence over the identifier's URI.
      if (digestInputData == null)
        digestInputData = getDigestInputData(context);

      if (!(digestInputData instanceof OctetStreamData))
        throw new XMLSignatureException("Failed to calculate crl digest. Digest input must be octets.");
      
      try {
        // This replaces the cached digest, so later calls without data compare against this result.
        calculatedDigestValue_ = digestAlgAndValue_.calculateDigestValue(
            ((OctetStreamData)digestInputData).getOctetStream(), context);
      } catch (IOException e) {
        throw new XMLSignatureException("Failed to calculate certificate digest.", e);
      }
    } finally {
      DOMUtils.withdrawDistributedNSDeclarations((Element )getNode(), distrEls);
    }
    
    // An element without a DigestValue never validates, although the computed digest is still
    // cached.
    if (digestAlgAndValue_.getDigestValue() == null)
      return false;
    
    return Arrays.equals(digestAlgAndValue_.getDigestValue(), calculatedDigestValue_);
  } // validate
  
  /**
   * Dereferences digest input data. The result is an octet stream.
   *
   * @param context XML crypto context
   * @return digest input.
   * @throws XMLSignatureException if digest input data can't be retrieved.
   */
  private Data getDigestInputData(XMLCryptoContext context) throws XMLSignatureException {
    // If the context has no dereferencer, a new URIDereferencerImpl is used.
    URIDereferencer uriDereferencer = 
      context.getURIDereferencer() != null ?
          context.getURIDereferencer() : new URIDereferencerImpl();
    
    if (uriDereferencer == null)
      throw new XMLSignatureException("No URIDereferencer set in provider");
    
    Data dereferencedData;

    try {
      // The CRL identifier acts as the URI reference, so its URI decides what is fetched.
      dereferencedData = uriDereferencer.dereference(crlIdentifier_, context);
    } catch (URIReferenceException e) {
      throw new XMLSignatureException("Failed to dereference URI '" + 
          crlIdentifier_.getURI() + "'. ", e);
    }
    return dereferencedData;
  } // getDigestInputData
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(getLocalName() + ":\n");

    buffer.append(getCRLIdentifier());
    
    buffer.append(getDigestAlgAndValue());

    return buffer.toString();
  } // toString
  
} // CRLRefImpl
