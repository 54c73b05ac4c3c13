package iaik.xml.crypto.xades;

import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;

/**
 * <code>IssuerSerial</code> element
 * as specified by ETSI TS 101 903.
 * The issuer distinguished name and serial number of a certificate; the same
 * structure as <code>ds:X509IssuerSerial</code>.
 */
public interface IssuerSerial extends X509IssuerSerial {

}
