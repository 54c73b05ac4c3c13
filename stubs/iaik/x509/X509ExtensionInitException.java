// Stand-in for the outside class iaik.x509.X509ExtensionInitException: only the members this project calls; a checked exception for an extension value that cannot be parsed.
package iaik.x509;

/**
 * Thrown when an X.509 extension is present but its value cannot be parsed.
 */
public class X509ExtensionInitException extends Exception {

  public X509ExtensionInitException(String message, Throwable cause) {
    super(message, cause);
  }
}
