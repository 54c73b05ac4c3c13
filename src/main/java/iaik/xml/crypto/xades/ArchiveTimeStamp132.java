package iaik.xml.crypto.xades;

/**
 * <code>ArchiveTimeStamp</code> element
 * as specified by ETSI TS 101 903.
 * in the namespace <code>http://uri.etsi.org/01903/v1.3.2#</code>.
 */
public interface ArchiveTimeStamp132 extends ArchiveTimeStamp {

}
