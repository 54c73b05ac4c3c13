/*
 * Builds the byte sequence an archive time stamp is computed over and gives the element its local
 * name, leaving the ds:Object part to subclasses through getDsObjects. getTimeStampInput finds the
 * enclosing qualifying properties and their target signature, canonicalizes SignedInfo and KeyInfo
 * with this property's own canonicalization method, and chains the parts as streams that are read
 * lazily. Objects come either from an existing DOM node, which the constructor parses, or from an
 * includes list, a canonicalization method and identifiers. The cover predicates answer true for
 * every property kind they name.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.dsig.SignedInfoImpl;
import iaik.xml.crypto.dsig.keyinfo.KeyInfoImpl;
import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;
import iaik.xml.filter.impl.dsig.Traverser;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Vector;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

/**
 * Archive time-stamp property. Its input joins these parts in a fixed order: the implicit
 * data-object input, the canonicalized SignedInfo, SignatureValue and KeyInfo (if present), the
 * covered unsigned properties, then the ds:Object content. Reordering the parts changes the stamped
 * bytes.
 */
public abstract class ArchiveTimeStampImpl extends XAdESTimeStampImpl implements
    ArchiveTimeStamp {

  /**
   * Parses an existing element. The context is checked after super(here) but before unmarshal, so
   * a null context fails with NullPointerException instead of failing somewhere inside parsing.
   */
  protected ArchiveTimeStampImpl(DOMCryptoContext context, Node here)
      throws MarshalException {
    super(here);
    if (context == null) {
      throw new NullPointerException("Argument 'context' must not be null");
    }
    unmarshal(context);
  }

  /**
   * Builds a new property. An empty includes list makes getTimeStampInput fall back to the
   * implicit input for the covered unsigned properties.
   */
  protected ArchiveTimeStampImpl(List includes,
      CanonicalizationMethodImpl cm, String id, String tokenId) {
    super(includes, cm, id, tokenId);
  }

  public String getLocalName() {
    return "ArchiveTimeStamp";
  }

  /**
   * Supplies the ds:Object part, which is read last in the time-stamp input; parentProperties is
   * the qualifying properties element found for this time stamp.
   */
  abstract InputStream getDsObjects(DOMCryptoContext context,
      QualifyingPropertiesImpl parentProperties) throws XMLSignatureException;

  /**
   * Nothing is read here. The result is a SequenceInputStream that reads each collected stream to
   * its end before starting the next, so the parts are consumed in the order they were added.
   * Canonicalization failures surface as XMLSignatureException with the cause kept.
   */
  InputStream getTimeStampInput(DOMCryptoContext context)
      throws XMLSignatureException {

    Vector streams = new Vector();

    streams.add(AllDataObjectsTimeStampImpl.getImplicitTimeStampInput(this,
        false, context));

    // get parent node
    QualifyingPropertiesImpl qualifyingProperties = XadesDOMStructure
        .getParentQualifyingPropertiesOf(this);

    // get the DS signature node

    // ds:SignedInfo
    Node signedInfo = ((SignedInfoImpl) qualifyingProperties
        .getTargetSignature().getSignedInfo()).getNode();

    // Canonicalize SignedInfo with the archive time-stamp canonicalization
    // method
    Data octetStreamData = null;
    try {
      // SignedInfo is canonicalized with the canonicalization method set on this time stamp, which
      // may differ from the one named inside SignedInfo itself.
      octetStreamData = getCanonicalizationMethod().transform(
          new DOMNodeSetData(new Traverser(signedInfo,
              true, true)), context);
    } catch (NoSuchAlgorithmException e) {
      throw new XMLSignatureException(
          "Failed to build time-stamp input. " + e.getMessage(), e);
    } catch (TransformException e) {
      throw new XMLSignatureException(
          "Failed to build time-stamp input. " + e.getMessage(), e);
    }

    // The cast relies on the transform producing octet-stream output for a node-set input.
    streams.add(((OctetStreamData) octetStreamData).getOctetStream());

    // ds:SignatureValue
    streams
        .add(canonicalizeTargetSignatureValueElement(context));

    // ds:KeyInfo, if present

    KeyInfoImpl keyInfoImpl = (KeyInfoImpl) qualifyingProperties
        .getTargetSignature().getKeyInfo();
    // Without KeyInfo this part is skipped entirely and adds no bytes to the input.
    if (keyInfoImpl != null) {
      Node keyInfo = keyInfoImpl.getNode();
      // Canonicalize KeyInfo with the archive time-stamp canonicalization
      // method
      octetStreamData = null;
      try {
        octetStreamData = getCanonicalizationMethod().transform(
            new DOMNodeSetData(new Traverser(keyInfo,
                true, true)), context);
      } catch (NoSuchAlgorithmException e) {
        throw new XMLSignatureException(
            "Failed to build time-stamp input. " + e.getMessage(), e);
      } catch (TransformException e) {
        throw new XMLSignatureException(
            "Failed to build time-stamp input. " + e.getMessage(), e);
      }
      streams.add(((OctetStreamData) octetStreamData).getOctetStream());
    }

    // unsigned properties covered by this time stamp
    if (includes_.isEmpty()) {
      // With no explicit includes, the covered unsigned properties are taken implicitly.
      streams.add(getImplicitTimeStampInput(context));
    } else {
      streams.add(super.getTimeStampInput(context));
    }

    // ds:Object
    streams.add(getDsObjects(context, qualifyingProperties));

    return new SequenceInputStream(streams.elements());
  }

  /**
   * This predicate and the twelve after it return true unconditionally.
   */
  boolean coverSignatureTimeStamp() {
    return true;
  }

  boolean coverCounterSignature() {
    return true;
  }

  boolean coverCompleteCertificateRefs() {
    return true;
  }

  boolean coverCompleteRevocationRefs() {
    return true;
  }

  boolean coverAttributeCertificateRefs() {
    return true;
  }

  boolean coverAttributeRevocationRefs() {
    return true;
  }

  boolean coverSigAndRefsTimeStamp() {
    return true;
  }

  boolean coverRefsOnlyTimeStamp() {
    return true;
  }

  boolean coverCertificateValues() {
    return true;
  }

  boolean coverRevocationValues() {
    return true;
  }

  boolean coverAttrAuthoritiesValues() {
    return true;
  }

  boolean coverAttributeRevocationValues() {
    return true;
  }

  boolean coverArchiveTimeStamp() {
    return true;
  }

}
