/*
 * Builds XAdES signature objects: the full form rejects a null SignedInfo, copies the object list
 * and wraps everything in an XAdESSignatureImpl, while the two-argument form delegates to it with
 * null objects and ids.
 */
package iaik.xml.crypto.xades.impl.dom;

import iaik.xml.crypto.dsig.SignedInfoImpl;
import iaik.xml.crypto.dsig.XMLObjectImpl;
import iaik.xml.crypto.dsig.XMLSignatureFactory;
import iaik.xml.crypto.utils.Utils;

import java.util.List;

import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

public class XAdESSignatureFactory extends XMLSignatureFactory {

    public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki, List objects, String id, String signatureValueId) {
    	
    	if (si == null) {
			throw new NullPointerException("Argument 'si' must not be null"); //$NON-NLS-1$
		}
        // The SignedInfo is cast to SignedInfoImpl, so a SignedInfo of any other class fails here
        // with a ClassCastException.
        return new XAdESSignatureImpl((SignedInfoImpl)si, ki, Utils.copyList(objects, XMLObjectImpl.class), id, signatureValueId);
    }

    public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki) {
        return newXMLSignature(si, ki, null, null, null);
    }

}
