package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.ReferenceImpl;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.xades.Include;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * DOM implementation class of <tt>Include</tt> interface.
 *
 */
public class IncludeImpl
  extends XadesDOMStructure
  implements Include, DOMURIReference {

  /**
   * Holds only the fragment of the URI without the leading '#'; getURI adds it back, so "#ref-1"
   * is stored as "ref-1" and returned as "#ref-1".
   */
  private String targetId_;

  /**
   * A Boolean, not a boolean, so that "not set" (null) differs from false: null leaves the
   * referencedData attribute out when marshalling, while referencedData() still reports false.
   */
  private Boolean referencedData_;

  /**
   * Creates a <code>IncludeImpl</code> from the specified DOM 
   * Element.
   *
   * @param node the Element that contains the DOM content of a 
   *  <tt>Include</tt> to unmarshal.
   * @param context the XMLCryptoContext to use for unmarshalling.
   *
   * @throws MarshalException if a marshalling error occurs.
   */
  public IncludeImpl(DOMCryptoContext context, Node node)
    throws MarshalException {
    
    super(node);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    // Unmarshalling starts only after the context check, so attribute parsing never sees a null
    // context.
    unmarshal(context);

  }

  /**
   * Creates an <tt>IncludeImpl</tt> instance using the specified 
   * parameters.
   *
   * @param uri the URI.
   * @param referencedData whether to reference the dereferenced data or the
   * result of the dereferenced data being processed.
   */
  public IncludeImpl(String uri, boolean referencedData){
    setTargetId(uri);
    referencedData_ = new Boolean(referencedData);
  }

  /**
   * Creates an <tt>IncludeImpl</tt> instance using the specified 
   * parameters.
   *
   * @param uri the URI.
   */
  public IncludeImpl(String uri){
    setTargetId(uri);
  }
  
  public String getLocalName() {
    return "Include";
  }
  
  public String getURI() {
    // Null when no target was set, which makes marshalAttributes leave out the URI attribute.
    return (targetId_ != null) ? "#" + targetId_ : null;
  }

  public boolean referencedData() {
    // An unset flag counts as false, which is also how both dereference methods treat it.
    if (referencedData_ == null) {
      return false;
    }
    return referencedData_;
  }

  public Node getHere() {
    return super.getHere();
  }

  /**
   * An Include has no Type attribute, so the URIReference view of it always has a null type.
   */
  public String getType() {
    return null;
  }

  public String getTargetId() {
    return targetId_;
  }

  /**
   * Only same-document barename references are accepted: the URI must pass URI.isReference and its
   * reference part must not use the xpointer( or xmlns( schemes. On success targetId_ is the plain
   * Id matched against ds:Reference Id attributes.
   */
  protected void setTargetId(String uri)
      throws IllegalArgumentException {
    
    // check if the uri is a valid barename XPointer
    URI uriRef = null;
    try {
      uriRef = new URI(uri);
    } catch (URIException e) {
      // URI parse errors are reported as IllegalArgumentException; unmarshalAttributes turns them
      // into MarshalException.
      throw new IllegalArgumentException(e.getMessage());
    }

    if (!uriRef.isReference()) {
      throw new IllegalArgumentException("URI '" + uri + 
          "' is not a valid barename XPointer.");
    }
    
    String reference = uriRef.getReference();
    if (reference.startsWith("xpointer(") ||
        reference.startsWith("xmlns(")) {
      throw new IllegalArgumentException("URI '" + uri + 
          "' is not a valid barename XPointer.");
    }
    targetId_ = reference;
  }

  protected void marshalAttributes(DOMCryptoContext context, Element element)
      throws MarshalException {

    super.marshalAttributes(context, element);

    Document doc = DOMUtils.getOwnerDocument(element);

    String uri = getURI();
    if (uri != null) {
      // An empty namespace makes these unqualified attributes, which unmarshalAttributes looks up
      // with a null namespace.
      Attr uriAttribute = doc.createAttributeNS("", "URI");
      uriAttribute.setValue(uri);
      element.setAttributeNodeNS(uriAttribute);
    }
    if (referencedData_ != null) {
      Attr rdAttribute = doc.createAttributeNS("", "referencedData");
      // Boolean.toString writes "true" or "false".
      rdAttribute.setValue(referencedData_.toString());
      element.setAttributeNodeNS(rdAttribute);
    }
  }

  protected void unmarshalAttributes(NamedNodeMap elementAttributes, DOMCryptoContext context)
      throws MarshalException {

    Attr uriAttribute = (Attr)elementAttributes.getNamedItemNS(null, "URI");
    // Without a URI attribute targetId_ stays null.
    if (uriAttribute != null) {
      try {
        setTargetId(uriAttribute.getValue());
      } catch (IllegalArgumentException e) {
        throw new MarshalException("Include element doesn't contain a valid URI-attribute. " + 
            e.getMessage());
      }
    }
    Attr referencedDataAttribute = (Attr)elementAttributes.getNamedItemNS(null, "referencedData");
    if (referencedDataAttribute != null) {
      // new Boolean(String) is true only for "true", ignoring case; the schema's other true form
      // "1" is taken as well, any other text gives false.
      referencedData_ = new Boolean(referencedDataAttribute.getValue().equals("1")
          || Boolean.parseBoolean(referencedDataAttribute.getValue()));
    }
  }
  
  /**
   * DS API specific helper method. Dereferences this <tt>Include</tt>.
   * This dereferencing results from an Include inside a xades:QualifyingProperties
   * that is contained inside a dsig:Object inside a dsig:Signature.
   * It takes the corresponding <tt>Reference</tt> object out of the 
   * <tt>QualifyingProperties</tt>' target signature and uses 
   * its <tt>getDigestInput</tt> or its <tt>dereference</tt>
   * method respectively for dereferencing.
   *
   * @param context the context which must be 
   *   <tt>XMLSignContext</tt> or <tt>XMLValidateContext</tt>.
   * 
   * @return <tt>InputStream</tt> the digest input stream or <tt>null</tt> if there is
   * none.
   * 
   * @throws NoSuchAlgorithmException if the Reference has no data before dereferencing but
   *   a digest algorithm or transformation for it or its result can not be found
   *   or instantiated.
   * @throws URIReferenceException 
   * @throws TransformException 
   *   
   */
  InputStream dereferenceDsReferenceDigestInputs(XMLCryptoContext context) throws URIReferenceException, NoSuchAlgorithmException, TransformException {
    
    // Only an explicit true flag leads to the ds:Reference's digest input; otherwise null is
    // returned, and getTimeStampInput skips null streams.
    if (referencedData_ != null && referencedData_) {
      // walk up to the enclosing QualifyingProperties
      DOMStructure domStructure = this;
      // Climbs the parent structures until a QualifyingPropertiesImpl is found; null means this
      // Include has no such ancestor.
      while ((domStructure != null) && 
          !(domStructure instanceof QualifyingPropertiesImpl)){
        domStructure = DOMStructure.getParentStructureOf(domStructure);
      }
      if (domStructure == null) {
        throw new URIReferenceException("Cannot dereference Include. Cannot access the ancestral QualifyingProperties.");
      }
      
      // get the parent signature of the parent qualifyingproperties
      XMLSignatureImpl targetSignature;
      try {
        targetSignature = ((QualifyingPropertiesImpl)domStructure).getTargetSignature();
      } catch (XMLSignatureException e) {
        throw new URIReferenceException("Cannot dereference Include. Cannot access the ancestral Signature.");
      }
      if (targetSignature == null) {
        throw new URIReferenceException("Cannot dereference Include. Cannot access the target Signature.");
      }
      // look for a reference with the appropriate id
      SignedInfo signedInfo = targetSignature.getSignedInfo();
      if (signedInfo != null) {
        List references = signedInfo.getReferences();
        if (references != null) {
          // get the DSReference
          Iterator refs = references.iterator();
          ReferenceImpl ref;
          while (refs.hasNext()) {
            ref = (ReferenceImpl)refs.next();
            // for XAdES: the type must NOT be xades:SignedProperties
            if (targetId_.equals(ref.getId())) {
              // References typed as SignedProperties may not be included, so such a match is
              // rejected.
              if (ref.getType() != null && ref.getType().equals("http://uri.etsi.org/01903#SignedProperties")) {
                throw new URIReferenceException("References having the type http://uri.etsi.org/01903#SignedProperties cannot be referenced.");
              } else {
                InputStream is = ref.getDigestInputStream();
                // When the Reference has no digest input stream yet, it is dereferenced and
                // canonicalized here instead.
                if (is == null) {
                  is = ref.dereferenceAndCanonicalize(context);
                }
                return is;
              }
            }
          }
        }
      }   
      // Reached when the signature has no SignedInfo, no reference list, or no Reference with a
      // matching Id.
      throw new URIReferenceException("Cannot dereference Include. No ds:Reference with Id-attribute '" + targetId_ + "' found.");
    }
    return null;
  }
  
  /**
   * DS API specific helper method. Dereferences this <tt>Include</tt>.
   * This dereferencing results from an Include inside a xades:QualifyingProperties
   * that is contained inside a dsig:Object inside a dsig:Signature. 
   * It takes the corresponding <tt>Reference</tt> object out of the 
   * <tt>QualifyingProperties</tt>' target signature and uses 
   * its <tt>dereference(...)</tt> method.
   *
   * @param context the context which must be 
   *   <tt>XMLSignContext</tt> or <tt>XMLValidateContext</tt>.
   * 
   * @return <tt>Data</tt> the Data resulting from dereferencing.
   * 
   * @throws URIReferenceException 
   * @throws TransformException 
   *   
   */
  Data dereference(XMLCryptoContext context) throws URIReferenceException, TransformException {
    
    // With referencedData true the Data comes from the matching ds:Reference's dereference;
    // otherwise this Include's own "#id" URI is dereferenced directly.
    if (referencedData_ != null && referencedData_) {
      
      // get the enclosing QualifyingProperties
      DOMStructure domStructure;
      try {
        domStructure = XadesDOMStructure.getParentQualifyingPropertiesOf(this);
      } catch (XMLSignatureException e) {
        throw new URIReferenceException("Cannot dereference Include. Cannot access the ancestral QualifyingProperties.", e);
      }
      
      // get the parent signature of the parent qualifyingproperties
      XMLSignatureImpl targetSignature;
      try {
        targetSignature = ((QualifyingPropertiesImpl)domStructure).getTargetSignature();
      } catch (XMLSignatureException e) {
        throw new URIReferenceException("Cannot dereference Include. Cannot access the ancestral Signature.", e);
      }
      if (targetSignature == null) {
        throw new URIReferenceException("Cannot dereference Include. Cannot access the target Signature.");
      }
      // look for a reference with the appropriate id
      SignedInfo signedInfo = targetSignature.getSignedInfo();
      if (signedInfo != null) {
        List references = signedInfo.getReferences();
        if (references != null) {
          // get the DSReference
          Iterator refs = references.iterator();
          ReferenceImpl ref;
          while (refs.hasNext()) {
            ref = (ReferenceImpl)refs.next();
            if (targetId_.equals(ref.getId())) {
                return ref.dereference(context);
            }
          }
        }
      }   
      throw new URIReferenceException("Cannot dereference Include. No ds:Reference with Id-attribute '" + targetId_ + "' found.");
    } else {
      URIDereferencer dereferencer = context.getURIDereferencer();
      if (dereferencer == null) {
        // The library's own dereferencer is used when the context supplies none.
        dereferencer = new URIDereferencerImpl();
      }
      // This object is passed as the URIReference, so the dereferencer sees getURI "#id", a null
      // type and getHere's node.
      return dereferencer.dereference(this, context);
    }
    
  }
}
