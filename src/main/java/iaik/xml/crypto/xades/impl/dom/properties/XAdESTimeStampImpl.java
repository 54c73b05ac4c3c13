/*
 * Builds, produces and checks the XAdES time-stamp properties of a signature, working on their DOM
 * form. Time-stamp input comes from explicit Include references if any are present; otherwise it
 * comes from the target SignatureValue and the earlier unsigned signature properties that a
 * subclass selects through the cover predicates. Either way, each piece is canonicalized and the
 * pieces are chained into one stream. produceAndAppendTimeStamp hashes that stream through a
 * TimeStampProcessor taken from the context and appends the EncapsulatedTimeStamp. validate
 * rebuilds the same stream and checks it against the stored token, caching the result in
 * validationStatus_.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.Include;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;
import iaik.xml.crypto.xades.impl.dom.XAdESSignatureImpl;
import iaik.xml.crypto.xades.timestamp.TSPTimeStampToken;
import iaik.xml.crypto.xades.timestamp.TimeStampException;
import iaik.xml.crypto.xades.timestamp.TimeStampProcessor;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import iaik.xml.crypto.xades.timestamp.TimeStampTokenException;
import iaik.xml.filter.impl.CachedInputStream;
import iaik.xml.filter.impl.dsig.Traverser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Base class for DOM implementation of the different XAdES time-stamps.
 */
public abstract class XAdESTimeStampImpl extends XadesDOMStructure implements XAdESTimeStamp {

  /**
   * Validation state before any check has run, and also after a check that found no encapsulated
   * token.
   */
  protected static final int UNKNOWN = -1;
  
  /**
   * Validation state after the stored token's hash did not match the rebuilt input.
   */
  protected static final int INVALID = 0;

  /**
   * Validation state after the stored token's hash matched the rebuilt input.
   */
  protected static final int VALID = 1;
  
  /**
   * Include children in document or construction order; when empty, getTimeStampInput switches to
   * the implicit input built from sibling properties.
   */
  protected List includes_;

  /**
   * Explicit canonicalization method; when null, getCanonicalizationMethod falls back to inclusive
   * canonicalization.
   */
  protected CanonicalizationMethodImpl canonicalizationMethod_;
  
  /**
   * The single encapsulated token; putChildStructure refuses a second one, and
   * produceAndAppendTimeStamp does nothing once this is set.
   */
  protected EncapsulatedTimeStampImpl encTS_;

  protected String id_;

  /**
   * Memoized result of validate; only UNKNOWN causes the check to run again.
   */
  protected int validationStatus_ = UNKNOWN;

  /**
   * The Id of the EncapsulatedTimeStampType element.
   */
  protected String tokenId_;
  
  /**
   * Time-stamp input to be cached in case of Cached XM Model.
   */
  protected CachedInputStream cachedTimeStampInput_;

  /**
   * Unmarshalling constructor: starts with an empty include list, which putChildStructure fills as
   * child elements are read.
   */
  protected XAdESTimeStampImpl(Node node) {
    super(node);
    includes_ = new ArrayList();
  }

  /**
   * Construction for a new time-stamp: the includes are copied through Utils.copyList against
   * Include.class, so later changes to the caller's list do not reach this object.
   */
  protected XAdESTimeStampImpl(List includes, CanonicalizationMethodImpl cm, String id, String tokenId) {
    includes_ = Utils.copyList(includes, Include.class, "includes", true, true);
    canonicalizationMethod_ = cm;
    id_ = id;
    tokenId_ = tokenId;
  }

  /**
   * Returns the explicit method if one was set. Otherwise it builds a new inclusive
   * canonicalization service on each call and does not store it.
   */
  public CanonicalizationMethod getCanonicalizationMethod() throws NoSuchAlgorithmException {
    if (canonicalizationMethod_ == null) {
      TransformService service = null;
      // A delegation provider registered for the inclusive TransformService takes priority over
      // the default provider lookup.
      Provider provider = XSecProvider.getDelegationProvider("TransformService." + CanonicalizationMethod.INCLUSIVE, null);
      if (provider != null) {
        try {
          // Uses the overload that takes a Provider object; if that overload is missing at
          // runtime, the NoSuchMethodError branch retries by provider name.
          service = TransformService.getInstance(CanonicalizationMethod.INCLUSIVE, "DOM", provider);
        } catch (NoSuchMethodError e) {
          final NoSuchProviderException pe;
          try {
            service = TransformService.getInstance(CanonicalizationMethod.INCLUSIVE, "DOM", provider.getName());
          } catch (NoSuchProviderException e1) {
            pe = e1;
            // NoSuchProviderException is not declared here, so it is wrapped in a
            // NoSuchAlgorithmException whose getCause returns the original exception.
            throw new NoSuchAlgorithmException() {
              public Throwable getCause() {
                return pe;
              }              
            };
          }
        }
      } else {
        service = TransformService.getInstance(CanonicalizationMethod.INCLUSIVE, "DOM");
      }

      return (CanonicalizationMethod)service;
    } else {
      return canonicalizationMethod_;
    }
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.XAdESTimeStamp#getIncludes()
   */
  public List getIncludes() {
    // Read-only view over the live list, so callers see later additions but cannot modify it.
    return Collections.unmodifiableList(includes_);
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.XAdESTimeStamp#getTimeStampToken()
   */
  public TimeStampToken getTimeStampToken() {
    // Null until a token has been produced or unmarshalled.
    return encTS_ != null ? encTS_.getTimeStampToken() : null;
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.dom.DOMStructure#getId()
   */
  public String getId() {
    return id_;
  }

  /**
   * Get the ID of the corresponding TimeStampToken element.
   * 
   * @return The Id.
   */
  public String getTokenId() {
    return tokenId_;
  }

  /**
   * Get the input-stream which was/will be time-stamped.
   * 
   * @return The input-stream.
   * 
   * @preconditions The bytes may be available if XML caching is enabled only.
   */
  public InputStream getTimeStampInputStream() {
    // Non-null only after produceAndAppendTimeStamp or validate ran with the cacheReference
    // property set to Boolean.TRUE. A fresh ByteArrayInputStream is returned each call, so every
    // reader starts at the first byte.
    return cachedTimeStampInput_ == null ? null : new ByteArrayInputStream(cachedTimeStampInput_.getCachedBytes());
  }
  
  protected Attr marshalIDAttribute(DOMCryptoContext context, Element elem) {                     
    Attr idAttr = super.marshalIDAttribute(context, elem);
    // The Id attribute is emitted only when an id was supplied; otherwise no attribute is
    // returned.
    if (id_ != null) {
      Document doc = elem.getOwnerDocument();
      idAttr = doc.createAttributeNS("","Id");
      idAttr.setValue(id_);
      return idAttr;
    } else {
      return null;
    }
  }
  
  protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context)
      throws MarshalException {
    // Reads the Id attribute before the superclass handles the remaining attributes.
    id_ = unmarshalIDAttribute(attrs, context, "Id");
    super.unmarshalAttributes(attrs, context);
  }

  /**
   * Returns the List of child structures (which are all XMLStructures) this time-stamp
   * contains.
   * 
   * @return The list of child structures.
   */
  protected List getChildStructures() {
    // Appends to the superclass's children in the order includes, canonicalization method,
    // encapsulated time-stamp; null members are skipped.
    List list = super.getChildStructures();
    list.addAll(includes_);
    if (canonicalizationMethod_ != null) {
      list.add(canonicalizationMethod_);
    }
    if (encTS_ != null) {
      list.add(encTS_);
    }
    return list;        
  }
  
  protected void putChildStructure(DOMStructure child) throws MarshalException {
    // The superclass sees every child first; after that, the child's type decides which field it
    // fills.
    super.putChildStructure(child);
    if (child instanceof IncludeImpl) {
      includes_.add(child);
    } else if (child instanceof CanonicalizationMethodImpl) {
      canonicalizationMethod_ = (CanonicalizationMethodImpl)child;
    } else if (child instanceof EncapsulatedTimeStampImpl) {
      if (encTS_ == null) {
        // Taking the token also adopts its Id as tokenId_, so getTokenId reflects the unmarshalled
        // or newly produced token.
        encTS_ = (EncapsulatedTimeStampImpl)child;
        tokenId_ = encTS_.getId();
      } else {
        throw new RuntimeException("Currently only one EncapsulatedTimeStamp supported");
      }
    } else {
      // Any child that is not an Include, a canonicalization method or an encapsulated time-stamp
      // is rejected with a RuntimeException.
      throw new RuntimeException("Currently only one EncapsulatedTimeStamp supported");
    }    
  }
  
  /**
   * When true, the target SignatureValue, canonicalized, is the first part of the implicit input.
   * This and each cover predicate below default to false; subclasses in this package override the
   * ones for the properties they time-stamp.
   */
  boolean coverSignatureValue() {
    return false;
  }

  /**
   * When true, earlier CounterSignature properties are included in the implicit input.
   */
  boolean coverCounterSignature() {
    return false;
  }

  /**
   * When true, earlier SignatureTimeStamp properties are included in the implicit input.
   */
  boolean coverSignatureTimeStamp() {
    return false;
  }
  
  boolean coverCompleteCertificateRefs() {
    return false;
  }

  boolean coverCompleteCertificateRefsV2() {
    return false;
  }
  
  boolean coverCompleteRevocationRefs() {
    return false;
  }

  boolean coverAttributeCertificateRefs() {
    return false;
  }

  boolean coverAttributeCertificateRefsV2() {
    return false;
  }
  
  boolean coverAttributeRevocationRefs() {
    return false;
  }

  /**
   * The RefsOnly and SigAndRefs predicates are tested last in the sibling loop, after the archive
   * time-stamp predicate.
   */
  boolean coverRefsOnlyTimeStamp() {
    return false;
  }

  boolean coverRefsOnlyTimeStampV2() {
    return false;
  }

  boolean coverSigAndRefsTimeStamp() {
    return false;
  }

  boolean coverSigAndRefsTimeStampV2() {
    return false;
  }
  
  boolean coverCertificateValues() {
    return false;
  }

  boolean coverRevocationValues() {
    return false;
  }

  boolean coverAttrAuthoritiesValues() {
   return false;
  }
  
  boolean coverAttributeRevocationValues() {
    return false;
  }

  boolean coverSignaturePolicyStore() {
    return false;
  }
  
  boolean coverRenewedDigests() {
    return false;
  }

  /**
   * When true, earlier ArchiveTimeStamp properties are included in the implicit input.
   */
  boolean coverArchiveTimeStamp() {
    return false;
  }

  /**
   * Builds the time-stamp input when no Include is present. The optional SignatureValue comes
   * first, then each earlier sibling unsigned signature property whose kind is covered, in the
   * order getPreviousSiblingsOf returns them. For example, a subclass covering SignatureValue and
   * CertificateValues, with earlier siblings [SignatureTimeStamp, CertificateValues], yields
   * canonical SignatureValue bytes followed by canonical CertificateValues bytes. If nothing is
   * covered, the result is an empty stream.
   */
  InputStream getImplicitTimeStampInput(DOMCryptoContext context) throws XMLSignatureException {
    Vector streams = new Vector();
    
    // Walks from this property up to the target signature's UnsignedSignatureProperties so it can
    // list the siblings that precede this time-stamp.
    UnsignedSignaturePropertiesImpl unsignedSignatureProperties = (UnsignedSignaturePropertiesImpl)getTargetSignature(context).getQualifyingProperties()
      .getUnsignedProperties().getUnsignedSignatureProperties();
    List previousSiblings = unsignedSignatureProperties.getPreviousSiblingsOf(this);
    int counterSignatureCnt = 0;
    int signatureTimestampCnt = 0;
    int completeCertificateRefsCnt = 0;
    int completeCertificateRefsV2Cnt = 0;
    int completeRevocationRefsCnt = 0;
    int attributeCertificateRefsCnt = 0;
    int attributeCertificateRefsV2Cnt = 0;
    int attributeRevocationRefsCnt = 0;
    int refsOnlyTimeStampCnt = 0;
    int refsOnlyTimeStampV2Cnt = 0;
    int sigAndRefsTimeStampCnt = 0;
    int sigAndRefsTimeStampV2Cnt = 0;
    int certificateValuesCnt = 0;
    int revocationValuesCnt = 0;
    int attrAuthoritiesValuesCnt = 0;
    int attributeRevocationValuesCnt = 0;
    int signaturePolicyStoreCnt = 0;
    int renewedDigestsCnt = 0;
    int archiveTimeStampCnt = 0;

    if (coverSignatureValue()) {
      streams.add(canonicalizeTargetSignatureValueElement(context));
    }

    Iterator iter = previousSiblings.iterator();
    while (iter.hasNext()) {
      DOMStructure unsignedSignatureProperty = (DOMStructure)iter.next();
      // The checks below run in a fixed order, and the !cover guard stops at the first match, so
      // each sibling adds its bytes at most once.
      boolean cover = false;
      
      if (!cover && coverCounterSignature()) {
        if (unsignedSignatureProperty instanceof CounterSignatureImpl) {
          cover = true;
          counterSignatureCnt++;
        }
      }
      if (!cover && coverSignatureTimeStamp()) {
        if (unsignedSignatureProperty instanceof SignatureTimeStampImpl) {
          cover = true;
          signatureTimestampCnt++;
        }
      }
      if (!cover && coverCompleteCertificateRefs()) {
        if (unsignedSignatureProperty instanceof CompleteCertificateRefsImpl) {
          // Besides the class, the element's local name must match exactly; an instance of this
          // class with a different local name is not covered by this check.
          if (unsignedSignatureProperty.getLocalName().equals("CompleteCertificateRefs")) {
            cover = true;
            completeCertificateRefsCnt++;
          }
        }
      }
      if (!cover && coverCompleteCertificateRefsV2()) {
        if (unsignedSignatureProperty instanceof CompleteCertificateRefsV2Impl) {
          if (unsignedSignatureProperty.getLocalName().equals("CompleteCertificateRefsV2")) {
            cover = true;
            completeCertificateRefsV2Cnt++;
          }
        }
      }
      if (!cover && coverCompleteRevocationRefs()) {
        if (unsignedSignatureProperty instanceof CompleteRevocationRefsImpl) {
          if (unsignedSignatureProperty.getLocalName().equals("CompleteRevocationRefs")) {
            cover = true;
            completeRevocationRefsCnt++;
          }
        }
      }
      if (!cover && coverAttributeCertificateRefs()) {
        if (unsignedSignatureProperty instanceof AttributeCertificateRefsImpl) {
          if (unsignedSignatureProperty.getLocalName().equals("AttributeCertificateRefs")) {
            cover = true;
            attributeCertificateRefsCnt++;
          }
        }
      }
      if (!cover && coverAttributeCertificateRefsV2()) {
        if (unsignedSignatureProperty instanceof AttributeCertificateRefsV2Impl) {
          if (unsignedSignatureProperty.getLocalName().equals("AttributeCertificateRefsV2")) {
            cover = true;
            attributeCertificateRefsV2Cnt++;
          }
        }
      }
      if (!cover && coverAttributeRevocationRefs()) {
        if (unsignedSignatureProperty instanceof AttributeRevocationRefsImpl) {
          if (unsignedSignatureProperty.getLocalName().equals("AttributeRevocationRefs")) {
            cover = true;
            attributeRevocationRefsCnt++;
          }
        }
      }
      if (!cover && coverCertificateValues()) {
        if (unsignedSignatureProperty instanceof CertificateValuesImpl) {
          if (unsignedSignatureProperty.getLocalName().equals("CertificateValues")) {
            cover = true;
            certificateValuesCnt++;
          }
        }
      }
      if (!cover && coverRevocationValues()) {
        if (unsignedSignatureProperty instanceof RevocationValuesImpl) {
          if (unsignedSignatureProperty.getLocalName().equals("RevocationValues")) {
            cover = true;
            revocationValuesCnt++;
          }
        }
      }
      if (!cover && coverAttrAuthoritiesValues()) {
        if (unsignedSignatureProperty instanceof AttrAuthoritiesCertValuesImpl) {
          if (unsignedSignatureProperty.getLocalName().equals("AttrAuthoritiesCertValues")) {
            cover = true;
            attrAuthoritiesValuesCnt++;
          }
        }
      }
      if (!cover && coverAttributeRevocationValues()) {
        if (unsignedSignatureProperty instanceof AttributeRevocationValuesImpl) {
          if (unsignedSignatureProperty.getLocalName().equals("AttributeRevocationValues")) {
            cover = true;
            attributeRevocationValuesCnt++;
          }
        }
      }
      if (!cover && coverSignaturePolicyStore()) {
        if (unsignedSignatureProperty instanceof SignaturePolicyStoreImpl) {
          if (unsignedSignatureProperty.getLocalName().equals("SignaturePolicyStore")) {
            cover = true;
            signaturePolicyStoreCnt++;
          }
        }
      }
      if (!cover && coverRenewedDigests()) {
        if (unsignedSignatureProperty instanceof RenewedDigestsImpl) {
          if (unsignedSignatureProperty.getLocalName().equals("RenewedDigests")) {
            cover = true;
            renewedDigestsCnt++;
          }
        }
      }
      if (!cover && coverArchiveTimeStamp()) {
        if (unsignedSignatureProperty instanceof ArchiveTimeStampImpl) {
          cover = true;
          archiveTimeStampCnt++;
        }
      }
      if (!cover && coverSigAndRefsTimeStamp()) {
        if (unsignedSignatureProperty instanceof SigAndRefsTimeStampImpl) {
          cover = true;
          sigAndRefsTimeStampCnt++;
        }
      }
      if (!cover && coverSigAndRefsTimeStampV2()) {
        if (unsignedSignatureProperty instanceof SigAndRefsTimeStampV2Impl) {
          cover = true;
          sigAndRefsTimeStampV2Cnt++;
        }
      }
      if (!cover && coverRefsOnlyTimeStamp()) {
        if (unsignedSignatureProperty instanceof RefsOnlyTimeStampImpl) {
          cover = true;
          refsOnlyTimeStampCnt++;
        }
      }
      if (!cover && coverRefsOnlyTimeStampV2()) {
        if (unsignedSignatureProperty instanceof RefsOnlyTimeStampV2Impl) {
          cover = true;
          refsOnlyTimeStampV2Cnt++;
        }
      }
      
      // A covered sibling is canonicalized on its own, as a subtree, with this time-stamp's
      // canonicalization method.
      if (cover) {
        Node propertyNode = unsignedSignatureProperty.getNode();
        if (propertyNode != null) {
          try {
            Data data = getCanonicalizationMethod().transform(new DOMNodeSetData(new Traverser(propertyNode, true, true)), context);
            streams.add(((OctetStreamData)data).getOctetStream());
          } catch (TransformException e) {
            throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
          } catch (NoSuchAlgorithmException e) {
            throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
          }
        } else {
          // A covered sibling without a DOM node cannot be canonicalized, so the whole input build
          // fails rather than silently leaving it out.
          throw new NullPointerException(unsignedSignatureProperty.getLocalName() + " not yet (un)marshalled");
        }
      }
    }
    // SequenceInputStream reads the collected streams one after another in the order they were
    // added.
    return new SequenceInputStream(streams.elements());
  }
  
  /**
   * Explicit Include references take precedence; only when there are none is the implicit,
   * cover-driven input used.
   */
  InputStream getTimeStampInput(DOMCryptoContext context) throws XMLSignatureException {
    if (includes_.isEmpty()) {
      return getImplicitTimeStampInput(context);
    } else {
      Vector streams = new Vector();
      CanonicalizationMethod canonicalizationMethod;
      try {
        canonicalizationMethod = getCanonicalizationMethod();
      } catch (NoSuchAlgorithmException e) {
        throw new XMLSignatureException(e);
      }
      // A SigAndRefsTimeStamp with includes still puts the canonical SignatureValue before the
      // included data.
      if (this instanceof SigAndRefsTimeStampImpl) {
        streams.add(canonicalizeTargetSignatureValueElement(context));
      }
      Iterator includes = includes_.iterator();
      while (includes.hasNext()) {
        IncludeImpl include = (IncludeImpl)includes.next();
        try {
          Data data = include.dereference(context);
          // Octet data is used unchanged. Any other dereferenced data, such as a node set, goes
          // through the canonicalization method first.
          if (!(data instanceof OctetStreamData)) {  // came already canonicalized
            data = canonicalizationMethod.transform(data, context);
          }
          streams.add(((OctetStreamData)data).getOctetStream());
        } catch (URIReferenceException e) {
          throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
        } catch (TransformException e) {
          throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
        }
      }
      return new SequenceInputStream(streams.elements());
    }
  }
  
  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.XAdESTimeStamp#produceTimeStamp(javax.xml.crypto.OctetStreamData, javax.xml.crypto.dom.DOMCryptoContext)
   */
  public TimeStampToken produceTimeStamp(OctetStreamData octetStreamData, DOMCryptoContext context) throws TimeStampException, MarshalException {
    // get TimeStampProcessor from context
    Object processor = context.get("iaik.xml.crypto.xades.timestamp.TimeStampProcessor");
    // The processor must be stored in the context under this exact key; a value that is absent or
    // of another type raises MarshalException.
    if (processor instanceof TimeStampProcessor) {
      // we have one
      return ((TimeStampProcessor)processor).timeStamp(octetStreamData);
    } else {
      throw new MarshalException("Failed to produce time-stamp, no TimeStampProcessor provided in context.");
    }
  }
    
  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.XAdESTimeStamp#produceAndAppendTimeStamp(javax.xml.crypto.dom.DOMCryptoContext)
   */
  public void produceAndAppendTimeStamp(DOMCryptoContext context) throws XMLSignatureException, MarshalException {
    // Runs at most once: if a token is already present, the call does nothing.
    if (encTS_ == null) {
      InputStream input = getTimeStampInput(context);
      Object cacheReference = context.getProperty("javax.xml.crypto.dsig.cacheReference");
      // Caching is on only when the property is a Boolean set to true. The wrapper then keeps the
      // bytes that are read, for getTimeStampInputStream.
      boolean isCachingEnabled = cacheReference instanceof Boolean ? ((Boolean)cacheReference).booleanValue() : false;
      if (isCachingEnabled) {
        input = cachedTimeStampInput_ = new CachedInputStream(input);
      }
      TimeStampToken timeStampToken;
      try {
        // The context's base URI and an octet-stream MIME type are attached to the input passed to
        // the processor.
        OctetStreamData octetStreamData = new OctetStreamData(input, context.getBaseURI(), "application/octet-stream");
        timeStampToken = produceTimeStamp(octetStreamData, context);
      } catch (TimeStampException e) {
        throw new XMLSignatureException("Failed to produce time-stamp, " + e.getMessage(), e);
      }
      if (timeStampToken instanceof TSPTimeStampToken) {
        // putChildStructure stores the new element as encTS_ and sets tokenId_ from its Id, before
        // it is marshalled below.
        putChildStructure(new EncapsulatedTimeStampImpl((TSPTimeStampToken)timeStampToken, tokenId_, "http://uri.etsi.org/01903/v1.2.2#DER"));
        // known ns-decls workaround
        Object cached = context.get(context);
        // Requires a List stored in the context with the context itself as key. The namespace
        // declarations spread while marshalling the token under this node are added to it, and a
        // missing entry aborts with an exception.
        if (cached != null) {
          List dsnsdcl = (List)cached;
          dsnsdcl.addAll(DOMUtils.distributeNSDeclarations((Element)encTS_.marshal(context, getNode(), null)));
        } else {
          throw new XMLSignatureException("Tree-Model workaround failed");
        }
      } else { // only TSP TimeStampTokens currently supported
        // Only TSPTimeStampToken results can be encapsulated; any other token type is rejected.
        throw new MarshalException("TimeStampToken of type '" + timeStampToken.getClass().getName() + "' is not supported");
      }
    }
  }

  /* (non-Javadoc)
   * @see iaik.xml.crypto.xades.XAdESTimeStamp#validate(javax.xml.crypto.XMLCryptoContext)
   */
  public boolean validate(XMLCryptoContext context) throws XMLSignatureException {
    // Requires a DOMValidateContext, because input building casts to DOMCryptoContext and works on
    // DOM nodes.
    if (!(context instanceof DOMValidateContext)) {
      throw new XMLSignatureException("Only DOM XML marshaling mechanism supported");
    } else {
      // The check runs only while the status is UNKNOWN, so after a VALID or INVALID result, later
      // calls return the cached answer without re-reading the input.
      if (validationStatus_ == UNKNOWN) {
        // known ns-decls workaround
        Document doc = getNode().getOwnerDocument();
        // Namespace declarations are spread through the whole document for the duration of the
        // check. The finally block withdraws exactly the returned list, even when validation
        // throws.
        List dsnsdcl = DOMUtils.distributeNSDeclarations(doc.getDocumentElement());
        
        try {
          if (encTS_ != null) {
            TimeStampToken timeStampToken = encTS_.getTimeStampToken();
            InputStream input = getTimeStampInput((DOMCryptoContext)context);
            Object cacheReference = context.getProperty("javax.xml.crypto.dsig.cacheReference");
            boolean isCachingEnabled = cacheReference instanceof Boolean ? ((Boolean)cacheReference).booleanValue() : false;
            if (isCachingEnabled) {
              input = cachedTimeStampInput_ = new CachedInputStream(input);
            }
            try {
              OctetStreamData octetStreamData = new OctetStreamData(input);
              // Only the hash in the token is compared against the rebuilt input here; the boolean
              // result becomes VALID or INVALID.
              validationStatus_ = timeStampToken.validateHashValue(octetStreamData) ? VALID : INVALID;
            } catch (TimeStampTokenException e) {
              throw new XMLSignatureException("Failed to validate time-stamp, " + e.getMessage(), e);
            }
          } else {
            // With no token there is nothing to check, so the status stays UNKNOWN, validate
            // returns false, and the next call tries again.
            validationStatus_ = UNKNOWN;
          }
        } finally {
          // known ns-decls workaround - tree-model
          DOMUtils.withdrawDistributedNSDeclarations(doc.getDocumentElement(), dsnsdcl);
        }
      }
    }
    // Both INVALID and UNKNOWN give false.
    if (validationStatus_ == VALID) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Get the target signature (Parent of the Qualifying Properties container).
   * 
   * @param context The context.
   * 
   * @return The target signature.
   * 
   * @throws XMLSignatureException On failure.
   */
  protected XAdESSignatureImpl getTargetSignature(DOMCryptoContext context) throws XMLSignatureException {
    // Goes up two levels: from this property to its QualifyingProperties ancestor, then to that
    // container's parent signature.
    QualifyingPropertiesImpl qp = XadesDOMStructure.getParentQualifyingPropertiesOf(this);
    return (XAdESSignatureImpl)XadesDOMStructure.getParentSignatureOf(qp); 
  }
  
  /**
   * Canonicalizes the target signature's SignatureValue element with this time-stamp's method and
   * returns the resulting octets as a stream; any transform or lookup failure becomes an
   * XMLSignatureException.
   */
  protected InputStream canonicalizeTargetSignatureValueElement(DOMCryptoContext context) throws XMLSignatureException {
    XAdESSignatureImpl xadesSig = getTargetSignature(context);
    Node sv = ((DOMStructure)xadesSig.getSignatureValue()).getNode();
    try {
      Data data = getCanonicalizationMethod().transform(new DOMNodeSetData(new Traverser(sv, true, true)), context);
      return ((OctetStreamData)data).getOctetStream();
    } catch (TransformException e) {
      throw new XMLSignatureException("Failed to canonicalize the SignatureValue. " + e.getMessage(), e);
    } catch (NoSuchAlgorithmException e) {
      throw new XMLSignatureException("Failed to canonicalize the SignatureValue. " + e.getMessage(), e);
    }
  }
}
