// Stand-in for the outside class iaik.asn1.structures.AlgorithmID: only the members this project calls; the value is BouncyCastle's AlgorithmIdentifier, digests come from the JCA by OID.
package iaik.asn1.structures;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

/**
 * An algorithm identifier (OID and parameters).
 */
public class AlgorithmID {

  /** SHA-256 (2.16.840.1.101.3.4.2.1) with NULL parameters. */
  public static final AlgorithmID sha256 =
    new AlgorithmID(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE));

  private final AlgorithmIdentifier algorithm_;

  public AlgorithmID(AlgorithmIdentifier algorithm) {
    algorithm_ = algorithm;
  }

  /**
   * The BouncyCastle form of this identifier.
   */
  public AlgorithmIdentifier toAlgorithmIdentifier() {
    return algorithm_;
  }

  /**
   * A digest engine for this algorithm, looked up by its OID among the installed providers.
   */
  public MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
    return MessageDigest.getInstance(algorithm_.getAlgorithm().getId());
  }

  /**
   * A readable name of the algorithm (e.g. "SHA1"), or its OID when the name is not known.
   */
  public String getName() {
    return new DefaultAlgorithmNameFinder().getAlgorithmName(algorithm_);
  }
}
