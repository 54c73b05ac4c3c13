package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.dsig.XMLObjectImpl;
import iaik.xml.crypto.xades.ArchiveTimeStamp141;
import iaik.xml.filter.impl.dsig.Traverser;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

/**
 * Marshals/unmarshals an <code>ArchiveTimeStamp141</code>.
 * 
 *
 */
public class ArchiveTimeStamp141Impl extends ArchiveTimeStampImpl implements ArchiveTimeStamp141 {

	/**
     * Creates ArchiveTimeStamp141 instance with unmarshalled data
     * 
     * @param context
     *            the according context
     * @param node
     *            the unmarshalled instance
     * @throws MarshalException
     *             thrown when unmarshalling fails
     */
	public ArchiveTimeStamp141Impl(DOMCryptoContext context, Node node) throws MarshalException {
		super(context, node);
	}

    public ArchiveTimeStamp141Impl(List includes, CanonicalizationMethodImpl cm, String id, String tokenId) {
    	super(includes, cm, id, tokenId);
	}

	public String getNamespace() {
		return "http://uri.etsi.org/01903/v1.4.1#";
	}

	/**
	 * Gets the implicite input: the canonicalized unsigned signature
	 * properties preceding this time-stamp.
	 *    
	 */
	InputStream getImplicitTimeStampInput(DOMCryptoContext crypto) throws XMLSignatureException {
		// get the data the time-stamp has to be calculated on
		Vector dataObjectsInput = new Vector();

		// get the preceding unsigned signature properties
		UnsignedSignaturePropertiesImpl usp = null;
		usp = (UnsignedSignaturePropertiesImpl) getTargetSignature(crypto).getQualifyingProperties().getUnsignedProperties()
				.getUnsignedSignatureProperties();
		List previousSiblings = usp.getPreviousSiblingsOf(this);

		// build the input from the unsignedSignatureProperties
		for (Iterator it = previousSiblings.iterator(); it.hasNext();) {

			DOMStructure unsignedSignatureProperty = (DOMStructure) it.next();
			// the current element must have been marshalled/unmarshalled already
			if (unsignedSignatureProperty.getNode() == null) {
				throw new NullPointerException(
						unsignedSignatureProperty.getLocalName() + " not yet (un)marshalled"); //$NON-NLS-1$
			}

			// Get the input of the current unsignedSignatureProperty				
			try {
				Data data = getCanonicalizationMethod().transform(
						new DOMNodeSetData(new Traverser(unsignedSignatureProperty.getNode(), true, true)), crypto);
				dataObjectsInput.add(((OctetStreamData) data).getOctetStream());
			} catch (TransformException te) {
				throw new XMLSignatureException(
						"Failed to build time-stamp input. " + te.getMessage(), te); //$NON-NLS-1$
			} catch (NoSuchAlgorithmException nsae) {
				throw new XMLSignatureException(
						"Failed to build time-stamp input. " + nsae.getMessage(), nsae); //$NON-NLS-1$
			}
		}
		
		return new SequenceInputStream(dataObjectsInput.elements());
	}

	/**
	 * Returns the canonicalized ds:Object elements of the target signature,
	 * except the one containing the QualifyingProperties.
	 * 
     * @throws XMLSignatureException 
	 * 
	 */
	InputStream getDsObjects(DOMCryptoContext context, QualifyingPropertiesImpl qp) throws XMLSignatureException {
		// get the data the time-stamp has to be calculated on
		Vector dataObjectsInput = new Vector();
		
		// collect all the ds:Object
		List objects = new ArrayList();
    	for (Iterator iter = getTargetSignature(context).getObjects().iterator(); iter.hasNext();) {
			objects.add(iter.next());
		}
    	// make objects list comprise Nodes
    	for (ListIterator iter = objects.listIterator(); iter.hasNext();) {
			iter.set(((XMLObjectImpl) iter.next()).getNode());
		}
    	
    	// remove the ds:Object containing the ArchiveTimestamp
    	Node qualifyingPropertiesParent = qp.getNode().getParentNode();
    	
    	if (!objects.remove(qualifyingPropertiesParent)) {
			throw new XMLSignatureException(
					"ArchiveTimestamp is not inside the covered Signature");
		}
    	
    	// canonicalize the remaining objects
    	for (Iterator iter2 = objects.iterator(); iter2.hasNext();) {
			Node object = (Node) iter2.next();
			// c14n them node and all children
			Data data;
			try {
				data = getCanonicalizationMethod().transform(
						new DOMNodeSetData(new Traverser(object, true, true)), context);
			} catch (NoSuchAlgorithmException nsae) {
				throw new XMLSignatureException("Could not canonicalize", nsae); //$NON-NLS-1$
			} catch (TransformException te) {
				throw new XMLSignatureException("Could not canonicalize", te); //$NON-NLS-1$
			}
			// add input stream
			dataObjectsInput.add(((OctetStreamData) data).getOctetStream());
		}
		
		return new SequenceInputStream(dataObjectsInput.elements());
	}
}
