package iaik.xml.crypto.xades;

/**
 * <code>SignatureTimeStamp</code> element
 * as specified by ETSI TS 101 903.
 * A time-stamp over the <code>ds:SignatureValue</code> element.
 */
public interface SignatureTimeStamp extends XAdESTimeStamp {

}
