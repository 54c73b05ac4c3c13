package iaik.xml.crypto.xades;

/**
 * <code>RefsOnlyTimeStampV2</code> element
 * as specified by ETSI TS 101 903.
 * The v1.4.1 form of <code>RefsOnlyTimeStamp</code>.
 */
public interface RefsOnlyTimeStampV2 extends XAdESTimeStamp {

}
