/*
 * Models the XAdES SignaturePolicyId element: the policy identifier, optional transforms, the
 * policy hash and optional qualifiers. Parsing routes each child into its field through
 * putChildStructure. One constructor takes a complete hash, and another takes only a digest method
 * plus optional input data. When the hash has no value, marshal resolves the policy document
 * (given input, then the identifier, then SPURI qualifiers), transforms and canonicalizes it, and
 * has the hash compute its value. validate follows the same path and compares the result with the
 * stored value, while digestInput_ and calculatedHash_ carry data between calls.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.dsig.TransformsImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.Identifier;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.SPURI;
import iaik.xml.crypto.xades.SigPolicyQualifier;
import iaik.xml.crypto.xades.SignaturePolicyId;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SignaturePolicyIdImpl extends XadesDOMStructure implements SignaturePolicyId
{

  private ObjectIdentifierImpl sigPolicyId_;

  private TransformsImpl transforms_;

  private SigPolicyHashImpl sigPolicyHash_;

  private SigPolicyQualifiersListImpl sigPolicyQualifiers_;

  /**
   * Policy document to hash. It stays null until given to a constructor or resolved by marshal,
   * which keeps it for later marshal and validate calls.
   */
  private Data digestInput_;

  /**
   * Digest from the last validate run that had input. A later validate call that finds no input
   * compares against it again.
   */
  private byte[] calculatedHash_;

  /**
   * Use this constructor if you want to parse an existing XML document and build a proper XAdES object model tree out of
   * a DOM tree.
   * 
   * @param context
   *          the current DOMCryptoContext instance
   * @param node
   *          the node from the DOM tree represented by this object
   * @throws MarshalException
   */
  public SignaturePolicyIdImpl(DOMCryptoContext context, Node node) throws MarshalException
  {
    super(node);

    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
    // SigPolicyId and SigPolicyHash are required children. Transforms and SigPolicyQualifiers may
    // be absent and then stay null.
    if ((sigPolicyId_ == null) || (sigPolicyHash_ == null))
      throw new MarshalException("The content of element '" + node + "' is not complete.");
  }

  /**
   * Builds from a complete hash, so SPDocDigestAsInSpecification is accepted, but only as the sole
   * transform. For example, [SPDoc] passes while [SPDoc, C14N] is rejected, and a null or empty
   * list leaves transforms_ null.
   */
  public SignaturePolicyIdImpl(ObjectIdentifierImpl sigPolicyId, List transforms, SigPolicyHashImpl sigPolicyHash,
      List sigPolicyQualifiers)
  {
    super();
    boolean containsSPDocAsInSpecTransform = false;
    if (sigPolicyId == null) {
      throw new NullPointerException("Argument 'sigPolicyId' must not be null.");
    }
    sigPolicyId_ = sigPolicyId;
    // The generic object identifier is given the SigPolicyId element name, which the schema
    // requires for this child.
    sigPolicyId_.setLocalName("SigPolicyId");
    if ((transforms != null) && (!transforms.isEmpty())) {
      containsSPDocAsInSpecTransform = checkTransforms(transforms);
      if (containsSPDocAsInSpecTransform && (transforms.size() > 1)) {
        throw new IllegalArgumentException(
            "List of transforms contains the \"http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification\" transform. No other transforms allowed. Remove either \"http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification\" transform or all the other transforms.");
      }
      transforms_ = new TransformsImpl(transforms);
    }

    if (sigPolicyHash == null) {
      throw new NullPointerException("Argument 'sigPolicyHash' must not be null.");
    }
    sigPolicyHash_ = sigPolicyHash;
    // A null or empty qualifier list produces no SigPolicyQualifiers child at all.
    if ((sigPolicyQualifiers != null) && (!sigPolicyQualifiers.isEmpty()))
      sigPolicyQualifiers_ = new SigPolicyQualifiersListImpl(sigPolicyQualifiers);
  }

  public SignaturePolicyIdImpl(ObjectIdentifierImpl sigPolicyId, List transforms, DigestMethodImpl digestMethod,
      Data digestInput, List sigPolicyQualifiers)
  {
    super();
    if (sigPolicyId == null)
      throw new NullPointerException("Argument 'sigPolicyId' must not be null");
    sigPolicyId_ = sigPolicyId;
    sigPolicyId_.setLocalName("SigPolicyId");

    if ((transforms != null) && (!transforms.isEmpty())) {
      // This constructor relies on marshal computing the hash, so any list containing
      // SPDocDigestAsInSpecification is refused. A list that also has other transforms gets the
      // more specific message first.
      if (checkTransforms(transforms)) {
        if (transforms.size() > 1) {
          throw new IllegalArgumentException(
              "List of transforms contains the \"http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification\" transform. No other transforms allowed. Remove either \"http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification\" transform or all the other transforms.");
        }
        throw new IllegalArgumentException(
            "No digest value for SigPolicyHash given, but \"http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification\" transform is used. Please use the corresponding constructor for providing the entire SigPolicyHash!");
      }
      transforms_ = new TransformsImpl(transforms);
    }
    if (digestMethod == null)
      throw new NullPointerException("Argument 'digestMethod' must not be null");
    sigPolicyHash_ = new SigPolicyHashImpl(digestMethod);

    // digestInput may be null, and marshal then resolves the document from the identifier or the
    // SPURI qualifiers.
    digestInput_ = digestInput;
    if ((sigPolicyQualifiers != null) && (!sigPolicyQualifiers.isEmpty()))
      sigPolicyQualifiers_ = new SigPolicyQualifiersListImpl(sigPolicyQualifiers);
  }

  public ObjectIdentifier getSigPolicyId()
  {
    return sigPolicyId_;
  }

  public List getTransforms()
  {
    // Without transforms an empty read-only list is returned, never null.
    return (transforms_ != null) ? transforms_.getTransforms()
        : Collections.unmodifiableList(new ArrayList(0));
  }

  public DigestAlgAndValue getSigPolicyHash()
  {
    return sigPolicyHash_;
  }

  public List getSignaturePolicyQualifiers()
  {
    return (sigPolicyQualifiers_ != null) ? sigPolicyQualifiers_.getSigPolicyQualifiers()
        : Collections.unmodifiableList(new ArrayList());
  }

  public String getLocalName()
  {
    return "SignaturePolicyId";
  }

  /**
   * Children are listed in schema order: SigPolicyId, Transforms, SigPolicyHash,
   * SigPolicyQualifiers. Optional ones are left out when null.
   */
  protected List getChildStructures()
  {

    List childStructures = super.getChildStructures();
    childStructures.add(sigPolicyId_);
    if (transforms_ != null) {
      childStructures.add(transforms_);
    }
    if (sigPolicyHash_ != null) {
      childStructures.add(sigPolicyHash_);
    }
    if (sigPolicyQualifiers_ != null) {
      childStructures.add(sigPolicyQualifiers_);
    }

    return childStructures;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException
  {

    super.putChildStructure(childStructure);

    // Each parsed child is dispatched by its type into the matching field. A second child of the
    // same type overwrites the first.
    if (childStructure instanceof ObjectIdentifierImpl) {
      sigPolicyId_ = (ObjectIdentifierImpl) childStructure;
      return;
    }

    if (childStructure instanceof TransformsImpl) {
      transforms_ = (TransformsImpl) childStructure;
      return;
    }

    if (childStructure instanceof SigPolicyHashImpl) {
      sigPolicyHash_ = (SigPolicyHashImpl) childStructure;
      return;
    }

    if (childStructure instanceof SigPolicyQualifiersListImpl) {
      sigPolicyQualifiers_ = (SigPolicyQualifiersListImpl) childStructure;
    }

  }

  public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException
  {
    // The element is created first. A digest is computed only when the hash has no value yet, so a
    // hash given to the constructor is written unchanged.
    Node marshaledNode = super.marshal(context, parent, nextSibling);
    if (sigPolicyHash_.getDigestValue() == null) { // not yet value calculated
      try {
        if (digestInput_ == null) {

          Data input = null;
          // The context's dereferencer is preferred, and the library default is used otherwise. A
          // URIReferenceException on the identifier counts as not found, so the SPURI qualifiers
          // are tried next.
          URIDereferencer uriDereferencer = (context.getURIDereferencer() != null) ? context.getURIDereferencer() : new URIDereferencerImpl();
          try {
            input = uriDereferencer
                .dereference((IdentifierImpl) sigPolicyId_.getIdentifier(), context);
          } catch (URIReferenceException e) {
            input = null;
          }

          if (input == null) {
            input = dereferenceSPURIs(context);
          }

          if (input == null)
            throw new MarshalException("Failed to calculate signature policy hash. Could not dereference any SPURI(s).");
          // Cached untransformed so that later marshal or validate calls without explicit input
          // reuse the resolved data.
          digestInput_ = input;
        }
        // Works on a fresh copy, so the cached octets remain readable for later marshal and
        // validate calls.
        Data input = cachedDigestInput();
        if (transforms_ != null) {
          List transforms = transforms_.getTransforms();
          // With SPDocDigestAsInSpecification the data is hashed without any transform. It must
          // then be the only transform.
          boolean applyTransforms = !checkTransforms(transforms);
          if (applyTransforms)
            input = transforms_.applyTransforms(context, input);
          else if (transforms.size() > 1) {
            throw new MarshalException(
                "No other transform permitted when transform \"http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification\" is used.");
          }
        }
        // Transforms may yield a node set. Anything not already an octet stream is canonicalized
        // with Canonical XML 1.0 (inclusive, without comments) before hashing.
        if (!(input instanceof OctetStreamData)) {
          TransformService canon = TransformService.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", "DOM");
          input = canon.transform(input, context);
        }

        sigPolicyHash_.calculateAndAppendDigestValue(context, ((OctetStreamData) input)
            .getOctetStream());
      } catch (XMLSignatureException e) {
        throw new MarshalException("Failed to calculate signature policy hash. " + e.getMessage(), e);
      } catch (TransformException e) {
        throw new MarshalException("Failed to calculate signature policy hash. " + e.getMessage(), e);
      } catch (NoSuchAlgorithmException e) {
        throw new MarshalException("Failed to calculate signature policy hash. " + e.getMessage(), e);
      } catch (MarshalException e) {
        throw new MarshalException("Failed to calculate signature policy hash. " + e.getMessage(), e);
      } catch (IOException e) {
        throw new MarshalException("Failed to calculate signature policy hash. " + e.getMessage(), e);
      }
    }
    return marshaledNode;
  }

  /**
   * @param context
   *          the current {@link XMLCryptoContext} instance
   * @return the dereferenced data, or null if dereferencing failed
   */
  protected Data dereferenceSPURIs(XMLCryptoContext context) throws XMLSignatureException
  {
    if (sigPolicyQualifiers_ == null)
      return null;

    List spURIs = new ArrayList();
    Iterator spqs = sigPolicyQualifiers_.getSigPolicyQualifiers().iterator();
    while (spqs.hasNext()) {
      Object qualifier = spqs.next();
      if (qualifier instanceof SigPolicyQualifier) {
        Iterator spqcs = ((SigPolicyQualifier) qualifier).getContent().iterator();
        while (spqcs.hasNext()) {
          Object element = spqcs.next();
          if (element instanceof SPURI) {
            spURIs.add(element);
          }
        }
      }
    }

    if (spURIs.isEmpty())
      return null;

    URIDereferencer uriDereferencer = (context.getURIDereferencer() != null) ? context.getURIDereferencer() : new URIDereferencerImpl();
    if (uriDereferencer == null)
      throw new XMLSignatureException("No URIDereferencer set in provider");

    Data data = null;
    Iterator spURIsIterator = spURIs.iterator();
    // The loop stops at the first non-null result.
    while (spURIsIterator.hasNext() && (data == null)) {
      SPURIImpl spURI = (SPURIImpl) spURIsIterator.next();
      try {
        data = uriDereferencer
            .dereference(spURI, context);
      } catch (URIReferenceException e) {
        data = null;
      }
    }

    return data;
  }

  /**
   * The cached digest input. Octet data is read into memory, and the cache keeps an unread copy, so
   * that each marshal or validate call gets all octets.
   */
  private Data cachedDigestInput() throws XMLSignatureException
  {
    if (!(digestInput_ instanceof OctetStreamData))
      return digestInput_;
    OctetStreamData data = (OctetStreamData) digestInput_;
    try {
      // For example, a 1000-byte stream is read once. digestInput_ and the returned Data then each
      // wrap their own stream over the same 1000 bytes.
      byte[] octets = data.getOctetStream().readAllBytes();
      digestInput_ = new OctetStreamData(new ByteArrayInputStream(octets), data.getURI(), data.getMimeType());
      return new OctetStreamData(new ByteArrayInputStream(octets), data.getURI(), data.getMimeType());
    } catch (IOException e) {
      throw new XMLSignatureException(e);
    }
  }

  /**
   * Dereferences the policy identifier only when it has no qualifier or the OID_AS_URI qualifier.
   * Any other qualifier, or a URIReferenceException, yields null, so the caller falls back to the
   * SPURI qualifiers.
   */
  private Data getDataFromIdentifier(XMLCryptoContext validateContext)
  {
    Data retVal = null;
    if ((sigPolicyId_.getQualifier() == null) || (sigPolicyId_.getQualifier().equals(Identifier.Qualifier.OID_AS_URI))) {
      URIDereferencer uriDereferencer = (validateContext.getURIDereferencer() != null) ? validateContext.getURIDereferencer()
          : new URIDereferencerImpl();
      try {
        retVal = uriDereferencer.dereference((URIReference) sigPolicyId_
            .getIdentifier(), validateContext);
      } catch (URIReferenceException e) {
        retVal = null;
      }
    }
    return retVal;
  }

  /**
   * Recomputes the policy digest and compares it byte for byte with the stored DigestValue,
   * returning false when no value is stored. Input is taken from the argument first, then the
   * cached input, then the identifier, then the SPURI qualifiers.
   */
  public boolean validate(XMLCryptoContext validateContext, Data digestInput) throws XMLSignatureException
  {
    // A digest defined by the policy specification cannot be recomputed here, so validation is
    // refused rather than answered.
    if ((transforms_ != null) && (checkTransforms(transforms_.getTransforms()))) {
      throw new XMLSignatureException(
          "SignaturePolicyId must be validated by other means. Transform \"http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification\" included.");
    }

    if (digestInput == null) {
      digestInput = (digestInput_ == null) ? getDataFromIdentifier(validateContext) : cachedDigestInput();
    }

    // Recomputation is skipped only when no input was found and an earlier call left a hash. That
    // earlier hash is then compared again.
    if ((digestInput != null) || (calculatedHash_ == null)) {
      // DOMUtils distributes namespace declarations on this element's node for the hashing. The
      // returned list is needed to withdraw them, which happens on both exits, in the failure
      // branch below and in the finally block.
      List dstNSDcl = DOMUtils.distributeNSDeclarations((Element) getNode());

      if (digestInput == null) {
        digestInput = dereferenceSPURIs(validateContext);
        if (digestInput == null) {
          DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(), dstNSDcl);
          throw new XMLSignatureException("Failed to validate signature policy hash. Could not dereference any SPURI.");
        }
      }
      try {
        // apply transforms if present
        if (transforms_ != null) {
          // All transforms are applied here, since SPDocDigestAsInSpecification was already
          // refused above.
          digestInput = transforms_.applyTransforms(validateContext, digestInput);
        }

        if (!(digestInput instanceof OctetStreamData)) {
          TransformService canon = TransformService.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", "DOM");
          digestInput = canon.transform(digestInput, validateContext);
        }

        calculatedHash_ = sigPolicyHash_.calculateDigestValue(((OctetStreamData) digestInput)
            .getOctetStream(), validateContext);
      } catch (NoSuchAlgorithmException e) {
        throw new XMLSignatureException(e);
      } catch (TransformException e) {
        throw new XMLSignatureException(e);
      } catch (IOException e) {
        throw new XMLSignatureException(e);
      } finally {
        DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(), dstNSDcl);
      }
    }
    // A missing stored value gives false even when a hash was calculated.
    return (sigPolicyHash_.getDigestValue() != null) ? Arrays.equals(sigPolicyHash_.getDigestValue(),
        calculatedHash_)
        : false;
  }

  /**
   * Returns true when any transform in the list uses SPDocDigestAsInSpecification. The counter
   * only ends the scan early once a match is found past the first position. For example, [C14N,
   * SPDoc] returns true at the second entry, [SPDoc, C14N] scans both entries and also returns
   * true, and an empty list gives false. Every entry must be a Transform.
   */
  protected boolean checkTransforms(List transforms)
  {
    Iterator transformIt = transforms.iterator();
    boolean sPDocDigestAsInSpecTransform = false;
    int transformCount = 0;
    while (transformIt.hasNext()) {
      Transform transform = (Transform) transformIt.next();
      if (transform.getAlgorithm()
          .equals("http://uri.etsi.org/01903/v1.3.2/SignaturePolicy/SPDocDigestAsInSpecification")) {
        sPDocDigestAsInSpecTransform = true;
        if (transformCount > 0)
          return sPDocDigestAsInSpecTransform;
      }
      transformCount++;
    }
    return sPDocDigestAsInSpecTransform;
  }

}
