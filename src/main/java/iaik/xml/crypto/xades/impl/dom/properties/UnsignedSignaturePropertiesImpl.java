/*
 * Models the unsigned signature properties of a XAdES signature as a DOM structure. It is built in
 * one of two ways: from an existing DOM node through the context constructor, or in memory through
 * the other constructors and the append methods. Each child structure is kept twice: once in
 * children_, in insertion order, which getChildStructures returns, and once in a typed field, list
 * or map so the getters can find it. putChildStructure sorts a new child by runtime type and local
 * name and rejects a second copy of several single-valued properties. Every append method routes
 * through it and, when the inherited state_ is 1 or more, marshals the child under this node at
 * once.
 */
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.AttrAuthoritiesCertValues;
import iaik.xml.crypto.xades.AttributeCertificateRefs;
import iaik.xml.crypto.xades.AttributeCertificateRefsV2;
import iaik.xml.crypto.xades.AttributeRevocationRefs;
import iaik.xml.crypto.xades.AttributeRevocationValues;
import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.CompleteCertificateRefs;
import iaik.xml.crypto.xades.CompleteCertificateRefsV2;
import iaik.xml.crypto.xades.CompleteRevocationRefs;
import iaik.xml.crypto.xades.RefsOnlyTimeStampV2;
import iaik.xml.crypto.xades.RenewedDigests;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SigAndRefsTimeStampV2;
import iaik.xml.crypto.xades.SignaturePolicyStore;
import iaik.xml.crypto.xades.TimeStampValidationData;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class UnsignedSignaturePropertiesImpl extends XadesDOMStructure implements
		UnsignedSignatureProperties {
	
	/**
	 * Keeps all child structures in the order in which they were added.
	 */
	class UnsignedSignaturePropertiesChildren {

		private static final long serialVersionUID = 8736368052615795468L;

		/**
		 * Raw list of DOMStructure children in the order they were added; getList returns this
		 * very list, so callers of getChildStructures see later additions and can change it.
		 */
		List children = new ArrayList();
		
		/**
		 * Ignores null and returns false, so a null property never becomes a child.
		 */
		private boolean add(DOMStructure o) {
			if (o == null) {
				return false;
			}

			return children.add(o);
		}

		/**
		 * Checks every element before adding any, so a collection holding a foreign type or a null
		 * element throws ClassCastException and leaves the list unchanged; only after the full
		 * pass are all elements appended in the collection's iteration order.
		 */
		private boolean addAll(Collection c) {
			for (Iterator iter = c.iterator(); iter.hasNext();) {
				if (!(iter.next() instanceof DOMStructure)) {
					throw new ClassCastException("elements have to be of type"
							+ DOMStructure.class.getName());
				}
			}

			return children.addAll(c);
		}

		private int indexOf(Object o) {
			return children.indexOf(o);
		}

		/**
		 * A toIndex of -1 means up to the end; the result is a view backed by children, not a
		 * copy, and its behaviour is undefined once children is changed structurally outside it.
		 */
		private List subList(int fromIndex, int toIndex) {
			if (toIndex == -1) {
				return children.subList(fromIndex, children.size());
			} else
				return children.subList(fromIndex, toIndex);
		}

		/**
		 * Uses the index just before the structure; for the first child (index 0) or a structure
		 * not in the list (index -1, giving -2) the lookup throws IndexOutOfBoundsException, which
		 * becomes null. Example: with children [A, B, C], C yields B and A yields null.
		 */
		private DOMStructure getPreviousSiblingOf(DOMStructure structure) {
			int previous = this.indexOf(structure) - 1;
			try {
				return (DOMStructure) children.get(previous);
			} catch (IndexOutOfBoundsException e) {
				return null;
			}
		}

		/**
		 * Returns the children before the structure, excluding it: with [A, B, C] and C the result
		 * is [A, B]. If the structure is absent, indexOf gives -1, which subList reads as the end,
		 * so the whole list comes back.
		 */
		private List getPreviousSiblingsOf(DOMStructure structure) {
			return subList(0, indexOf(structure));
		}

		public List getList() {
			return children;
		}
	}

	/**
	 * Returns all siblings (in the XML structure) of the given structure that
	 * are before (do not have higher index) the given structure.
	 * 
	 * @param structure
	 *            the given structure
	 * 
	 * @return the list of siblings
	 */
	public List getPreviousSiblingsOf(DOMStructure structure) {
		// Delegates to the inner list, so the result is a live view of children_, not a copy.
		return children_.getPreviousSiblingsOf(structure);
	}

	/**
	 * Shared by both construction paths; its order is the order getChildStructures returns, and
	 * putChildStructure reads it to find the previous sibling of time stamp validation data.
	 */
	protected UnsignedSignaturePropertiesChildren children_ = new UnsignedSignaturePropertiesChildren();

	/**
	 * The multi-valued lists start empty; the list constructors replace them with the caller's own
	 * lists, so later additions through putChildStructure go into those caller lists.
	 */
	protected List counterSignatures_ = new ArrayList();

	protected List signatureTimeStamps_ = new ArrayList();

	protected CompleteCertificateRefsImpl completeCertificateRefs_;

	protected CompleteCertificateRefsV2Impl completeCertificateRefsV2_;

	protected CompleteRevocationRefsImpl completeRevocationRefs_;

	protected AttributeCertificateRefsImpl attributeCertificateRefs_;

	protected AttributeCertificateRefsV2Impl attributeCertificateRefsV2_;

	protected AttributeRevocationRefsImpl attributeRevocationRefs_;

	protected List refsTimeStamps_ = new ArrayList();

	protected CertificateValuesImpl certificateValues_;

	protected AttrAuthoritiesCertValues attrAuthoritiesCertValues_;

	protected RevocationValuesImpl revocationValues_;

	protected AttributeRevocationValues attributeRevocationValues_;

	/**
	 * Maps each XAdESTimeStamp to the TimeStampValidationData tied to it; only putChildStructure
	 * fills it, so the list constructors leave it empty.
	 */
	protected Map timestampValidationData_ = new HashMap();

	protected List archiveTimeStamps_ = new ArrayList();

	protected List timeStampValidationDatas_ = new ArrayList();

	protected SignaturePolicyStoreImpl signaturePolicyStore_;

	protected RenewedDigests renewedDigests_;

	/**
	 * Value of the Id attribute; when it is null, marshalIDAttribute returns null.
	 */
	protected String id_;

	public UnsignedSignaturePropertiesImpl(DOMCryptoContext context, Node node)
			throws MarshalException {

		super(node);
		// A null context is rejected with NullPointerException before unmarshal runs, so no child
		// is read.
		if (context == null) {
			throw new NullPointerException(
					"Argument 'context' must not be null");
		}

		this.unmarshal(context);

	}

	/**
	 * Constructor of <code>UnsignedSignaturePropertiesImpl</code>
	 * 
	 * @param id
	 *            the id of this XML structure.
	 */
	public UnsignedSignaturePropertiesImpl(String id) {
		// Only the id is set; every child is added later through the append methods.
		this.id_ = id;
	}

	/**
	 * Constructor of <code>UnsignedSignaturePropertiesImpl</code>
	 * 
	 * @param counterSignatures
	 *            a <code>List</code> of the CounterSignature XML structures to
	 *            be appended to this unsigned signature properties structure.
	 * @param signatureTimeStamps
	 *            a <code>List</code> of the SignatureTimeStamp XML structures
	 *            to be appended to this unsigned signature properties structure.
	 * @param certificateRefs
	 *            the complete certificate references to be appended to the
	 *            current unsigned signature properties object.
	 * @param revocationRefs
	 *            the complete revocation references to be appended to the
	 *            current unsigned signature properties object.
	 * @param attributeCertificateRefs
	 *            the attribute certificate references to be appended to the
	 *            current unsigned signature properties object.
	 * @param attributeRevocationRefs
	 *            the attribute revocation references to be appended to the
	 *            current unsigned signature properties object.
	 * @param refsTimeStamps
	 *            a <code>List</code> of the SigAndRefsTimeStamp XML structures
	 *            to be appended to this unsigned signature properties structure.
	 * @param certificateValues
	 *            the CertificateValues XML structure to be appended to this
	 *            unsigned signature properties structure.
	 * @param revocationValues
	 *            the RevocationValues XML structure to be appended to this
	 *            unsigned signature properties structure.
	 * @param attrCertificateValues
	 *            the attribute authorities certificate values.
	 * @param attributeRevocationValues
	 *            the attribute revocation values.
	 * @param archiveTimeStamps
	 *            a <code>List</code> of the ArchiveTimeStamp XML structures to
	 *            be appended to this unsigned signature properties structure.
	 * @param id
	 *            the id of this XML structure.
	 */
	public UnsignedSignaturePropertiesImpl(List counterSignatures,
			List signatureTimeStamps, CompleteCertificateRefsImpl certificateRefs,
			CompleteRevocationRefsImpl revocationRefs,
			AttributeCertificateRefsImpl attributeCertificateRefs,
			AttributeRevocationRefsImpl attributeRevocationRefs,
			List refsTimeStamps, CertificateValuesImpl certificateValues,
			RevocationValuesImpl revocationValues,
			AttrAuthoritiesCertValuesImpl attrCertificateValues,
			AttributeRevocationValuesImpl attributeRevocationValues,
			List archiveTimeStamps, String id) {

		// Children enter children_ in this fixed order: counter signatures, signature time stamps,
		// complete certificate refs, complete revocation refs, attribute certificate refs,
		// attribute revocation refs, refs time stamps, certificate values, revocation values,
		// attribute authorities' certificate values, attribute revocation values and archive time
		// stamps. Each null argument is skipped. This path bypasses putChildStructure, so no
		// at-most-one check runs, the validation data map stays empty and list elements are not
		// sorted by local name.
		if (counterSignatures != null) {
			// The caller's list is stored by reference, not copied; its elements also go into
			// children_, and addAll throws ClassCastException if any element is not a
			// DOMStructure.
			this.counterSignatures_ = counterSignatures;
			this.children_.addAll(counterSignatures);
		}
		if (signatureTimeStamps != null) {
			this.signatureTimeStamps_ = signatureTimeStamps;
			this.children_.addAll(signatureTimeStamps);
		}
		if (certificateRefs != null) {
			this.completeCertificateRefs_ = certificateRefs;
			this.children_.add(certificateRefs);
		}
		if (revocationRefs != null) {
			this.completeRevocationRefs_ = revocationRefs;
			this.children_.add(revocationRefs);

		}
		if (attributeCertificateRefs != null) {
			this.attributeCertificateRefs_ = attributeCertificateRefs;
			this.children_.add(attributeCertificateRefs);
		}
		if (attributeRevocationRefs != null) {
			this.attributeRevocationRefs_ = attributeRevocationRefs;
			this.children_.add(attributeRevocationRefs);

		}
		if (refsTimeStamps != null) {
			this.refsTimeStamps_ = refsTimeStamps;
			this.children_.addAll(refsTimeStamps);
		}
		if (certificateValues != null) {
			this.certificateValues_ = certificateValues;
			this.children_.add(certificateValues);
		}
		if (revocationValues != null) {
			this.revocationValues_ = revocationValues;
			this.children_.add(revocationValues);

		}
		if (attrCertificateValues != null) {
			this.attrAuthoritiesCertValues_ = attrCertificateValues;
			this.children_.add(attrCertificateValues);

		}
		if (attributeRevocationValues != null) {
			this.attributeRevocationValues_ = attributeRevocationValues;
			this.children_.add(attributeRevocationValues);
		}

		if (archiveTimeStamps != null) {
			this.archiveTimeStamps_ = archiveTimeStamps;
			this.children_.addAll(archiveTimeStamps);
		}
		// A null id is allowed; marshalIDAttribute then returns null.
		this.id_ = id;
	}

	/**
	 * Same layout as the constructor above, but with the V2 certificate reference types and a type
	 * check on refs time stamps. It also takes a signature policy store, placed after the
	 * attribute revocation values and before the archive time stamps. It too bypasses
	 * putChildStructure.
	 */
	public UnsignedSignaturePropertiesImpl(List counterSignatures,
			List signatureTimeStamps,
			CompleteCertificateRefsV2Impl certificateRefsV2,
			CompleteRevocationRefsImpl revocationRefs,
			AttributeCertificateRefsV2Impl attributeCertificateRefsV2,
			AttributeRevocationRefsImpl attributeRevocationRefs,
			List refsTimeStamps, CertificateValuesImpl certificateValues,
			RevocationValuesImpl revocationValues,
			AttrAuthoritiesCertValuesImpl attrCertificateValues,
			AttributeRevocationValuesImpl attributeRevocationValues,
			SignaturePolicyStoreImpl signaturePolicyStore,
			List archiveTimeStamps, String id) {

		if (counterSignatures != null) {
			this.counterSignatures_ = counterSignatures;
			this.children_.addAll(counterSignatures);
		}
		if (signatureTimeStamps != null) {
			this.signatureTimeStamps_ = signatureTimeStamps;
			this.children_.addAll(signatureTimeStamps);
		}
		if (certificateRefsV2 != null) {
			this.completeCertificateRefsV2_ = certificateRefsV2;
			this.children_.add(certificateRefsV2);
		}
		if (revocationRefs != null) {
			this.completeRevocationRefs_ = revocationRefs;
			this.children_.add(revocationRefs);

		}
		if (attributeCertificateRefsV2 != null) {
			this.attributeCertificateRefsV2_ = attributeCertificateRefsV2;
			this.children_.add(attributeCertificateRefsV2);
		}
		if (attributeRevocationRefs != null) {
			this.attributeRevocationRefs_ = attributeRevocationRefs;
			this.children_.add(attributeRevocationRefs);

		}
		// Every element must be a SigAndRefsTimeStampV2 or RefsOnlyTimeStampV2. A null element or
		// any other XadesDOMStructure throws IllegalArgumentException, and an element that is not
		// a XadesDOMStructure throws ClassCastException at the cast. The check finishes before the
		// list is stored, so a rejected list never reaches children_.
		if (refsTimeStamps != null) {
			for (Iterator iterator = refsTimeStamps.iterator(); iterator
					.hasNext();) {
				XadesDOMStructure timeStamp = (XadesDOMStructure) iterator
						.next();
				if (!((timeStamp instanceof SigAndRefsTimeStampV2) || (timeStamp instanceof RefsOnlyTimeStampV2))) {
					throw new IllegalArgumentException(
							"TimeStamp must be of type SigAndRefsTimeStampV2 or "
									+ "RefsOnlyTimeStampV2");
				}
			}
			this.refsTimeStamps_ = refsTimeStamps;
			this.children_.addAll(refsTimeStamps);
		}
		if (certificateValues != null) {
			this.certificateValues_ = certificateValues;
			this.children_.add(certificateValues);
		}
		if (revocationValues != null) {
			this.revocationValues_ = revocationValues;
			this.children_.add(revocationValues);

		}
		if (attrCertificateValues != null) {
			this.attrAuthoritiesCertValues_ = attrCertificateValues;
			this.children_.add(attrCertificateValues);

		}
		if (attributeRevocationValues != null) {
			this.attributeRevocationValues_ = attributeRevocationValues;
			this.children_.add(attributeRevocationValues);
		}

		if (signaturePolicyStore != null) {
			this.signaturePolicyStore_ = signaturePolicyStore;
			this.children_.add(signaturePolicyStore);

		}

		if (archiveTimeStamps != null) {
			this.archiveTimeStamps_ = archiveTimeStamps;
			this.children_.addAll(archiveTimeStamps);
		}
		this.id_ = id;
	}

	/**
	 * Read-only view over the live list, so later appends show up in it while callers cannot
	 * modify it.
	 */
	public List getArchiveTimeStamps() {
		return Collections.unmodifiableList(this.archiveTimeStamps_);
	}

	public AttributeCertificateRefs getAttributeCertificateRefs() {

		return this.attributeCertificateRefs_;
	}

	public AttributeCertificateRefsV2 getAttributeCertificateRefsV2() {

		return this.attributeCertificateRefsV2_;
	}

	public AttributeRevocationRefs getAttributeRevocationRefs() {

		return this.attributeRevocationRefs_;
	}

	public CompleteCertificateRefs getCompleteCertificateRefs() {

		return this.completeCertificateRefs_;
	}

	public CompleteCertificateRefsV2 getCompleteCertificateRefsV2() {

		return this.completeCertificateRefsV2_;
	}

	public CertificateValues getCertificateValues() {
		return this.certificateValues_;
	}

	public AttrAuthoritiesCertValues getAttrAuthoritiesCertValues() {
		return this.attrAuthoritiesCertValues_;
	}

	public CompleteRevocationRefs getCompleteRevocationRefs() {

		return this.completeRevocationRefs_;
	}

	public List getCounterSignatures() {
		return Collections.unmodifiableList(this.counterSignatures_);
	}

	public String getId() {
		return this.id_;
	}

	/**
	 * One list holds all four refs time stamp kinds, version 1 and V2 alike.
	 */
	public List getRefsTimeStamps() {
		return Collections.unmodifiableList(this.refsTimeStamps_);
	}

	public RevocationValues getRevocationValues() {

		return this.revocationValues_;
	}

	public AttributeRevocationValues getAttributeRevocationValues() {

		return this.attributeRevocationValues_;
	}

	/**
	 * Plain map lookup; returns null when no validation data has been tied to this time stamp,
	 * which is always the case for objects built by the list constructors.
	 */
	public TimeStampValidationData getTimestampValidationData(
			XAdESTimeStamp timeStamp) {
		return (TimeStampValidationData) this.timestampValidationData_
				.get(timeStamp);
	}

	public List getSignatureTimeStamps() {
		return Collections.unmodifiableList(this.signatureTimeStamps_);
	}

	public SignaturePolicyStore getSignaturePolicyStore() {
		return this.signaturePolicyStore_;
	}

	public RenewedDigests getRenewedDigests() {
		return this.renewedDigests_;
	}

	public String getLocalName() {

		return "UnsignedSignatureProperties";
	}

	/**
	 * Calls the inherited method first but discards its result. With an id_, it creates a fresh Id
	 * attribute with an empty namespace URI holding id_, without attaching it to parent here; with
	 * no id_, it returns null.
	 */
	protected Attr marshalIDAttribute(DOMCryptoContext context, Element parent) {
		Attr attr = super.marshalIDAttribute(context, parent);
		if (this.id_ != null) {
			attr = parent.getOwnerDocument().createAttributeNS("", "Id");
			attr.setValue(this.id_);
			return attr;
		}
		return null;
	}

	protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context)
			throws MarshalException {
		// The Id attribute is read before the inherited attribute handling runs.
		this.id_ = unmarshalIDAttribute(attrs, context, "Id");
		super.unmarshalAttributes(attrs, context);
	}

	/**
	 * Returns the live list itself, so the order is the insertion order from the constructors,
	 * unmarshalling and the append methods.
	 */
	protected List getChildStructures() {
		return this.children_.getList();
	}

	/**
	 * Records a new child in children_ and then sorts it into a typed field, list or map by its
	 * runtime type and, for time stamps and the version-1 reference types, by its local name; a
	 * structure matching none of the tests stays only in children_. Single-valued properties that
	 * already exist raise MarshalException, while the V2 reference types, the signature policy
	 * store and renewed digests simply replace any earlier value.
	 */
	protected void putChildStructure(DOMStructure structure)
			throws MarshalException {

		super.putChildStructure(structure);
		// The child is added before the type tests, so getPreviousSiblingOf below finds the new
		// validation data at the end and returns the structure added just before it.
		this.children_.add(structure);

		if (structure instanceof CounterSignatureImpl) {
			this.counterSignatures_.add(structure);
			return;
		}
		// A time stamp whose local name is none of the six listed here falls through to the
		// remaining tests.
		if (structure instanceof XAdESTimeStampImpl) {
			if (structure.getLocalName().equals("SignatureTimeStamp")) {
				this.signatureTimeStamps_.add(structure);
				return;
			}
			if (structure.getLocalName().equals("ArchiveTimeStamp")) {
				this.archiveTimeStamps_.add(structure);
				return;
			}
			if (structure.getLocalName().equals("RefsOnlyTimeStamp")
					|| structure.getLocalName().equals("SigAndRefsTimeStamp")
					|| structure.getLocalName()
							.equals("RefsOnlyTimeStampV2")
					|| structure.getLocalName()
							.equals("SigAndRefsTimeStampV2")) {
				this.refsTimeStamps_.add(structure);
				return;
			}
		}
		// The local name must also match, so a CompleteCertificateRefsImpl under another name
		// skips the at-most-one check and continues to the tests below.
		if (structure instanceof CompleteCertificateRefsImpl
				&& structure.getLocalName().equals("CompleteCertificateRefs")) {
			if (this.completeCertificateRefs_ != null) {
				throw new MarshalException(
						"XAdES 1.4.2 clause 7.4.1: There SHALL be at most "
								+ "one CompleteCertificateRefs in the signature.");
			}
			this.completeCertificateRefs_ = (CompleteCertificateRefsImpl) structure;
			return;
		}
		// No presence check: a second V2 certificate refs replaces the first in the field, while
		// both stay in children_.
		if (structure instanceof CompleteCertificateRefsV2Impl) {
			this.completeCertificateRefsV2_ = (CompleteCertificateRefsV2Impl) structure;
			return;
		}
		if (structure instanceof AttributeCertificateRefsImpl
				&& structure.getLocalName().equals("AttributeCertificateRefs")) {
			if (this.attributeCertificateRefs_ != null) {
				throw new MarshalException(
						"XAdES 1.4.2 clause 7.4.3: There SHALL be at most one AttributeCertificateRefs"
								+ " in the signature.");
			}
			this.attributeCertificateRefs_ = (AttributeCertificateRefsImpl) structure;
			return;
		}
		if (structure instanceof AttributeCertificateRefsV2Impl) {
			this.attributeCertificateRefsV2_ = (AttributeCertificateRefsV2Impl) structure;
			return;
		}
		// The two revocation reference kinds are handled only when the structure is also a
		// CompleteRevocationRefsTypeImpl; any other such structure falls through.
		if (structure instanceof CompleteRevocationRefsTypeImpl) {
			if (structure instanceof CompleteRevocationRefsImpl) {
				if (this.completeRevocationRefs_ != null) {
					throw new MarshalException(
							"XAdES 1.4.2 clause 7.4.2: There SHALL be at most one CompleteRevocationRefs"
									+ " in the signature.");
				}
				this.completeRevocationRefs_ = (CompleteRevocationRefsImpl) structure;
				return;
			}
			if (structure instanceof AttributeRevocationRefsImpl) {
				if (this.attributeRevocationRefs_ != null) {
					throw new MarshalException(
							"XAdES 1.4.2 clause 7.4.2: There SHALL be at most one AttributeRevocationRefs"
									+ " in the signature.");
				}
				this.attributeRevocationRefs_ = (AttributeRevocationRefsImpl) structure;
				return;
			}
		}
		// The order of these instanceof tests decides the field for an object that passes more
		// than one of them: attribute authorities' values are tested before CertificateValuesImpl,
		// and attribute revocation values before RevocationValuesImpl.
		if (structure instanceof AttrAuthoritiesCertValuesImpl) {
			if (this.attrAuthoritiesCertValues_ != null) {
				throw new MarshalException(
						"XAdES 1.4.2 clause 7.6.3: There SHALL be at most one AttrAuthoritiesCertValues"
								+ " in the signature.");
			}
			this.attrAuthoritiesCertValues_ = (AttrAuthoritiesCertValuesImpl) structure;
			return;
		}
		if (structure instanceof CertificateValuesImpl) {
			if (this.certificateValues_ != null) {
				throw new MarshalException(
						"XAdES 1.4.2 clause 7.6.1: There SHALL be at most one CertificateValues"
								+ " in the signature.");
			}
			this.certificateValues_ = (CertificateValuesImpl) structure;
			return;
		}
		if (structure instanceof AttributeRevocationValuesImpl) {
			if (this.attributeRevocationValues_ != null) {
				throw new MarshalException(
						"XAdES 1.4.2 clause 7.6.4: There SHALL be at most one AttributeRevocationValues"
								+ " in the signature.");
			}
			this.attributeRevocationValues_ = (AttributeRevocationValuesImpl) structure;
			return;
		}
		if (structure instanceof RevocationValuesImpl) {
			if (this.revocationValues_ != null) {
				throw new MarshalException(
						"XAdES 1.4.2 clause 7.6.2: There SHALL be at most one RevocationValues"
								+ " in the signature.");
			}
			this.revocationValues_ = (RevocationValuesImpl) structure;
			return;
		}
		// Example: with children [SignatureTimeStamp T, TimeStampValidationData V], the previous
		// sibling of V is T, and the time stamp that associateTimeStamp returns for T becomes the
		// map key for V. If V is the first child, null is passed instead. There is no return here,
		// so the last two tests still run.
		if (structure instanceof TimeStampValidationData) {
			// the validation data belongs to the time stamp directly before it
			TimeStampValidationDataImpl timeStampValidationData = (TimeStampValidationDataImpl) structure;
			DOMStructure previousSibling = this.children_
					.getPreviousSiblingOf(timeStampValidationData);
			XAdESTimeStamp ts = timeStampValidationData
					.associateTimeStamp(previousSibling);
			this.timestampValidationData_.put(ts, timeStampValidationData);
		}
		// Like the V2 refs, the policy store and renewed digests have no presence check and keep
		// only the latest value in their fields.
		if (structure instanceof SignaturePolicyStoreImpl) {
			this.signaturePolicyStore_ = (SignaturePolicyStoreImpl) structure;
			return;
		}
		if (structure instanceof RenewedDigestsImpl) {
			this.renewedDigests_ = (RenewedDigestsImpl) structure;
		}
	}

	/**
	 * Like every append method, this records the child through putChildStructure first. Only when
	 * state_ is 1 or more does it then marshal the child into this structure's node, with null as
	 * the third argument; with a smaller state_ the child is only recorded. Counter signatures may
	 * appear any number of times.
	 */
	public void appendCounterSignature(CounterSignatureImpl property,
			DOMCryptoContext context) throws XMLSignatureException,
			MarshalException {

		this.putChildStructure(property);

		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}

	}

	/**
	 * Signature time stamps are multi-valued; the call order fixes their position in children_,
	 * which later validation data relies on to find its time stamp.
	 */
	public void appendSignatureTimeStamp(SignatureTimeStampImpl property,
			DOMCryptoContext context) throws XMLSignatureException,
			MarshalException {
		this.putChildStructure(property);
		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}
	}

	public void appendCompleteCertificateRefs(
			CompleteCertificateRefsImpl property, DOMCryptoContext context)
			throws XMLSignatureException, MarshalException {

		// This check throws XMLSignatureException before putChildStructure runs, so a rejected
		// duplicate never enters children_. The MarshalException check in putChildStructure
		// applies only after the child was recorded, and only under the local name
		// CompleteCertificateRefs.
		if (this.completeCertificateRefs_ != null) {
			throw new XMLSignatureException(
					"CompleteCertificateRefs element is already present");
		}

		this.putChildStructure(property);

		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}

	}

	public void appendCompleteRevocationRefs(
			CompleteRevocationRefsImpl property, DOMCryptoContext context)
			throws XMLSignatureException, MarshalException {

		// Same pre-check as for complete certificate refs: it guards the single
		// CompleteRevocationRefs before anything is recorded.
		if (this.completeRevocationRefs_ != null) {
			throw new XMLSignatureException(
					"<CompleteRevocationRefs> element is already present");
		}

		this.putChildStructure(property);

		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}

	}

	public void appendAttributeCertificateRefs(
			AttributeCertificateRefsImpl property, DOMCryptoContext context)
			throws XMLSignatureException, MarshalException {

		// The attribute reference pre-checks likewise reject a duplicate with
		// XMLSignatureException before putChildStructure can add it to children_.
		if (this.attributeCertificateRefs_ != null) {
			throw new XMLSignatureException(
					"AttributeCertificateRefs element is already present");
		}

		this.putChildStructure(property);

		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}

	}

	public void appendAttributeRevocationRefs(
			AttributeRevocationRefsImpl property, DOMCryptoContext context)
			throws XMLSignatureException, MarshalException {

		if (this.attributeRevocationRefs_ != null) {
			throw new XMLSignatureException(
					"AttributeRevocationRefs element is already present");
		}

		this.putChildStructure(property);

		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}
	}

	/**
	 * All four refs time stamp kinds share refsTimeStamps_, where putChildStructure places them by
	 * local name; none of these append methods limits their count.
	 */
	public void appendSigAndRefsTimeStamp(SigAndRefsTimeStampImpl property,
			DOMCryptoContext context) throws XMLSignatureException,
			MarshalException {
		this.putChildStructure(property);
		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}
	}

	public void appendSigAndRefsTimeStampV2(SigAndRefsTimeStampV2Impl property,
			DOMCryptoContext context) throws XMLSignatureException,
			MarshalException {
		this.putChildStructure(property);
		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}
	}

	public void appendRefsOnlyTimeStamp(RefsOnlyTimeStampImpl property,
			DOMCryptoContext context) throws XMLSignatureException,
			MarshalException {
		this.putChildStructure(property);
		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}
	}

	public void appendRefsOnlyTimeStampV2(RefsOnlyTimeStampV2Impl property,
			DOMCryptoContext context) throws XMLSignatureException,
			MarshalException {
		this.putChildStructure(property);
		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}
	}

	public void appendCertificateValues(CertificateValuesImpl property,
			DOMCryptoContext context) throws XMLSignatureException,
			MarshalException {

		// Pre-checks keep certificate and revocation values single-valued, failing with
		// XMLSignatureException before the child reaches children_.
		if (this.certificateValues_ != null) {
			throw new XMLSignatureException(
					"CertificateValues element is already present");
		}

		this.putChildStructure(property);

		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}

	}

	public void appendRevocationValues(RevocationValuesImpl property,
			DOMCryptoContext context) throws XMLSignatureException,
			MarshalException {

		if (this.revocationValues_ != null) {
			throw new XMLSignatureException(
					"RevocationValues element is already present");
		}

		this.putChildStructure(property);

		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}

	}

	public void appendAttributeAuthorityCertificateValues(
			AttrAuthoritiesCertValuesImpl property, DOMCryptoContext context)
			throws XMLSignatureException, MarshalException {

		if (this.attrAuthoritiesCertValues_ != null) {
			throw new XMLSignatureException(
					"AttrAuthoritiesCertValues element is already present");
		}

		this.putChildStructure(property);

		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}

	}

	public void appendAttributeRevocationValues(
			AttributeRevocationValuesImpl property, DOMCryptoContext context)
			throws XMLSignatureException, MarshalException {

		if (this.attributeRevocationValues_ != null) {
			throw new XMLSignatureException(
					"AttributeRevocationValues element is already present");
		}

		this.putChildStructure(property);

		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}

	}

	/**
	 * Archive time stamps are appended in call order, and their position in children_ is the
	 * position they take among the other children.
	 */
	public void appendArchiveTimeStamp(ArchiveTimeStampImpl property,
			DOMCryptoContext context) throws XMLSignatureException,
			MarshalException {
		this.putChildStructure(property);
		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}
	}

	public void appendTimeStampValidationData(
			TimeStampValidationDataImpl property, DOMCryptoContext context)
			throws XMLSignatureException, MarshalException {
		// associateTimeStampViaURI runs before putChildStructure, which then associates the data
		// again from its previous sibling and keys the map with that result. The map key therefore
		// comes from whatever child was appended immediately before this one.
		property.associateTimeStampViaURI(context);
		this.putChildStructure(property);
		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}
	}

	public void appendSignaturePolicyStore(SignaturePolicyStoreImpl property,
			DOMCryptoContext context) throws XMLSignatureException,
			MarshalException {
		this.putChildStructure(property);
		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}
	}

	public void appendRenewedDigests(RenewedDigestsImpl property,
			DOMCryptoContext context) throws XMLSignatureException,
			MarshalException {
		this.putChildStructure(property);
		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}
	}

	/**
	 * The V2 append methods do no presence check, so repeated calls add more children while the
	 * field holds only the latest.
	 */
	public void appendCompleteCertificateRefsV2(
			CompleteCertificateRefsV2Impl property, DOMCryptoContext context)
			throws XMLSignatureException, MarshalException {
		this.putChildStructure(property);
		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}
	}

	public void appendAttributeCertificateRefsV2(
			AttributeCertificateRefsV2Impl property, DOMCryptoContext context)
			throws XMLSignatureException, MarshalException {
		this.putChildStructure(property);
		if (this.state_ >= 1) {
			property.marshal(context, this.getNode(), null);
		}
	}
}
