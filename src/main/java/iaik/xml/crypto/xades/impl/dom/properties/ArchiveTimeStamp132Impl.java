package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMNodeSetData;
import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.dsig.ReferenceImpl;
import iaik.xml.crypto.dsig.XMLObjectImpl;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.xades.ArchiveTimeStamp132;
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
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

/**
 * Implementation of the <code>ArchiveTimeStamp132</code> interface.
 *
 */
public class ArchiveTimeStamp132Impl extends ArchiveTimeStampImpl implements ArchiveTimeStamp132 {

	public ArchiveTimeStamp132Impl(DOMCryptoContext context, Node node) throws MarshalException {
		super(context, node);
	}

	public ArchiveTimeStamp132Impl(List includes, CanonicalizationMethodImpl cm, String id, String tokenId) {
		super(includes, cm, id, tokenId);
	}

	/**
	 * Returns the canonicalized ds:Object elements of the target signature that
	 * are neither referenced by a ds:Reference nor contain the QualifyingProperties.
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
    	
    	// get the references from signed info
    	List references = getTargetSignature(context).getSignedInfo().getReferences();
    	
    	// get dereferncers
    	URIDereferencer ud = context.getURIDereferencer() != null ? context.getURIDereferencer() : 
    		                               new URIDereferencerImpl();
    	
    	// check all references - dereference and check for split data?
    	ListIterator iter = references.listIterator();
    	while (iter.hasNext()) {
			ReferenceImpl ref = (ReferenceImpl) iter.next();
			Data refData, data;
			try {
				refData = ud.dereference(ref, context);
				data = ref.dereference(context);
			} catch (URIReferenceException ure) {
				throw new XMLSignatureException("Could not dereference", ure); //$NON-NLS-1$
			} catch (TransformException te) {
				throw new XMLSignatureException("Could not transform", te);//$NON-NLS-1$
			}
			// check if the ds:Reference refers to the SignedProperties
			if (ref.getType() != null && ref.getType().equals("http://uri.etsi.org/01903#SignedProperties")) {
				Node sp = (Node)((DOMNodeSetData)refData).iterator().next();
				Node csp = ((SignedPropertiesImpl) qp.getSignedProperties()).getNode();
				if (sp != csp) {
					throw new XMLSignatureException(
							"ds:Reference with type=" + "http://uri.etsi.org/01903#SignedProperties" + 
			                "does not reference SignedProperties");
				}
				// check if the <SignedProperties> "covers" the 
				// <UnsignedProperties> of which the ArchiveTimestamp is a part of
				sp = csp.getParentNode();
				while (!sp.getLocalName().equals("Object") || !sp.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#")) {
					sp = sp.getParentNode();
				}
				if (qualifyingPropertiesParent != sp) {
					throw new XMLSignatureException(
							"ds:Reference with type=" + "http://uri.etsi.org/01903#SignedProperties" + 
			                "references SignedProperties not in the signature");
				}
			}
			if (data instanceof DOMNodeSetData) {
				Iterator i = ((DOMNodeSetData) data).iterator();
				while (i.hasNext()) {
					Object o = i.next();
					// and remove this covered object from list of objects to be covered
					int pos = objects.indexOf(o);
					if (pos != -1) {
						objects.remove(pos);
					}
				}
			} else if (refData instanceof DOMNodeSetData) {
				Iterator i = ((DOMNodeSetData) refData).iterator();
				while (i.hasNext()) {
					Object o = i.next();
					// and remove this covered object from list of objects to be covered
					int pos = objects.indexOf(o);
					if (pos != -1) {
						objects.remove(pos);
					}
				}
			}
		}
    	
    	// here should be left all uncovered objects aka the relevant ones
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
