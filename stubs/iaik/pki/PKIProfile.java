// Stand-in for the outside class iaik.pki.PKIProfile: the validation policy handed to the PKI module; the stand-in has one fixed policy (the JDK's PKIX defaults), so it has no settings.
package iaik.pki;

/**
 * The validation policy of a validator. The stand-in's {@link PKIModule} applies the PKIX rules
 * of the JDK with their defaults (no initial policies, policy mapping allowed); revocation is
 * checked whenever the caller supplies CRLs or OCSP responses. Create it with
 * <code>new PKIProfile()</code>.
 */
public class PKIProfile {

  public PKIProfile() {
  }
}
