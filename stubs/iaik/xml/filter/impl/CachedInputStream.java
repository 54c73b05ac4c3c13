// Stand-in for the outside class iaik.xml.filter.impl.CachedInputStream: only the members this project calls; a java.io.FilterInputStream that keeps a copy of what was read.
package iaik.xml.filter.impl;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes the wrapped stream through and records every byte read.
 */
public class CachedInputStream extends FilterInputStream {

  private final ByteArrayOutputStream cache_ = new ByteArrayOutputStream();

  public CachedInputStream(InputStream in) {
    super(in);
  }

  public int read() throws IOException {
    int b = in.read();
    if (b >= 0) {
      cache_.write(b);
    }
    return b;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    int n = in.read(b, off, len);
    if (n > 0) {
      cache_.write(b, off, n);
    }
    return n;
  }

  /**
   * A copy of the bytes read so far.
   */
  public byte[] getCachedBytes() {
    return cache_.toByteArray();
  }
}
