// Stand-in for the outside class iaik.tsp.MessageImprint: a hash algorithm and hash value, encoded by BouncyCastle's asn1.tsp.MessageImprint.
package iaik.tsp;

import iaik.asn1.structures.AlgorithmID;

/**
 * Pairs a hash algorithm with a hash value, copying the array on the way in and out, and converts
 * to and from BouncyCastle's MessageImprint.
 */
public class MessageImprint {

  private final AlgorithmID hashAlgorithm_;
  private final byte[] hashedMessage_;

  public MessageImprint(AlgorithmID hashAlgorithm, byte[] hashedMessage) {
    hashAlgorithm_ = hashAlgorithm;
    hashedMessage_ = hashedMessage.clone();
  }

  MessageImprint(org.bouncycastle.asn1.tsp.MessageImprint imprint) {
    this(new AlgorithmID(imprint.getHashAlgorithm()), imprint.getHashedMessage());
  }

  public AlgorithmID getHashAlgorithm() {
    return hashAlgorithm_;
  }

  public byte[] getHashedMessage() {
    return hashedMessage_.clone();
  }

  org.bouncycastle.asn1.tsp.MessageImprint toASN1() {
    return new org.bouncycastle.asn1.tsp.MessageImprint(hashAlgorithm_.toAlgorithmIdentifier(), hashedMessage_);
  }
}
