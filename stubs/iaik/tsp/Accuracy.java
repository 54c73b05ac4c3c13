// Stand-in for the outside class iaik.tsp.Accuracy: the accuracy of a TSTInfo, read by BouncyCastle's GenTimeAccuracy.
package iaik.tsp;

import org.bouncycastle.tsp.GenTimeAccuracy;

public class Accuracy {

  private final int seconds_;
  private final int millis_;
  private final int micros_;

  /** Absent fields are 0. */
  Accuracy(GenTimeAccuracy accuracy) {
    seconds_ = accuracy.getSeconds();
    millis_ = accuracy.getMillis();
    micros_ = accuracy.getMicros();
  }

  public int getSeconds() {
    return seconds_;
  }

  public int getMillis() {
    return millis_;
  }

  public int getMicros() {
    return micros_;
  }
}
