package iaik.xml.crypto.xades;

/**
 * <code>RefsOnlyTimeStamp</code> element
 * as specified by ETSI TS 101 903.
 * A time-stamp over the validation references only.
 */
public interface RefsOnlyTimeStamp extends XAdESTimeStamp {

}
