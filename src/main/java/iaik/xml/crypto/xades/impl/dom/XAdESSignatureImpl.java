package iaik.xml.crypto.xades.impl.dom;

import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.dsig.ManifestImpl;
import iaik.xml.crypto.dsig.ReferenceImpl;
import iaik.xml.crypto.dsig.SignedInfoImpl;
import iaik.xml.crypto.dsig.XMLObjectImpl;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.utils.URI;
import iaik.xml.crypto.utils.URIException;
import iaik.xml.crypto.utils.Utils;
import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.AttrAuthoritiesCertValues;
import iaik.xml.crypto.xades.AttributeCertificateRefs;
import iaik.xml.crypto.xades.AttributeCertificateRefsV2;
import iaik.xml.crypto.xades.AttributeRevocationRefs;
import iaik.xml.crypto.xades.AttributeRevocationValues;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.CompleteCertificateRefs;
import iaik.xml.crypto.xades.CompleteCertificateRefsV2;
import iaik.xml.crypto.xades.CompleteRevocationRefs;
import iaik.xml.crypto.xades.CounterSignature;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.RecomputedDigestValue;
import iaik.xml.crypto.xades.RefsOnlyTimeStamp;
import iaik.xml.crypto.xades.RefsOnlyTimeStampV2;
import iaik.xml.crypto.xades.RenewedDigests;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SigAndRefsTimeStamp;
import iaik.xml.crypto.xades.SigAndRefsTimeStampV2;
import iaik.xml.crypto.xades.SignaturePolicyStore;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.SignedDataObjectProperties;
import iaik.xml.crypto.xades.SigningTime;
import iaik.xml.crypto.xades.TimeStampValidationData;
import iaik.xml.crypto.xades.UnsignedDataObjectProperty;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XMLExtendContext;
import iaik.xml.crypto.xades.impl.dom.properties.ArchiveTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttrAuthoritiesCertValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeCertificateRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeCertificateRefsV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeRevocationRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.AttributeRevocationValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CertificateValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteCertificateRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteCertificateRefsV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.CompleteRevocationRefsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.CounterSignatureImpl;
import iaik.xml.crypto.xades.impl.dom.properties.QualifyingPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RecomputedDigestValueImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RefsOnlyTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RefsOnlyTimeStampV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.RenewedDigestsImpl;
import iaik.xml.crypto.xades.impl.dom.properties.RevocationValuesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigAndRefsTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigAndRefsTimeStampV2Impl;
import iaik.xml.crypto.xades.impl.dom.properties.SignaturePolicyStoreImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SignatureTimeStampImpl;
import iaik.xml.crypto.xades.impl.dom.properties.SigningTimeImpl;
import iaik.xml.crypto.xades.impl.dom.properties.TimeStampValidationDataImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedDataObjectPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedDataObjectPropertyImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedSignaturePropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.XAdESTimeStampImpl;
import iaik.xml.crypto.xades.timestamp.TimeStampProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM-based implementation of XAdESSignature interface, can be unmarshaled from
 * existing XML documents, or can be created from scratch and written to XML
 * Document. This interface represents the ds:Signature element of an XAdES
 * signature.
 * 
 */
public class XAdESSignatureImpl extends XMLSignatureImpl implements XAdESSignature {

    /**
     * QualifyingProperties object, if present, null otherwise
     */
    protected QualifyingPropertiesImpl qualifyingProperties_ = null;

    /**
     * Creates an XAdESSignatureImpl from a node and a context.
     * 
     * @param context - the context
     * @param node - the node
     * @throws MarshalException
     */
    public XAdESSignatureImpl(DOMCryptoContext context, Node node) throws MarshalException {
        // The context check can only run after super(node), because the super constructor call
        // must come first.
        super(node);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        // objects_ is replaced with an empty list before unmarshal so that it holds exactly the
        // objects read from this node.
        objects_ = new ArrayList<>();
        unmarshal(context);
    }

    /**
     * Creates an XAdESSignatureImpl from a SignedInfo, KeyInfo, List of Objects,
     * signature id, and signature value id.
     * 
     * @param signedInfo the SignedInfo
     * @param keyInfo the KeyInfo, can be null
     * @param objects a list of Objects, can be empty or null
     * @param id the Id of the &lt;ds:Signature&gt; element, can be null
     * @param signatureValueId the Id of the &lt;ds:SignatureValue&gt; element, can be null
     */
    public XAdESSignatureImpl(SignedInfoImpl signedInfo, KeyInfo keyInfo, List objects, String id,
            String signatureValueId) {
        super(signedInfo, keyInfo, objects, id, signatureValueId);
        // The QualifyingProperties is looked up in the caller's objects. The field stays null if
        // none of them contains one.
        qualifyingProperties_ = findQualifyingProperties();
    }

    /**
     * Finds an existing QualifyingProperties in the objects of this signature
     * 
     * @return the existing QualifyingPropertiesImpl or null
     */
    protected QualifyingPropertiesImpl findQualifyingProperties() {
        // Objects are scanned in list order, then each object's direct content, and the first
        // QualifyingProperties found wins. Any later one is ignored. Every object must be an
        // XMLObjectImpl, or the cast throws ClassCastException.
        for (Iterator it = objects_.iterator(); it.hasNext();) {
            XMLObjectImpl object = (XMLObjectImpl) it.next();
            for (Iterator itC = object.getContent().iterator(); itC.hasNext();) {
                XMLStructure structure = (XMLStructure) itC.next();
                if (structure instanceof QualifyingPropertiesImpl) {
                    return (QualifyingPropertiesImpl) structure;
                }
            }
        }
        // not found
        return null;
    }

    public QualifyingProperties getQualifyingProperties() {
        return qualifyingProperties_;
    }

    public void unmarshal(DOMCryptoContext context) throws MarshalException {
        super.unmarshal(context);
        // The field is looked up again after every unmarshal so that it matches the objects just
        // read.
        qualifyingProperties_ = findQualifyingProperties();
    }

    /**
     * Steps run in a fixed order: manifests, the other references, data object timestamps, signing
     * time, the SignedProperties reference, the signature value, countersignatures, then unsigned
     * timestamps. Each step writes content that a later digest or signature covers, so moving a
     * step earlier leaves that later value computed over content that is not yet complete.
     */
    protected void generateCore(DOMCryptoContext context) throws XMLSignatureException, MarshalException {
        // process manifests, if sth. has detached...
        for (Iterator it = objects_.iterator(); it.hasNext();) {
            XMLObject object = (XMLObject) it.next();
            for (Iterator itC = object.getContent().iterator(); itC.hasNext();) {
                Object structure = itC.next();
                if (structure instanceof ManifestImpl) {
                    ((ManifestImpl) structure).generateReferences(context);
                }
            }
        }
        // generate and add all data object timestamps,
        // process references that are not the signed properties
        // find signedprops reference
        ReferenceImpl spRef = null;
        // Every reference except the SignedProperties one is digested in this loop. The
        // SignedProperties reference is held back because data object timestamps and the signing
        // time are written into SignedProperties further down, and its digest must include them.
        for (Iterator it = signedInfo_.getReferences().iterator(); it.hasNext();) {
            ReferenceImpl ref = (ReferenceImpl) it.next();
            // The constant is on the left of equals, so a reference without a Type is treated as
            // an ordinary reference and digested in this loop.
            if ("http://uri.etsi.org/01903#SignedProperties".equals(ref.getType())) {
                spRef = ref;
            } else {
                ref.generateReference(context);
            }
        }
        // if data object timestamps are present, produce and add them
        if ((qualifyingProperties_ != null) && (qualifyingProperties_.getSignedProperties() != null)) {
            SignedDataObjectProperties signedDataObjectProperties = qualifyingProperties_.getSignedProperties()
                            .getSignedDataObjectProperties();
            if (signedDataObjectProperties != null) {
                // Data object timestamps are placed inside SignedProperties. They must be produced
                // before spRef is digested further down. All-data-objects timestamps come first,
                // then individual ones.
                List dataObjectTimeStamps = new ArrayList();
                dataObjectTimeStamps.addAll(signedDataObjectProperties.getAllDataObjectsTimeStamps());
                dataObjectTimeStamps.addAll(signedDataObjectProperties.getIndividualDataObjectsTimeStamps());
                for (Iterator itO = dataObjectTimeStamps.iterator(); itO.hasNext();) {
                    XAdESTimeStampImpl timeStamp = (XAdESTimeStampImpl) itO.next();
                    // obtain and append timestamp
                    timeStamp.produceAndAppendTimeStamp(context);
                }
            }
        }
        // A null qualifyingProperties_, SignedProperties, SignedSignatureProperties or SigningTime
        // anywhere in the chain ends up as a NullPointerException that is swallowed. Signing then
        // goes on with no signing time set. A date the caller already set is kept as is.
        if (spRef != null) {
            // set current time if not set by user
            try {
                SigningTime signingTime = qualifyingProperties_.getSignedProperties().getSignedSignatureProperties()
                                .getSigningTime();
                // Only an unset date is replaced with the current time.
                if (signingTime.getDate() == null) {
                    ((SigningTimeImpl) signingTime).setNow();
                }
            } catch (NullPointerException npe) {
                // ignore, we just want to set today as signing time
                // if not done by the user already
            }
            // This is the last reference digested before signing, because the timestamps and
            // signing time written above live inside SignedProperties.
            spRef.generateReference(context);
        }

        // now sign
        selectKeyAndGenerateSignature(context);

        // flow through all unsigned properties
        if ((qualifyingProperties_ != null) && (qualifyingProperties_.getUnsignedProperties() != null)) {
            // Countersignatures and unsigned timestamps are handled only after the signature value
            // exists. They sit outside SignedInfo, so adding them here leaves the signature value
            // unchanged.
            UnsignedSignatureProperties unsignedSignatureProperties = qualifyingProperties_.getUnsignedProperties()
                            .getUnsignedSignatureProperties();
            if (unsignedSignatureProperties != null) {
                // if we have countersignatures, sign them, too
                for (Iterator itC = unsignedSignatureProperties.getCounterSignatures().iterator(); itC.hasNext();) {
                    CounterSignatureImpl counterSignature = (CounterSignatureImpl) itC.next();
                    // generate countersignature
                    counterSignature.sign(context);
                }
                // if we have signature, validation data refs or archive timestamps, now it
                // is time to add and generate all of them
                List unsignedTimeStamps = new ArrayList();
                // The order of these three addAll calls sets the production order: signature
                // timestamps, then refs timestamps, then archive timestamps.
                unsignedTimeStamps.addAll(unsignedSignatureProperties.getSignatureTimeStamps());
                unsignedTimeStamps.addAll(unsignedSignatureProperties.getRefsTimeStamps());
                unsignedTimeStamps.addAll(unsignedSignatureProperties.getArchiveTimeStamps());
                for (Iterator itO = unsignedTimeStamps.iterator(); itO.hasNext();) {
                    XAdESTimeStampImpl timeStamp = (XAdESTimeStampImpl) itO.next();
                    // obtain and append timestamp
                    timeStamp.produceAndAppendTimeStamp(context);
                }
            }
        }
    }

    /**
     * Helper method to append a qualifyingProperties element to a signature
     * 
     * @param context the DOMCryptoContext
     * @throws MarshalException if marshalling fails
     * @throws XMLSignatureException if signature state is not >= 1
     */
    protected void appendQualifyingProperties(DOMCryptoContext context) throws MarshalException, XMLSignatureException {
        if (context == null) {
            throw new NullPointerException("Argument \"context\" must not be null.");
        }
        // The new ds:Object is marshaled straight into the existing signature node, so that node
        // must already exist. This needs state_ of at least 1.
        if (state_ < 1) {
            throw new XMLSignatureException(
                            "QualifyingProperties can only be appended after the signature has been marshaled");
        }
        // get id of the element to which we want to attach it to
        // the id is necessary to make a same document reference
        if (id_ == null) {
            // The QualifyingProperties target is "#" plus the signature Id. A signature without an
            // Id first gets a "Signature-" prefixed random Id, and that Id is written to the
            // element right away.
            id_ = new StringBuilder("Signature-").append(Utils.randomId(5)).toString();
            // write signature id to signature element
            Attr idAttr = marshalIDAttribute(context, (Element) getNode());
            ((Element) getNode()).setAttributeNodeNS(idAttr);
        }
        // add qualifyingProperties
        qualifyingProperties_ = new QualifyingPropertiesImpl(null, null, "#" + id_, null);
        // create new ds:object to embed the qualifyingProperties in
        List contents = new ArrayList();
        contents.add(qualifyingProperties_);
        // The new ds:Object holds only the new QualifyingProperties.
        XMLObjectImpl obj = new XMLObjectImpl(contents, null, null, null);
        // add the qualifyingProperties object to signature
        putChildStructure(obj);
        // now marshal the object explicitly separated
        obj.marshal(context, getNode(), null);
    }

    /**
     * Helper method that returns the unsigned signature properties of this signature.<br>
     * Will append <code>qualifyingProperties</code>, <code>unsignedProperties</code> and
     * <code>unsignedSignatureProperties</code> elements if not present.
     * 
     * @param context the DOMCryptoContext
     * @return an unmarshalled (generated) or newly constructed UnsignedSignatureProperties, never null
     * @throws MarshalException if marshalling of newly inserted elements fails
     * @throws XMLSignatureException if the signature is in a broken state
     */
    protected UnsignedSignaturePropertiesImpl ensureUnsignedSignatureProperties(DOMCryptoContext context)
                    throws MarshalException, XMLSignatureException {
        // Missing levels are created top-down, because each append needs its parent already in the
        // DOM. Levels that already exist are reused, so repeated calls add no duplicate
        // containers.
        if (qualifyingProperties_ == null) {
            appendQualifyingProperties(context);
        }
        UnsignedPropertiesImpl up;
        if ((up = (UnsignedPropertiesImpl) qualifyingProperties_.getUnsignedProperties()) == null) {
            up = new UnsignedPropertiesImpl(null, null, null);
            qualifyingProperties_.appendUnsignedProperties(up, context);
        }
        UnsignedSignaturePropertiesImpl usp;
        if ((usp = (UnsignedSignaturePropertiesImpl) up.getUnsignedSignatureProperties()) == null) {
            usp = new UnsignedSignaturePropertiesImpl(null);
            up.appendUnsignedSignatureProperties(usp, context);
        }
        // The returned instance is never null.
        return usp;
    }

    /**
     * All argument and state checks come before any DOM change, so a rejected call leaves the
     * document untouched. The countersignature must be a CounterSignatureImpl.
     */
    public void appendCounterSignature(CounterSignature counterSignature, XMLExtendContext context)
                    throws MarshalException, XMLSignatureException {
        if (counterSignature == null) {
            throw new NullPointerException("Argument \"counterSignature\" must not be null.");
        }
        if (context == null) {
            throw new NullPointerException("Argument \"context\" must not be null.");
        }
        if (!(context instanceof DOMCryptoContext)) {
            throw new MarshalException("Element supports the DOM marshal mechanism only.");
        }
        // Extension needs state_ of at least 4, which the message ties to a signed signature. No
        // TimeStampProcessor is needed here.
        if (state_ < 4) {
            throw new XMLSignatureException(
                            "The XAdESSignature has to be signed before a CounterSignature can be appended.");
        }

        // ensure that qualifyingProperties and unsignedProperties and unsignedSignatureProperties are appended before proceeding
        UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties((DOMCryptoContext) context);
        // add the countersignature to unsigned
        usp.appendCounterSignature((CounterSignatureImpl) counterSignature, (DOMCryptoContext) context);
        // generate countersignature
        ((CounterSignatureImpl) counterSignature).sign((DOMCryptoContext) context);
    }

    /**
     * The property is appended first and its timestamp is produced afterwards, in place. Around
     * production, the namespace declarations returned by DOMUtils.distributeNSDeclarations are
     * stored in the context under the context object itself as key, and are withdrawn again
     * afterwards.
     */
    public void appendSignatureTimeStamp(SignatureTimeStamp signatureTimeStamp, XMLExtendContext context)
                    throws MarshalException, XMLSignatureException {
        if (signatureTimeStamp == null) {
            throw new NullPointerException("Argument \"signatureTimeStamp\" must not be null.");
        }
        if (context == null) {
            throw new NullPointerException("Argument \"context\" must not be null.");
        }
        if (!(context instanceof DOMCryptoContext)) {
            throw new MarshalException("Element supports the DOM marshal mechanism only.");
        }
        // A TimeStampProcessor must be stored in the context under this exact key. It is checked
        // before the DOM is touched.
        if (!(context.get("iaik.xml.crypto.xades.timestamp.TimeStampProcessor") instanceof TimeStampProcessor)) {
            throw new XMLSignatureException("TimeStampProcessor must be put into XMLCryptoContext");
        }
        if (state_ < 4) {
            throw new XMLSignatureException(
                            "The XAdESSignature has to be signed before a SignatureTimeStamp can be appended.");
        }

        // ensure that qualifyingProperties and unsignedProperties and unsignedSignatureProperties are appended before proceeding
        UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties((DOMCryptoContext) context);
        // add the signaturetimestamp to unsigned
        usp.appendSignatureTimeStamp((SignatureTimeStampImpl) signatureTimeStamp, (DOMCryptoContext) context);
        // now obtain and include the timestamp
        // add the namespace declarations we need
        List dstNSDcl = DOMUtils.distributeNSDeclarations((Element) getNode());
        // store the distributed declarations in the context
        context.put(context, dstNSDcl);
        // generate the timestamp
        ((SignatureTimeStampImpl) signatureTimeStamp).produceAndAppendTimeStamp((DOMCryptoContext) context);
        // now remove the declarations again
        DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(), dstNSDcl);
    }

    /**
     * At least one of the four reference properties must be given. Each non-null one is appended
     * in a fixed order: certificate refs, revocation refs, attribute certificate refs, attribute
     * revocation refs.
     */
    public void appendValidationRefs(CompleteCertificateRefs completeCertificateRefs,
                    CompleteRevocationRefs completeRevocationRefs, AttributeCertificateRefs attributeCertificateRefs,
                    AttributeRevocationRefs attributeRevocationRefs, XMLExtendContext context) throws MarshalException,
                    XMLSignatureException {
        if ((completeCertificateRefs == null) && (completeRevocationRefs == null)
                        && (attributeCertificateRefs == null) && (attributeRevocationRefs == null)) {
            // A call with all four properties null is reported as NullPointerException, even
            // though no single one of them is required.
            throw new NullPointerException(
                            "At least one of \"completeCertificateRefs\", \"completeRevocationRefs\", \"attributeCertificateRefs\" and \"attributeRevocationRefs\" must not be null.");
        }
        if (context == null) {
            throw new NullPointerException("Argument \"context\" must not be null.");
        }
        if (!(context instanceof DOMCryptoContext)) {
            throw new MarshalException("Element supports the DOM marshal mechanism only.");
        }
        if (state_ < 4) {
            throw new XMLSignatureException(
                            "The XAdESSignature has to be signed before validation data references can be appended.");
        }

        // ensure that qualifyingProperties and unsignedProperties and unsignedSignatureProperties are appended before proceeding
        UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties((DOMCryptoContext) context);

        // now we have a unmarshalled instance, now flow through the
        // validation data objects and append the properties
        if (completeCertificateRefs != null) {
            usp.appendCompleteCertificateRefs((CompleteCertificateRefsImpl) completeCertificateRefs,
                            (DOMCryptoContext) context);
        }
        if (completeRevocationRefs != null) {
            usp.appendCompleteRevocationRefs((CompleteRevocationRefsImpl) completeRevocationRefs,
                            (DOMCryptoContext) context);
        }
        if (attributeCertificateRefs != null) {
            usp.appendAttributeCertificateRefs((AttributeCertificateRefsImpl) attributeCertificateRefs,
                            (DOMCryptoContext) context);
        }
        if (attributeRevocationRefs != null) {
            usp.appendAttributeRevocationRefs((AttributeRevocationRefsImpl) attributeRevocationRefs,
                            (DOMCryptoContext) context);
        }
    }

    /**
     * This works like appendValidationRefs with the V2 certificate reference types. The append
     * order is the same.
     */
    public void appendValidationRefsV2(CompleteCertificateRefsV2 completeCertificateRefsV2,
                    CompleteRevocationRefs completeRevocationRefs,
                    AttributeCertificateRefsV2 attributeCertificateRefsV2,
                    AttributeRevocationRefs attributeRevocationRefs, XMLExtendContext context)
                    throws MarshalException, XMLSignatureException {
        if ((completeCertificateRefsV2 == null) && (completeRevocationRefs == null)
                        && (attributeCertificateRefsV2 == null) && (attributeRevocationRefs == null)) {
            throw new NullPointerException(
                            "At least one of \"completeCertificateRefsV2\", \"completeRevocationRefs\", \"attributeCertificateRefsV2\" and \"attributeRevocationRefs\" must not be null.");
        }
        if (context == null) {
            throw new NullPointerException("Argument \"context\" must not be null.");
        }
        if (!(context instanceof DOMCryptoContext)) {
            throw new MarshalException("Element supports the DOM marshal mechanism only.");
        }
        if (state_ < 4) {
            throw new XMLSignatureException(
                            "The XAdESSignature has to be signed before validation data references can be appended.");
        }

        // ensure that qualifyingProperties and unsignedProperties and unsignedSignatureProperties are appended before proceeding
        UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties((DOMCryptoContext) context);

        // now we have a unmarshalled instance, now flow through the
        // validation data objects and append the properties
        if (completeCertificateRefsV2 != null) {
            usp.appendCompleteCertificateRefsV2((CompleteCertificateRefsV2Impl) completeCertificateRefsV2,
                            (DOMCryptoContext) context);
        }
        if (completeRevocationRefs != null) {
            usp.appendCompleteRevocationRefs((CompleteRevocationRefsImpl) completeRevocationRefs,
                            (DOMCryptoContext) context);
        }
        if (attributeCertificateRefsV2 != null) {
            usp.appendAttributeCertificateRefsV2((AttributeCertificateRefsV2Impl) attributeCertificateRefsV2,
                            (DOMCryptoContext) context);
        }
        if (attributeRevocationRefs != null) {
            usp.appendAttributeRevocationRefs((AttributeRevocationRefsImpl) attributeRevocationRefs,
                            (DOMCryptoContext) context);
        }
    }

    /**
     * This overload handles SigAndRefsTimeStamp. The RefsOnlyTimeStamp overload below follows the
     * same steps.
     */
    public void appendValidationRefsTimeStamp(SigAndRefsTimeStamp timeStamp, XMLExtendContext context)
                    throws MarshalException, XMLSignatureException {
        if (timeStamp == null) {
            throw new NullPointerException("Argument \"timeStamp\" must not be null.");
        }
        if (context == null) {
            throw new NullPointerException("Argument \"context\" must not be null.");
        }
        if (!(context instanceof DOMCryptoContext)) {
            throw new MarshalException("Element supports the DOM marshal mechanism only.");
        }
        if (!(context.get("iaik.xml.crypto.xades.timestamp.TimeStampProcessor") instanceof TimeStampProcessor)) {
            throw new XMLSignatureException("TimeStampProcessor must be put into XMLCryptoContext");
        }
        if (state_ < 4) {
            throw new XMLSignatureException(
                            "The XAdESSignature has to be signed before a SigAndRefsTimeStamp can be appended.");
        }

        // ensure that qualifyingProperties and unsignedProperties and unsignedSignatureProperties are appended before proceeding
        UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties((DOMCryptoContext) context);

        // now add the timestamp to the unsigned signature properties
        usp.appendSigAndRefsTimeStamp((SigAndRefsTimeStampImpl) timeStamp, (DOMCryptoContext) context);
        // now obtain and include the timestamp
        // add the namespace declarations we need
        List dstNSDcl = DOMUtils.distributeNSDeclarations((Element) getNode());
        // store the distributed declarations in the context
        context.put(context, dstNSDcl);
        // generate the timestamp
        ((SigAndRefsTimeStampImpl) timeStamp).produceAndAppendTimeStamp((DOMCryptoContext) context);
        // now remove the declarations again
        DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(), dstNSDcl);
    }

    /**
     * This works like the SigAndRefsTimeStamp overload, with the V2 implementation class.
     */
    public void appendValidationRefsTimeStampV2(SigAndRefsTimeStampV2 timeStamp, XMLExtendContext context)
                    throws MarshalException, XMLSignatureException {
        if (timeStamp == null) {
            throw new NullPointerException("Argument \"timeStamp\" must not be null.");
        }
        if (context == null) {
            throw new NullPointerException("Argument \"context\" must not be null.");
        }
        if (!(context instanceof DOMCryptoContext)) {
            throw new MarshalException("Element supports the DOM marshal mechanism only.");
        }
        if (!(context.get("iaik.xml.crypto.xades.timestamp.TimeStampProcessor") instanceof TimeStampProcessor)) {
            throw new XMLSignatureException("TimeStampProcessor must be put into XMLCryptoContext");
        }
        if (state_ < 4) {
            throw new XMLSignatureException(
                            "The XAdESSignature has to be signed before a SigAndRefsTimeStampV2 can be appended.");
        }

        // ensure that qualifyingProperties and unsignedProperties and unsignedSignatureProperties are appended before proceeding
        UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties((DOMCryptoContext) context);

        // now add the timestamp to the unsigned signature properties
        usp.appendSigAndRefsTimeStampV2((SigAndRefsTimeStampV2Impl) timeStamp, (DOMCryptoContext) context);
        // now obtain and include the timestamp
        // add the namespace declarations we need
        List dstNSDcl = DOMUtils.distributeNSDeclarations((Element) getNode());
        // store the distributed declarations in the context
        context.put(context, dstNSDcl);
        // generate the timestamp
        ((SigAndRefsTimeStampV2Impl) timeStamp).produceAndAppendTimeStamp((DOMCryptoContext) context);
        // now remove the declarations again
        DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(), dstNSDcl);
    }

    /**
     * This overload handles RefsOnlyTimeStamp. It follows the same steps as the
     * SigAndRefsTimeStamp overload.
     */
    public void appendValidationRefsTimeStamp(RefsOnlyTimeStamp timeStamp, XMLExtendContext context)
                    throws MarshalException, XMLSignatureException {
        if (timeStamp == null) {
            throw new NullPointerException("Argument \"timeStamp\" must not be null.");
        }
        if (context == null) {
            throw new NullPointerException("Argument \"context\" must not be null.");
        }
        if (!(context instanceof DOMCryptoContext)) {
            throw new MarshalException("Element supports the DOM marshal mechanism only.");
        }
        if (!(context.get("iaik.xml.crypto.xades.timestamp.TimeStampProcessor") instanceof TimeStampProcessor)) {
            throw new XMLSignatureException("TimeStampProcessor must be put into XMLCryptoContext");
        }
        if (state_ < 4) {
            throw new XMLSignatureException(
                            "The XAdESSignature has to be signed before a RefsOnlyTimeStamp can be appended.");
        }

        // ensure that qualifyingProperties and unsignedProperties and unsignedSignatureProperties are appended before proceeding
        UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties((DOMCryptoContext) context);

        // now add the timestamp to the unsigned signature properties
        usp.appendRefsOnlyTimeStamp((RefsOnlyTimeStampImpl) timeStamp, (DOMCryptoContext) context);
        // now obtain and include the timestamp
        // add the namespace declarations we need
        List dstNSDcl = DOMUtils.distributeNSDeclarations((Element) getNode());
        // store the distributed declarations in the context
        context.put(context, dstNSDcl);
        // generate the timestamp
        ((RefsOnlyTimeStampImpl) timeStamp).produceAndAppendTimeStamp((DOMCryptoContext) context);
        // now remove the declarations again
        DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(), dstNSDcl);
    }

    /**
     * This works like the RefsOnlyTimeStamp overload, with the V2 implementation class.
     */
    public void appendValidationRefsTimeStampV2(RefsOnlyTimeStampV2 timeStamp, XMLExtendContext context)
                    throws MarshalException, XMLSignatureException {
        if (timeStamp == null) {
            throw new NullPointerException("Argument \"timeStamp\" must not be null.");
        }
        if (context == null) {
            throw new NullPointerException("Argument \"context\" must not be null.");
        }
        if (!(context instanceof DOMCryptoContext)) {
            throw new MarshalException("Element supports the DOM marshal mechanism only.");
        }
        if (!(context.get("iaik.xml.crypto.xades.timestamp.TimeStampProcessor") instanceof TimeStampProcessor)) {
            throw new XMLSignatureException("TimeStampProcessor must be put into XMLCryptoContext");
        }
        if (state_ < 4) {
            throw new XMLSignatureException(
                            "The XAdESSignature has to be signed before a RefsOnlyTimeStampV2 can be appended.");
        }

        // ensure that qualifyingProperties and unsignedProperties and unsignedSignatureProperties are appended before proceeding
        UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties((DOMCryptoContext) context);

        // now add the timestamp to the unsigned signature properties
        usp.appendRefsOnlyTimeStampV2((RefsOnlyTimeStampV2Impl) timeStamp, (DOMCryptoContext) context);
        // now obtain and include the timestamp
        // add the namespace declarations we need
        List dstNSDcl = DOMUtils.distributeNSDeclarations((Element) getNode());
        // store the distributed declarations in the context
        context.put(context, dstNSDcl);
        // generate the timestamp
        ((RefsOnlyTimeStampV2Impl) timeStamp).produceAndAppendTimeStamp((DOMCryptoContext) context);
        // now remove the declarations again
        DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(), dstNSDcl);
    }

    /**
     * At least one of the four value properties must be given. They are appended in the fixed
     * order: certificate values, revocation values, attribute authority certificate values,
     * attribute revocation values.
     */
    public void appendValidationValues(CertificateValues certificateValues, RevocationValues revocationValues,
                    AttrAuthoritiesCertValues attrAuthoritiesCertValues,
                    AttributeRevocationValues attributeRevocationValues, XMLExtendContext context)
                    throws MarshalException, XMLSignatureException {
        if ((certificateValues == null) && (revocationValues == null) && (attrAuthoritiesCertValues == null)
                        && (attributeRevocationValues == null)) {
            throw new NullPointerException(
                            "At least one of \"certificateValues\", \"revocationValues\", \"attrAuthoritiesCertValues\" and \"attributeRevocationValues\" must not be null.");
        }
        // A null context fails this instanceof test, so it is reported as MarshalException rather
        // than NullPointerException.
        if (!(context instanceof DOMCryptoContext)) {
            throw new MarshalException("Element supports the DOM marshal mechanism only.");
        }
        if (state_ < 4) {
            throw new XMLSignatureException(
                            "The XAdESSignature has to be signed before validation values can be appended.");
        }

        // ensure that qualifyingProperties and unsignedProperties and unsignedSignatureProperties are appended before proceeding
        UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties((DOMCryptoContext) context);

        // now we have a unmarshalled instance, now flow through the
        // validation values objects and append the properties
        if (certificateValues != null) {
            usp.appendCertificateValues((CertificateValuesImpl) certificateValues, (DOMCryptoContext) context);
        }
        if (revocationValues != null) {
            usp.appendRevocationValues((RevocationValuesImpl) revocationValues, (DOMCryptoContext) context);
        }
        if (attrAuthoritiesCertValues != null) {
            usp.appendAttributeAuthorityCertificateValues((AttrAuthoritiesCertValuesImpl) attrAuthoritiesCertValues,
                            (DOMCryptoContext) context);
        }
        if (attributeRevocationValues != null) {
            usp.appendAttributeRevocationValues((AttributeRevocationValuesImpl) attributeRevocationValues,
                            (DOMCryptoContext) context);
        }
    }

    /**
     * Like the other timestamp appenders, this needs a TimeStampProcessor in the context and
     * state_ of at least 4.
     */
    public void appendArchiveTimeStamp(ArchiveTimeStamp timeStamp, XMLExtendContext context) throws MarshalException,
                    XMLSignatureException {
        if (timeStamp == null) {
            throw new NullPointerException("Argument \"timeStamp\" must not be null.");
        }
        if (context == null) {
            throw new NullPointerException("Argument \"context\" must not be null.");
        }
        if (!(context instanceof DOMCryptoContext)) {
            throw new MarshalException("Element supports the DOM marshal mechanism only.");
        }
        if (!(context.get("iaik.xml.crypto.xades.timestamp.TimeStampProcessor") instanceof TimeStampProcessor)) {
            throw new XMLSignatureException("TimeStampProcessor must be put into XMLCryptoContext");
        }
        if (state_ < 4) {
            throw new XMLSignatureException(
                            "The XAdESSignature has to be signed before an ArchiveTimeStamp can be appended.");
        }

        // ensure that qualifyingProperties and unsignedProperties and unsignedSignatureProperties are appended before proceeding
        UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties((DOMCryptoContext) context);

        // now add the timestamp to unsigned signature properties
        usp.appendArchiveTimeStamp((ArchiveTimeStampImpl) timeStamp, (DOMCryptoContext) context);
        // now obtain and include the timestamp
        // add the namespace declarations we need
        List dstNSDcl = DOMUtils.distributeNSDeclarations((Element) getNode());
        // store the distributed declarations in the context
        context.put(context, dstNSDcl);
        // generate the timestamp
        ((ArchiveTimeStampImpl) timeStamp).produceAndAppendTimeStamp((DOMCryptoContext) context);
        // now remove the declarations again
        DOMUtils.withdrawDistributedNSDeclarations((Element) getNode(), dstNSDcl);
    }

    /**
     * Only validation data is appended here and no timestamp is produced, so no TimeStampProcessor
     * is required.
     */
    public void appendTimeStampValidationData(TimeStampValidationData timeStampValidationData, XMLExtendContext context)
                    throws MarshalException, XMLSignatureException {
        if (timeStampValidationData == null) {
            throw new NullPointerException("Argument \"timeStampValidationData\" must not be null.");
        }
        if (context == null) {
            throw new NullPointerException("Argument \"context\" must not be null.");
        }
        if (!(context instanceof DOMCryptoContext)) {
            throw new MarshalException("Element supports the DOM marshal mechanism only.");
        }
        if (state_ < 4) {
            throw new XMLSignatureException(
                            "The XAdESSignature has to be signed before a TimeStampValidationData can be appended.");
        }

        // ensure that qualifyingProperties and unsignedProperties and unsignedSignatureProperties are appended before proceeding
        UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties((DOMCryptoContext) context);

        // now we have a unmarshalled instance, now flow through the
        // timestamp validation data objects and append the properties
        usp.appendTimeStampValidationData((TimeStampValidationDataImpl) timeStampValidationData,
                        (DOMCryptoContext) context);
    }

    /**
     * The policy store is appended as given. The only precondition is state_ of at least 4.
     */
    public void appendSignaturePolicyStore(SignaturePolicyStore signaturePolicyStore, XMLExtendContext context)
                    throws MarshalException, XMLSignatureException {
        if (signaturePolicyStore == null) {
            throw new NullPointerException("Argument \"signaturePolicyStore\" must not be null.");
        }
        if (context == null) {
            throw new NullPointerException("Argument \"context\" must not be null.");
        }
        if (!(context instanceof DOMCryptoContext)) {
            throw new MarshalException("Element supports the DOM marshal mechanism only.");
        }
        if (state_ < 4) {
            throw new XMLSignatureException(
                            "The XAdESSignature has to be signed before a SignaturePolcyStore can be appended.");
        }

        // ensure that qualifyingProperties and unsignedProperties and unsignedSignatureProperties are appended before proceeding
        UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties((DOMCryptoContext) context);

        // now append
        usp.appendSignaturePolicyStore((SignaturePolicyStoreImpl) signaturePolicyStore, (DOMCryptoContext) context);
    }

    /**
     * All arguments must be the implementation classes of this package. The casts below throw
     * ClassCastException for any other implementation.
     */
    public void appendRenewedDigests(RenewedDigests renewedDigests, XMLExtendContext context) throws MarshalException,
                    XMLSignatureException {
        if (renewedDigests == null) {
            throw new NullPointerException("Argument \"renewedDigests\" must not be null.");
        }
        if (context == null) {
            throw new NullPointerException("Argument \"context\" must not be null.");
        }
        if (!(context instanceof DOMCryptoContext)) {
            throw new MarshalException("Element supports the DOM marshal mechanism only.");
        }
        // This method needs only state_ of at least 3, while the other appenders need 4. The
        // message ties 3 to an unmarshaled signature.
        if (state_ < 3) {
            throw new XMLSignatureException(
                            "The XAdESSignature has to be unmarshaled before a RenewedDigests can be appended.");
        }

        // Recomputed values that the caller supplies are appended exactly as given. Only a null or
        // empty list causes them to be computed here from the manifests.
        List recomputedDigestValues = renewedDigests.getRecomputedDigestValues();
        // no digests, try to find all manifest objects and renew their digests
        if ((recomputedDigestValues == null) || (recomputedDigestValues.isEmpty())) {
            // collect all manifests contained in the objects of this signature
            List manifestList = getManifestsFromObjects(this);
            // Only manifests that are direct content of this signature's objects are renewed.
            if (manifestList.isEmpty()) {
                throw new XMLSignatureException("Could not renew manifest digests. No manifest included in signature.");
            }
            DigestMethodImpl digestMethod = (DigestMethodImpl) renewedDigests.getDigestMethod();
            // order numbers of manifest references continue after the signed info references
            List references = getSignedInfo().getReferences();
            // Order numbers for manifest references continue after the SignedInfo references and
            // are counted across all manifests. For example, with 3 SignedInfo references and two
            // manifests holding 2 and 1 references, the manifest references get 4, 5 and 6.
            int orderNum = references.size();
            recomputedDigestValues = new ArrayList();
            for (Iterator manifestIt = manifestList.iterator(); manifestIt.hasNext();) {
                ManifestImpl manifest = (ManifestImpl) manifestIt.next();
                List manifestReferences = manifest.getReferences();
                for (Iterator referenceIt = manifestReferences.iterator(); referenceIt.hasNext();) {
                    ReferenceImpl reference = (ReferenceImpl) referenceIt.next();
                    // The counter is increased before the empty or same-document check. A
                    // reference that is skipped still uses up its order number, so the numbers of
                    // later references stay tied to their position.
                    orderNum++;
                    // create URI
                    String uriString = reference.getURI();
                    // A null URI aborts the whole renewal. No partial list is stored on
                    // renewedDigests.
                    if (uriString == null) {
                        throw new XMLSignatureException("Cannot resolve a manifest URI of value 'null'.");
                    }
                    URI uri;
                    try {
                        uri = new URI(uriString);
                    } catch (URIException ex) {
                        throw new XMLSignatureException("URI '" + uriString + "' is not RFC 2396 compliant.", ex);
                    }
                    InputStream digestInput = null;
                    // only references that are neither empty nor same-document are renewed
                    if (!uri.isEmpty() && !uri.isReference()) {
                        // obtain digest input
                        digestInput = reference.getDigestInputStream();
                        // Digest input already held by the reference is used first. Otherwise a
                        // temporary Reference with the same URI, transforms, Type and Id, but the
                        // renewal digest method, dereferences and canonicalizes the data again.
                        if (digestInput == null) {
                            // create a Reference with a different digest method
                            ReferenceImpl tmpReference = new ReferenceImpl(uriString, digestMethod, reference
                                            .getTransforms(), reference.getType(), reference.getId());
                            // now dereference and canonicalize
                            try {
                                digestInput = tmpReference.dereferenceAndCanonicalize(context);
                            } catch (NoSuchAlgorithmException e) {
                                throw new XMLSignatureException(
                                                "Could not renew digest for manifest reference \"" + uriString
                                                                + "\". Unknown transform.", e);
                            } catch (URIReferenceException e) {
                                throw new XMLSignatureException(
                                                "Could not renew digest for manifest reference \"" + uriString
                                                                + "\". Could not dereference uri.", e);
                            } catch (TransformException e) {
                                throw new XMLSignatureException("Could not renew digest for manifest reference \""
                                                + uriString + "\". Transform error.", e);
                            }
                        }
                        try {
                            // The digest is always computed with the renewal digest method, never
                            // with the reference's original one.
                            byte[] digestValue = digestMethod.calculateDigestValue(digestInput);
                            RecomputedDigestValue recomputedDigestValue = new RecomputedDigestValueImpl(digestValue,
                                            orderNum);
                            recomputedDigestValues.add(recomputedDigestValue);
                        } catch (IOException e) {
                            throw new XMLSignatureException(e);
                        }
                    }
                }
            }
            // This point is reached with an empty list only when every manifest reference had an
            // empty or same-document URI.
            if (recomputedDigestValues.isEmpty()) {
                throw new XMLSignatureException(
                                "Did not renew manifest digests. Manifest(s) do not contain any references to detachted data objects.");
            }
            // set values
            ((RenewedDigestsImpl) renewedDigests).setRecomputedDigestValues(recomputedDigestValues);
        }

        // ensure that qualifyingProperties and unsignedProperties and unsignedSignatureProperties are appended before proceeding
        UnsignedSignaturePropertiesImpl usp = ensureUnsignedSignatureProperties((DOMCryptoContext) context);

        // now append
        usp.appendRenewedDigests((RenewedDigestsImpl) renewedDigests, (DOMCryptoContext) context);
    }

    /**
     * Missing QualifyingProperties and UnsignedProperties are created just as in
     * ensureUnsignedSignatureProperties. Creating QualifyingProperties needs state_ of at least 1
     * and a non-null context.
     */
    public void appendUnsignedDataObjectProperty(UnsignedDataObjectProperty property, XMLExtendContext context)
                    throws MarshalException, XMLSignatureException {
        if (qualifyingProperties_ == null) {
            appendQualifyingProperties((DOMCryptoContext) context);
        }
        UnsignedPropertiesImpl up;
        if ((up = (UnsignedPropertiesImpl) qualifyingProperties_.getUnsignedProperties()) == null) {
            up = new UnsignedPropertiesImpl(null, null, null);
            qualifyingProperties_.appendUnsignedProperties(up, (DOMCryptoContext) context);
        }
        UnsignedDataObjectPropertiesImpl udp;
        if ((udp = (UnsignedDataObjectPropertiesImpl) up.getUnsignedDataObjectProperties()) == null) {
            // A new container receives the property through its constructor list. An existing
            // container gets it appended instead.
            List properties = new ArrayList();
            properties.add(property);
            udp = new UnsignedDataObjectPropertiesImpl(properties, null);
            up.appendUnsignedDataObjectProperties(udp, (DOMCryptoContext) context);
        } else {
            udp.appendUnsignedDataObjectProperty((UnsignedDataObjectPropertyImpl) property,
                            (DOMCryptoContext) context);
        }

    }

    /**
     * Collects and returns all Manifest objects which are contained in an XMLSignature as ManifestImpl objects.
     * 
     * @param signature The XMLSignature object to be searched, may not be <code>null</code>
     * @return A list of the contained Manifest objects, may be empty
     * @throws NullPointerException If the <code>signature</code> is <code>null</code>
     */
    private List getManifestsFromObjects(XMLSignature signature) {
        // Only the direct content of each object is searched. The returned list is new and empty
        // when there are no objects.
        List objectList = signature.getObjects();
        List manifestList = new ArrayList();
        if ((objectList == null) || (objectList.isEmpty())) {
            return manifestList;
        }
        for (Iterator objectIterator = objectList.iterator(); objectIterator.hasNext();) {
            XMLObject xmlObject = (XMLObject) objectIterator.next();
            List content = xmlObject.getContent();
            for (Iterator contentIt = content.iterator(); contentIt.hasNext();) {
                XMLStructure xmlStructure = (XMLStructure) contentIt.next();
                if (xmlStructure instanceof Manifest) {
                    // Every Manifest found must be a ManifestImpl, or the cast throws
                    // ClassCastException.
                    ManifestImpl manifest = (ManifestImpl) xmlStructure;
                    manifestList.add(manifest);
                }
            }
        }
        return manifestList;
    }

    /**
     * This always returns null.
     */
    public List getQualifyingPropertiesReferences() {
        return null;
    }

}
