/*
 * Writes little-endian values to a stream, counting bytes in position. align uses that count to
 * pad with zero bytes up to the next multiple of 4, so every byte written must go through these
 * methods.
 */
package nortadex.io;

import java.io.IOException;
import java.io.OutputStream;

public class LittleEndianWriter {

  public OutputStream stream;
  public int position;

  public LittleEndianWriter(OutputStream stream) {
    this.stream = stream;
    this.position = 0;
  }

  public void align() throws IOException {
    while ((position % 4) != 0) {
      writeByte(0);
    }
  }

  public void writeByte(int byteVal) throws IOException {
    stream.write(byteVal);
    ++position;
  }

  public void writeRawByte(int byteVal) throws IOException {
    stream.write(byteVal);
    ++position;
  }

  public final void writeCompactLength(int length) throws IOException {
    short l;
    if (length > 127) {
      // For lengths above 127, the high byte with bit 0x80 set comes first: 300 (0x12C) gives 0x81
      // then 0x2C. Only the low 8 bits of each value reach the stream.
      writeRawByte((short) (length >> 8 | 0x80));
      l = (short) length;
    } else {
      l = (short) (length & ~0x100);
    }
    writeRawByte(l);
  }

  public void writeShort(int shortVal) throws IOException {
    writeByte((byte) shortVal);
    writeByte((byte) (shortVal >> 8));
  }

  public void writeInt(int value) throws IOException {
    // writeShort keeps only the low 16 bits, so the int goes out as four bytes, lowest first.
    writeShort((short) value);
    writeShort((short) (value >> 16));
  }
}
