package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.DOMUtils;
import iaik.xml.crypto.xades.SignatureProductionPlace;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>SignatureProductionPlaceImpl</code> is DOM-based implementation of
 * <code>SignatureProductionPlace</code> interface.
 * 
 */
public class SignatureProductionPlaceImpl extends XadesDOMStructure implements SignatureProductionPlace {

    /**
     * Holds the city, town or locality for the SignatureProductionPlace. Can be
     * null.
     */
    private String city_;

    /**
     * Holds the state or province for the SignatureProductionPlace. Can be null.
     */
    private String stateOrProvince_;

    /**
     * Holds the postal code for the SignatureProductionPlace. Can be null.
     */
    private String postalCode_;

    /**
     * Holds the name of the country in full (optionally accompanied with the
     * ISO 3166 abbreviation within square brackets). Can be null.
     */
    private String countryName_;

    /**
     * Construct SignatureProductionPlaceImpl by unmarshalling given XML element.
     * @param context the marshalling context.
     * @param node the root element to be parsed.
     * @throws MarshalException if there is an error during unmarshalling.
     */
	public SignatureProductionPlaceImpl(DOMCryptoContext context, Node node)
			throws MarshalException {
        // The node is bound before the context is checked. A null context then throws
        // NullPointerException before unmarshal runs.
        super(node);
        if (context == null) {
            throw new NullPointerException("Argument 'context' must not be null");
        }
        unmarshal(context);
	}

	/**
	 * Constructs a new <code>SignatureProductionPlaceImpl</code> instance
	 * using the specified parameters.
	 * @param city the city, town or locality for the SignatureProductionPlace.
	 * @param stateOrProvince the state or province for the SignatureProductionPlace.
	 * @param postalCode the postal code for the SignatureProductionPlace.
	 * @param countryName the name of the country in full (optionally accompanied
	 *  with the ISO 3166 abbreviation within square brackets).
	 */
	public SignatureProductionPlaceImpl(String city, String stateOrProvince, 
			String postalCode, String countryName) {
		// No checks are made: any or all values may be null, and null values are simply left out
		// when marshalling.
		city_ = city;
		stateOrProvince_ = stateOrProvince;
		postalCode_ = postalCode;
		countryName_ = countryName;
	}

	/**
	 * @return always <code>"SignatureProductionPlace"</code>.
	 * @see iaik.xml.crypto.dom.DOMStructure#getLocalName()
	 */
	public String getLocalName() {
		return "SignatureProductionPlace";
	}
	
	/* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignatureProductionPlace#getCity()
     */
    public String getCity() {
		return city_;
	}

    /* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignatureProductionPlace#getStateOrProvince()
     */
	 public String getStateOrProvince() {
		return stateOrProvince_;
	}

	/* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignatureProductionPlace#getPostalCode()
     */
	public String getPostalCode() {
		return postalCode_;
	}

	/* (non-Javadoc)
     * @see iaik.xml.crypto.xades.SignatureProductionPlace#getCountryName()
     */
	public String getCountryName() {
		return countryName_;
	}

	/**
	 * Null fields print as the text "null". Each entry ends with a newline.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("City : " + city_ + "\n");
		buf.append("StateOrProvince : " + stateOrProvince_ + "\n");
		buf.append("Postalcode : " + postalCode_ + "\n");
		buf.append("CountryName : " + countryName_ + "\n");
		return buf.toString();
	}

	/**
	 * @see iaik.xml.crypto.dom.DOMStructure#marshal(javax.xml.crypto.dom.DOMCryptoContext, org.w3c.dom.Node, org.w3c.dom.Node)
	 */
	public Node marshal(DOMCryptoContext context, Node parent,
			Node nextSibling) throws MarshalException {

		Node root = super.marshal(context, parent, nextSibling);
        // The owner document is taken from root, which the superclass has just created.
        Document doc = root.getOwnerDocument();
        
        // Prefix for the 1.3.2 namespace, falling back to the context's default prefix.
        String namespacePrefix =
            context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#",
                                       context.getDefaultNamespacePrefix());
        
        // Elements are written in the order City, StateOrProvince, PostalCode, CountryName. Null
        // fields are skipped, but an empty string still produces an empty element.
        if (city_ != null) {
            Element cityElem = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
                               getQualifiedName(namespacePrefix, "City"));
            DOMUtils.addTextToElement(cityElem, city_);
            root.appendChild(cityElem);
        }
        if (stateOrProvince_ != null) {
            Element stateElem = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
            		getQualifiedName(namespacePrefix, "StateOrProvince"));
            DOMUtils.addTextToElement(stateElem, stateOrProvince_);
            root.appendChild(stateElem);
        }
        if (postalCode_ != null) {
            Element postalElem = doc.createElementNS("http://uri.etsi.org/01903/v1.3.2#",
            		getQualifiedName(namespacePrefix, "PostalCode"));
            DOMUtils.addTextToElement(postalElem, postalCode_);
            root.appendChild(postalElem);
        }
        if (countryName_ != null) {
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
		// A missing or empty child list leaves every field null. There is no completeness check on
		// this path.
		if (children == null) {
			return;
		}
		// Only elements in the 1.3.2 namespace are read, and unknown local names are ignored. A
		// repeated element overwrites the earlier value.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if ((child.getNodeType() == Node.ELEMENT_NODE)
					&& ("http://uri.etsi.org/01903/v1.3.2#"
							.equals(child.getNamespaceURI()))) {
				// These are separate ifs, but since the names differ, at most one of them matches
				// a given child.
				if (child.getLocalName().equals("City")) {
					city_ = DOMUtils.getAllTextFromChildren((Element)child);
				}
				if (child.getLocalName().equals("StateOrProvince")) {
					stateOrProvince_= DOMUtils.getAllTextFromChildren((Element)child);
				}
				if (child.getLocalName().equals("PostalCode")) {
					postalCode_= DOMUtils.getAllTextFromChildren((Element)child);
				}
				if (child.getLocalName().equals("CountryName")) {
					countryName_= DOMUtils.getAllTextFromChildren((Element)child);
				}
			}
		}
	}
}
