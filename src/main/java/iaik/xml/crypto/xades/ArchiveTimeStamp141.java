package iaik.xml.crypto.xades;

/**
 * <code>ArchiveTimeStamp</code> element
 * as specified by ETSI TS 101 903.
 * in the namespace <code>http://uri.etsi.org/01903/v1.4.1#</code>.
 */
public interface ArchiveTimeStamp141 extends ArchiveTimeStamp {

}
