package iaik.xml.crypto.xades;

/**
 * <code>SPDocSpecification</code> element
 * as specified by ETSI TS 101 903.
 * Identifies the technical specification that defines the syntax of a signature
 * policy document.
 */
public interface SPDocSpecification extends ObjectIdentifier {

}
