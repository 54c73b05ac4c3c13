package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.dsig.ReferenceImpl;
import iaik.xml.crypto.xades.AllDataObjectsTimeStamp;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

public class AllDataObjectsTimeStampImpl extends XAdESTimeStampImpl implements AllDataObjectsTimeStamp {

	public AllDataObjectsTimeStampImpl(DOMCryptoContext context, Node node) throws MarshalException {
		super(node);
		if (context == null) {
			throw new NullPointerException("Argument 'context' must not be null"); //$NON-NLS-1$
		}
		unmarshal(context);
	}

	private static String xades132Error = 
    	"According to XAdES ETSI TS 101 903 V1.3.2 section 7.2.9 " +  //$NON-NLS-1$
    	"this property uses the implicit mechanism only.";  //$NON-NLS-1$
    
    private static List checkXAdES132(List includes){
    	if (includes != null && !includes.isEmpty()) {
			throw new IllegalArgumentException(xades132Error);
		}
    	return null;
    }

	public AllDataObjectsTimeStampImpl(List includes, CanonicalizationMethodImpl cm, String id, String tokenId) {
		super(checkXAdES132(includes), cm, id, tokenId);
	}

	public String getLocalName() {
		return "AllDataObjectsTimeStamp"; //$NON-NLS-1$
	}

	/**
	 * Build the time-stamp input according to the implicite mecahnism.
	 * @param timeStamp - The time-stamp.
	 * @param omitSignedProperties - Signalizes that the ds:Reference element with 
	 * Type http://uri.etsi.org/01903#SignedProperties has to be ommited from the input.
	 * @param context - The signature creation context.
	 * @return Input for the time-stamp token.
	 * @throws XMLSignatureException
	 */
	static InputStream getImplicitTimeStampInput(XAdESTimeStampImpl timeStamp,
			boolean omitSignedProperties, 
			DOMCryptoContext context) throws XMLSignatureException {
		
		// get the data the time-stamp has to be calculated on
		Vector dataObjectsInput = new Vector();
		
		// build the input from the referenced data objects
		List references = timeStamp.getTargetSignature(context).getSignedInfo().getReferences();
		Iterator iter = references.iterator();
		while (iter.hasNext()) {
			ReferenceImpl ref = (ReferenceImpl) iter.next();
			if (omitSignedProperties && ref.getType() != null && ref.getType().equals("http://uri.etsi.org/01903#SignedProperties")) { //$NON-NLS-1$
				continue;
			}
			// if the digest was calculated register the input stream
			// instead of derefering/canonicalizing again			
			try {
				InputStream is = ref.getDigestInputStream();
				if (is == null) {				
					is = ref.dereferenceAndCanonicalize(context);
				}
				dataObjectsInput.add(is);
			} catch (NoSuchAlgorithmException nsae) {
				throw new XMLSignatureException(
						"Failed to build time-stamp input. " + nsae.getMessage(), nsae); //$NON-NLS-1$
			} catch (URIReferenceException ure) {
				throw new XMLSignatureException(
						"Failed to build time-stamp input. " + ure.getMessage(), ure); //$NON-NLS-1$
			} catch (TransformException te) {
				throw new XMLSignatureException(
						"Failed to build time-stamp input. " + te.getMessage(), te); //$NON-NLS-1$
			}
		}
		
		return new SequenceInputStream(dataObjectsInput.elements());
	}

	InputStream getTimeStampInput(DOMCryptoContext context) throws XMLSignatureException {
    	if (!includes_.isEmpty()) {
			throw new XMLSignatureException(xades132Error);
		}
    	return getImplicitTimeStampInput(this, true, context);
    }

}
