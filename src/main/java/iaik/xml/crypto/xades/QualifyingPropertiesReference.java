package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

/**
 * <code>QualifyingPropertiesReference</code> element
 * as specified by ETSI TS 101 903.
 * Points at a <code>QualifyingProperties</code> element outside the signature.
 */
public interface QualifyingPropertiesReference extends XMLStructure {

}
