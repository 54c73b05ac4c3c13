// Stand-in for the outside interface iaik.xml.crypto.pki.CertificatePathValidator: the common super-type of path validators; nothing is called through it.
package iaik.xml.crypto.pki;

/**
 * Super-type of certificate path validators. The validation methods are declared by its
 * sub-interfaces.
 */
public interface CertificatePathValidator {
}
