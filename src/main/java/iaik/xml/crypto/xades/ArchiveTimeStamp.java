package iaik.xml.crypto.xades;

/**
 * <code>ArchiveTimeStamp</code> element
 * as specified by ETSI TS 101 903.
 * A time-stamp over the signature and all its validation data, renewed before
 * the algorithms or keys protecting them weaken.
 */
public interface ArchiveTimeStamp extends XAdESTimeStamp {

}
