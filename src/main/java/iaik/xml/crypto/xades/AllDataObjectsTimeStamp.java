package iaik.xml.crypto.xades;

/**
 * <code>AllDataObjectsTimeStamp</code> element
 * as specified by ETSI TS 101 903.
 * A time-stamp over all the signed data objects, taken before the signature is made.
 */
public interface AllDataObjectsTimeStamp extends XAdESTimeStamp {

}
