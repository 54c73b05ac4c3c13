package iaik.xml.crypto.xades;

/**
 * <code>SigAndRefsTimeStampV2</code> element
 * as specified by ETSI TS 101 903.
 * The v1.4.1 form of <code>SigAndRefsTimeStamp</code>.
 */
public interface SigAndRefsTimeStampV2 extends XAdESTimeStamp {

}
