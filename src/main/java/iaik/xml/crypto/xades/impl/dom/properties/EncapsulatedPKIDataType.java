/*
 * Base for elements that carry one encoded PKI object plus optional Id and Encoding attributes.
 * Subclasses supply the conversion: getEncodedPKIValue turns their object into a byte stream that
 * marshalElement adds to the element, and setEncodedPKIValue rebuilds the object from the stream
 * that unmarshalElement reads. The Encoding value found in unmarshalAttributes is the one passed
 * on to setEncodedPKIValue, so the attributes must be processed before the element content.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.EncapsulatedPKIData;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.InputStream;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class EncapsulatedPKIDataType extends XadesDOMStructure implements
        EncapsulatedPKIData {
    /**
     * Value of the Id attribute; null means no Id is produced.
     */
    private String id_;

    /**
     * Encoding URI; null means no Encoding attribute, which marshalElement treats as DER.
     * Subclasses may overwrite it to record the encoding they actually wrote.
     */
    protected String encoding_;

    /**
     * Used when parsing; id_ and encoding_ stay null until unmarshalAttributes runs.
     */
    protected EncapsulatedPKIDataType(Node here) {
        super(here);
    }

    /**
     * Used when building; either argument may be null, which leaves the matching attribute out.
     */
    protected EncapsulatedPKIDataType(String id, String encoding) {
        this.id_ = id;
        this.encoding_ = encoding;
    }

    public String getEncoding() {
        return encoding_;
    }

    public String getId() {
        return id_;
    }

    /**
     * When id_ is set, returns a new unprefixed Id attribute carrying it; when id_ is null,
     * returns null.
     */
    protected Attr marshalIDAttribute(DOMCryptoContext context, Element element) {
        Attr id = super.marshalIDAttribute(context, element);
        if (this.id_ != null) {
            Document doc = DOMUtils.getOwnerDocument(element);
            id = doc.createAttributeNS("", "Id");
            id.setValue(id_);
            return id;
        }
        return null;
    }

    protected void marshalAttributes(DOMCryptoContext context, Element element)
            throws MarshalException {
        super.marshalAttributes(context, element);
        Document doc = DOMUtils.getOwnerDocument(element);

        // Encoding is written only when set; a missing attribute reads back as null, which leads
        // to the same DER default.
        if (encoding_ != null) {
            Attr encodingAttr = doc
                    .createAttributeNS("", "Encoding");
            encodingAttr.setValue(encoding_);
            element.setAttributeNodeNS(encodingAttr);
        }
    }

    protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context)
            throws MarshalException {
        // unmarshal the id attribute
        this.id_ = unmarshalIDAttribute(attributes, context,
                "Id");

        // unmarshal the encoding attribute, if any
        Attr encodingAttr = (Attr) attributes.getNamedItemNS(null,
                "Encoding");
        // Without the attribute, encoding_ keeps its current value, which is null for an instance
        // created from a node.
        if (encodingAttr != null) {
            encoding_ = encodingAttr.getValue();
        }

        // call super
        super.unmarshalAttributes(attributes, context);
    }

    protected abstract InputStream getEncodedPKIValue(String encoding)
            throws MarshalException;

    protected abstract void setEncodedPKIValue(InputStream encoded, String encoding)
            throws MarshalException;

    protected Element marshalElement(DOMCryptoContext context, Node xmlElement,
            Node nextSibling) throws MarshalException {
        Element pkiValue = super.marshalElement(context, xmlElement, nextSibling);

        // A null encoding is passed on as the DER URI, so subclasses get a concrete URI on this
        // path.
        if (encoding_ == null) {
            addBytesToElement(pkiValue, getEncodedPKIValue("http://uri.etsi.org/01903/v1.2.2#DER"), context);
        } else {
            addBytesToElement(pkiValue, getEncodedPKIValue(encoding_), context);
        }

        return pkiValue;
    }

    protected void unmarshalElement(DOMCryptoContext context, Element element)
            throws MarshalException {

        super.unmarshalElement(context, element);

        // encoding_ holds whatever unmarshalAttributes found, possibly null; every subclass here
        // accepts null, DER or BER.
        setEncodedPKIValue(getBytesFromElementStream(element), encoding_);
    }



}
