/*
 * Parses and re-emits a string pool: five header ints, an offset table, string data in UTF-8 or
 * UTF-16 chosen by flag 0x100, then style spans. Parsed strings become PoolString entries with
 * index -1. Callers may add entries and re-sort the list with the two comparators. On writing,
 * offsets and sizes are recomputed from encodedLength, so the list order at write time is the pool
 * order.
 */
package nortadex;

import nortadex.io.LittleEndianReader;
import nortadex.io.LittleEndianWriter;
import nortadex.util.NortaDexUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringPoolChunk extends XmlChunk {

  public static class StyleSpan {
    public final int name;
    public final int start;
    public final int end;

    public StyleSpan(LittleEndianReader reader) throws IOException {
      this.name = reader.readInt();
      // A name of -1 ends a span list, so only that one int is read and start and end become 0;
      // computeSize and write count 4 bytes for it, not 12.
      if (this.name != -1) {
        this.start = reader.readInt();
        this.end = reader.readInt();
      } else {
        this.start = this.end = 0;
      }
    }
  }

  public static class PoolString {
    public final StringPoolChunk pool;
    public String text;
    public int index;

    public PoolString(StringPoolChunk pool, String text, int index) {
      this.pool = pool;
      this.text = text;
      this.index = index;
    }

    /**
     * The length prefix is 2 bytes, or 4 above 0x7FFF chars (UTF-8: a char and a byte count of 1
     * byte each, 2 above 0x7F), followed by the encoded bytes and a
     * terminator of 1 byte (UTF-8) or 2 (UTF-16). For "abc" that is 2+6+2=10 bytes in UTF-16 and
     * 2+3+1=6 in UTF-8. The offset table and stringDataSize are both built from this, so it has to
     * match what write emits.
     */
    public static int encodedLength(PoolString pstr, boolean isUtf8) {
      int lengthBytes = 2;
      if (pstr.text.length() > (isUtf8 ? 0x7F : 0x7FFF)) {
        lengthBytes += isUtf8 ? 1 : 2;
      }
      int size;
      try {
        byte[] data = pstr.text.getBytes(isUtf8 ? "UTF-8" : "UTF-16LE");
        size = lengthBytes + data.length;
        if (isUtf8) {
          size += data.length > 0x7F ? 2 : 1;
        } else {
          size += 2;
        }
      } catch (UnsupportedEncodingException e) {
        throw new IllegalStateException(e);
      }
      return size;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (PoolString.class != obj.getClass()) {
        return false;
      }
      // Equality and hashCode look only at text, so two entries with the same text at different
      // indexes compare equal.
      PoolString other = (PoolString) obj;
      return NortaDexUtils.equal(this.text, other.text);
    }

    @Override
    public String toString() {
      return text;
    }

    @Override
    public int hashCode() {
      return Arrays.hashCode(new Object[] {text});
    }

    public int indexInPool() {
      // Because equals compares text, this returns the position of the first entry with equal
      // text, which may be a different instance.
      return pool.strings.indexOf(this);
    }
  }

  public static final Comparator<? super PoolString> indexComparator =
      new Comparator<PoolString>() {

        @Override
        public int compare(PoolString o1, PoolString o2) {
          // Only ranks index -1 after any other index; all other pairs tie. Collections.sort is
          // stable, so entries otherwise keep their relative order.
          if (o1.index == -1 && o2.index != -1) {
            return 1;
          } else if (o2.index == -1 && o1.index != -1) {
            return -1;
          }
          return 0;
        }
      };

  public static final Comparator<? super PoolString> valueComparator =
      new Comparator<PoolString>() {

        @Override
        public int compare(PoolString o1, PoolString o2) {
          // Within each group (both -1 or both not -1), entries are ordered by text.
          int r = indexComparator.compare(o1, o2);
          if (r != 0) {
            return r;
          }
          return o1.text.compareTo(o2.text);
        }
      };

  public final int flags;
  public final List<PoolString> strings;
  public final List<StyleSpan> styles;

  public StringPoolChunk(LittleEndianReader reader) throws IOException {
    super(ChunkType.RES_STRING_POOL_TYPE, reader);

    int stringCount = reader.readInt();
    int styleCount = reader.readInt();
    this.flags = reader.readInt();
    int stringsOffset = reader.readInt();
    int stylesOffset = reader.readInt();

    // Each offset and style needs at least 4 bytes, so counts whose table alone would exceed the
    // chunk size are rejected, with long math to avoid overflow.
    if (stringCount < 0 || styleCount < 0 || 4L * ((long) stringCount + styleCount) > size) {
      throw new IOException("Invalid string pool counts");
    }

    strings = new ArrayList<PoolString>(stringCount);
    if (stringCount > 0) {
      int[] stringOffsets = new int[stringCount];
      for (int i = 0; i < stringCount; ++i) {
        stringOffsets[i] = reader.readInt();
      }
      reader.skipTo(offset + stringsOffset);
      // Strings are consumed in stream order and the offsets are never seeked to; an offset only
      // serves as a key, so entries repeating an earlier offset reuse its text without reading
      // more bytes.
      Map<Integer, String> readStrings = new HashMap<Integer, String>();
      for (int i = 0; i < stringCount; ++i) {
        String str = readStrings.get(stringOffsets[i]);
        if (str == null) {
          if (!isUtf8()) {
            int strLen = reader.readShort();
            if ((strLen & 0x8000) != 0) {
              // A set high bit means a two-short length: 0x8001 then 0x0002 gives (0x80010000 with
              // bit 31 cleared) + 2 = 0x10002, i.e. 65538 chars.
              strLen = (strLen << 16 & ~0x80000000) + reader.readShort();
            }
            checkAvailable(reader, 2L * strLen);
            byte[] decodedBytes = new byte[2 * strLen];
            for (int j = 0; j < decodedBytes.length; ++j) {
              decodedBytes[j] = (byte) reader.readByte();
            }
            str = new String(decodedBytes, "UTF-16LE");
            reader.readShort();
          } else {
            // The first length is read and then discarded (a second byte replaces it when its high
            // bit is set); only the following length decides how many bytes are decoded.
            int strByteLen = reader.readByte();
            if ((strByteLen & 0x80) != 0) {
              strByteLen = reader.readByte();
            }
            int strLen = reader.readByte();
            if ((strLen & 0x80) != 0) {
              // 0x81 then 0x2C gives 0x012C, so 300 bytes are decoded; the trailing readByte
              // consumes the terminator.
              strLen = (strLen << 8 & ~0x8000) + reader.readByte();
            }
            checkAvailable(reader, strLen);
            byte[] decodedBytes = new byte[strLen];
            for (int j = 0; j < decodedBytes.length; ++j) {
              decodedBytes[j] = (byte) reader.readByte();
            }
            str = new String(decodedBytes, "UTF-8");
            reader.readByte();
          }
          readStrings.put(stringOffsets[i], str);
        }
        strings.add(new PoolString(this, str, -1));
      }
    }

    styles = new ArrayList<StyleSpan>(styleCount);
    if (styleCount > 0) {
      reader.skipTo(offset + stylesOffset);
      for (int i = 0; i < styleCount; ++i) {
        styles.add(new StyleSpan(reader));
      }
    }

    reader.skipTo(offset + size); // dump the rest
  }

  private void checkAvailable(LittleEndianReader reader, long length) throws IOException {
    // Rejects negative or over-long lengths before the array is allocated, measured against the
    // end of this chunk.
    if (length < 0 || length > (long) offset + size - reader.position) {
      throw new IOException("String data exceeds chunk bounds");
    }
  }

  @Override
  public int computeSize() {
    int styleSize = 0;
    for (StyleSpan s : styles) {
      // Named spans take three ints and terminator spans one; the 20 below covers the five header
      // ints and 4 bytes per string go to the offset table.
      styleSize += s.name != -1 ? 3 * 4 : 4;
    }
    return align(super.computeSize() + 20 + 4 * strings.size() + stringDataSize() + styleSize);
  }

  @Override
  public void write(LittleEndianWriter writer) throws IOException {
    // Offsets are relative to the chunk start: header, five ints, offset table. Either offset is 0
    // when its section is empty; styles follow the string data directly.
    int stringsOffset = strings.size() != 0 ? 20 + 4 * strings.size() + super.computeSize() : 0;
    int stylesOffset = styles.size() != 0 ? (stringsOffset + stringDataSize()) : 0;
    super.write(writer);

    writer.writeInt(strings.size());
    writer.writeInt(styles.size());
    writer.writeInt(flags);
    writer.writeInt(stringsOffset);
    writer.writeInt(stylesOffset);

    // Each offset is the running sum of encodedLength, which must match the bytes emitted by the
    // loop below.
    int curOffset = 0;
    for (PoolString s : strings) {
      writer.writeInt(curOffset);
      curOffset += PoolString.encodedLength(s, isUtf8());
    }
    for (PoolString s : strings) {
      if (isUtf8()) {
        byte[] bytes = s.text.getBytes("UTF-8");
        // Char count, then byte count; writeCompactLength writes one byte up to 127, or two bytes
        // with the high bit set, as the constructor decodes.
        writer.writeCompactLength(s.text.length());
        writer.writeCompactLength(bytes.length);
        for (byte b : bytes) {
          writer.writeByte(b);
        }
        writer.writeRawByte(0);
      } else {
        int length = s.text.length();
        short len;
        // Lengths above 0x7FFF take two shorts: 70000 = 0x11170 is written as 0x8001 then 0x1170,
        // the form the constructor combines back.
        if (length > Short.MAX_VALUE) {
          len = (short) length;
          writer.writeShort((short) (length >> 16 | 0x8000));
        } else {
          len = (short) (length & ~0x00010000);
        }
        writer.writeShort(len);
        for (byte b : s.text.getBytes("UTF-16LE")) {
          writer.writeByte(b);
        }
        writer.writeShort(0);
      }
    }

    for (StyleSpan s : styles) {
      writer.writeInt(s.name);
      if (s.name != -1) {
        writer.writeInt(s.start);
        writer.writeInt(s.end);
      }
    }
    writer.align();
  }

  public final int stringDataSize() {
    int total = 0;
    for (PoolString s : strings) {
      total += PoolString.encodedLength(s, isUtf8());
    }
    return total;
  }

  public final boolean isUtf8() {
    // Bit 0x100 of flags selects UTF-8 for both reading and writing.
    return (flags & 0x100) != 0;
  }

  @Override
  public String toString() {
    return strings.toString() + "\n" + styles.toString();
  }
}
