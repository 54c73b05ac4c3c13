package iaik.xml.crypto.xades;

/**
 * <code>SigAndRefsTimeStamp</code> element
 * as specified by ETSI TS 101 903.
 * A time-stamp over the signature value, the signature time-stamps and the validation references.
 */
public interface SigAndRefsTimeStamp extends XAdESTimeStamp {

}
