/*
 * Holds a chunk's body as opaque bytes. The base class is given UNKNOWN, while the original
 * numeric type stays in rawType, so write can emit the same type code, header size and body again,
 * padded to 4 bytes.
 */
package nortadex;

import nortadex.io.LittleEndianReader;
import nortadex.io.LittleEndianWriter;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class RawChunk extends XmlChunk {

  public final short rawType;
  public final byte[] data;

  public RawChunk(short type, LittleEndianReader reader) throws IOException {
    super(ChunkType.UNKNOWN, reader);

    this.rawType = type;
    // The body is the declared size minus the 8 header bytes (two shorts and an int, as write
    // emits them), so a size below 8 is rejected.
    int remaining = this.size - 8;
    if (remaining < 0) {
      throw new IOException("Invalid chunk size: " + this.size);
    }
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(remaining, 8192));
    byte[] block = new byte[8192];
    while (remaining > 0) {
      int read = reader.stream.read(block, 0, Math.min(block.length, remaining));
      if (read < 0) {
        throw new EOFException();
      }
      buffer.write(block, 0, read);
      remaining -= read;
    }
    byte[] readData = buffer.toByteArray();
    // Reading straight from the stream bypasses readByte, so position must be advanced by hand
    // before skipTo.
    reader.position += readData.length;
    this.data = readData;
    reader.skipTo(offset + size);
  }

  @Override
  public int computeSize() {
    return align(size);
  }

  @Override
  public short typeCode() {
    return rawType;
  }

  @Override
  public void write(LittleEndianWriter writer) throws IOException {
    writer.writeShort(rawType);
    writer.writeShort(headerSize);
    writer.writeInt(computeSize());
    writer.stream.write(data);
    writer.position += data.length;
    writer.align();
  }
}
