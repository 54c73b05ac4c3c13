package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.SignatureProductionPlaceV2;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>SignatureProductionPlaceV2Impl</code> is a DOM-based implementation of the
 * <code>SignatureProductionPlaceV2</code> interface.
 * 
 */
public class SignatureProductionPlaceV2Impl extends XadesDOMStructure implements SignatureProductionPlaceV2 {

	/**
	 * City, Town or Locality.
	 */
	protected String city_;

	/**
	 * Street Address.
	 */
	protected String streetAddress_;

	/**
	 * State or Province.
	 */
	protected String stateOrProvince_;

	/**
	 * Postal Code.
	 */
	protected String postalCode_;

	/**
	 * Country Name.
	 */
	protected String countryName_;

	/**
	 * Construct SignatureProductionPlaceV2Impl by unmarshalling given XML element.
	 * 
	 * @param context the marshalling context.
	 * @param node    the root element to be parsed.
	 * @throws MarshalException if there is an error during unmarshalling.
	 */
	public SignatureProductionPlaceV2Impl(DOMCryptoContext context, Node node) throws MarshalException {
		super(node);
		// The check comes after super(node) because the super call must come first. A null context
		// fails here, before any child is read.
		if (context == null) {
			throw new NullPointerException("Argument 'context' must not be null");
		}
		unmarshal(context);
	}

	/**
	 * Constructor, requires at least one non 'null' or non empty value, all other optional.
	 * 
	 * @param city
	 * @param streetAddress
	 * @param stateOrProvince
	 * @param postalCode
	 * @param countryName
	 */
	public SignatureProductionPlaceV2Impl(String city, String streetAddress, String stateOrProvince, String postalCode,
			String countryName) {

		// throwEx starts as true and is cleared by any argument that is kept. For example, ("",
		// null, null, "1010", null) stores only postalCode_ and does not throw. If all five
		// arguments are null or "", an IllegalArgumentException is thrown. Empty strings leave
		// their field null, so marshal later skips them.
		boolean throwEx = true;

		if (city != null && !city.isEmpty()) {
			this.city_ = city;
			throwEx = false;
		}

		if (streetAddress != null && !streetAddress.isEmpty()) {
			this.streetAddress_ = streetAddress;
			throwEx = false;
		}

		if (stateOrProvince != null && !stateOrProvince.isEmpty()) {
			this.stateOrProvince_ = stateOrProvince;
			throwEx = false;
		}

		if (postalCode != null && !postalCode.isEmpty()) {
			this.postalCode_ = postalCode;
			throwEx = false;
		}

		if (countryName != null && !countryName.isEmpty()) {
			this.countryName_ = countryName;
			throwEx = false;
		}

		// all null or empty
		if (throwEx) {
			throw new IllegalArgumentException("At least one parameter must be nit null and not empty.");
		}

	}

	/**
	 * @see iaik.xml.crypto.dom.DOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext,
	 *      org.w3c.dom.Node, org.w3c.dom.Node)
	 */
	@Override
	public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {

		// Children are appended to the element returned by the base marshal in this order: City,
		// StreetAddress, StateOrProvince, PostalCode, CountryName. Reordering these blocks changes
		// the element order in the output. The prefix is the one the context maps to the
		// namespace, or the context's default prefix if none is mapped.
		Node root = super.marshal(context, parent, nextSibling);
		Document doc = root.getOwnerDocument();

		String namespacePrefix = context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#",
				context.getDefaultNamespacePrefix());

		if (this.city_ != null) {
			Element cityElem = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
					getQualifiedName(namespacePrefix, "City"));
			DOMUtils.addTextToElement(cityElem, city_);
			root.appendChild(cityElem);
		}

		// optional
		if (this.streetAddress_ != null && !this.streetAddress_.isEmpty()) {
			Element streetAddressElem = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
					getQualifiedName(namespacePrefix, "StreetAddress"));
			DOMUtils.addTextToElement(streetAddressElem, streetAddress_);
			root.appendChild(streetAddressElem);
		}

		if (this.stateOrProvince_ != null) {
			Element stateElem = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
					getQualifiedName(namespacePrefix, "StateOrProvince"));
			DOMUtils.addTextToElement(stateElem, stateOrProvince_);
			root.appendChild(stateElem);
		}

		if (this.postalCode_ != null) {
			Element postalElem = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
					getQualifiedName(namespacePrefix, "PostalCode"));
			DOMUtils.addTextToElement(postalElem, postalCode_);
			root.appendChild(postalElem);
		}

		if (this.countryName_ != null) {
			Element countryElem = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
					getQualifiedName(namespacePrefix, "CountryName"));
			DOMUtils.addTextToElement(countryElem, countryName_);
			root.appendChild(countryElem);
		}

		return root;
	}

	/**
	 * @see iaik.xml.crypto.xades.dom.XadesDOMStructure#unmarshalStructures(NodeList, DOMCryptoContext)
	 */
	protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
		// With no child list there is nothing to read, and all fields stay null. Unlike the value
		// constructor, no check requires at least one value, so an element with no recognised
		// children also gives all-null fields.
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);

			// Text, comment and foreign-namespace nodes are skipped, as are elements with
			// unrecognised local names. If the same element appears twice, the later one
			// overwrites the earlier value.
			if ((child.getNodeType() == Node.ELEMENT_NODE) && ("http://uri.etsi.org/01903/v1.3.2#".equals(child.getNamespaceURI()))) {

				// These tests are separate ifs rather than else-ifs. Because the names differ, at
				// most one of them matches each child.
				if (child.getLocalName().equals("City")) {
					city_ = DOMUtils.getAllTextFromChildren((Element) child);
				}

				if (child.getLocalName().equals("StreetAddress")) {
					streetAddress_ = DOMUtils.getAllTextFromChildren((Element) child);
				}

				if (child.getLocalName().equals("StateOrProvince")) {
					stateOrProvince_ = DOMUtils.getAllTextFromChildren((Element) child);
				}

				if (child.getLocalName().equals("PostalCode")) {
					postalCode_ = DOMUtils.getAllTextFromChildren((Element) child);
				}

				if (child.getLocalName().equals("CountryName")) {
					countryName_ = DOMUtils.getAllTextFromChildren((Element) child);
				}
			}
		}
	}

	/**
	 * @return always <code>"SignatureProductionPlaceV2"</code>.
	 * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
	 */
	@Override
	public String getLocalName() {
		return "SignatureProductionPlaceV2";
	}

	@Override
	public String getCity() {
		return this.city_;
	}

	@Override
	public String getStreetAddress() {
		return this.streetAddress_;
	}

	@Override
	public String getStateOrProvince() {
		return this.stateOrProvince_;
	}

	@Override
	public String getPostalCode() {
		return this.postalCode_;
	}

	@Override
	public String getCountryName() {
		return this.countryName_;
	}

}
