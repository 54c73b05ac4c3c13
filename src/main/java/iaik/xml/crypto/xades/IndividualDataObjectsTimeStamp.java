package iaik.xml.crypto.xades;

/**
 * <code>IndividualDataObjectsTimeStamp</code> element
 * as specified by ETSI TS 101 903.
 * A time-stamp over the signed data objects named by its <code>Include</code>s.
 */
public interface IndividualDataObjectsTimeStamp extends XAdESTimeStamp {

}
