/*
 * Reads little-endian values from a stream while counting consumed bytes in position. It has a
 * one-byte look-ahead slot, peeked, that holds -2 when empty and that readByte drains first.
 */
package nortadex.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class LittleEndianReader {

  public InputStream stream;
  public long position;
  public int peeked;

  public LittleEndianReader(InputStream stream) {
    this.stream = stream;
    this.position = 0;
    this.peeked = -2;
  }

  public void skipTo(long offset) throws IOException {
    long rem = offset - position;
    while (rem > 0) {
      long skipped = stream.skip(rem);
      // When skip makes no progress, one byte is read instead; the stream ending there raises
      // EOFException.
      if (skipped <= 0 && stream.read() < 0) {
        throw new EOFException();
      }
      rem -= Math.max(skipped, 1);
    }
    // A target at or before the current position skips nothing but still resets position to it.
    position = offset;
  }

  public int readByte() throws IOException {
    int value;
    if (peeked == -2) {
      value = stream.read();
    } else {
      value = peeked;
      peeked = -2;
    }
    position += 1;
    return value;
  }

  public int readShort() throws IOException {
    return (readByte() & 0xFF) | (readByte() << 8);
  }

  public int readInt() throws IOException {
    // The low half is masked so its sign cannot spill into the high 16 bits.
    return (readShort() & 0xFFFF) | (readShort() << 16);
  }
}
