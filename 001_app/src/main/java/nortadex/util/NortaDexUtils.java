/*
 * Static helpers for a chunk-based binary XML reader: readChunk dispatches on the type read from a
 * little-endian stream, and equal compares values that may be null.
 */
package nortadex.util;

import nortadex.RawChunk;
import nortadex.StringPoolChunk;
import nortadex.XmlCdata;
import nortadex.XmlChunk;
import nortadex.XmlEndElement;
import nortadex.XmlEndNamespace;
import nortadex.XmlResourceMap;
import nortadex.XmlStartElement;
import nortadex.XmlStartNamespace;
import nortadex.XmlTreeChunk;
import nortadex.io.LittleEndianReader;

import java.io.IOException;

public final class NortaDexUtils {

  private NortaDexUtils() {
  }

  /**
   * Reads the 2-byte chunk type and builds the matching chunk, which reads the rest; a type it
   * does not know is kept as a RawChunk. doc resolves string references (null for the tree
   * itself).
   */
  public static XmlChunk readChunk(XmlTreeChunk doc, LittleEndianReader reader) throws IOException {
    // The type is consumed here, so each chunk constructor starts reading just past it. RawChunk
    // receives the type as an argument because those bytes are already gone from the stream.
    short type = (short) reader.readShort();
    switch (type) {
      case 0x0001:
        return new StringPoolChunk(reader);
      case 0x0003:
        return new XmlTreeChunk(reader);
      case 0x0100:
        return new XmlStartNamespace(reader, doc);
      case 0x0101:
        return new XmlEndNamespace(reader, doc);
      case 0x0102:
        return new XmlStartElement(reader, doc);
      case 0x0103:
        return new XmlEndElement(reader, doc);
      case 0x0104:
        return new XmlCdata(reader, doc);
      case 0x0180:
        return new XmlResourceMap(reader, doc);
      default:
        // An unknown type is kept instead of rejected, so an unfamiliar chunk does not stop the
        // parse.
        return new RawChunk(type, reader);
    }
  }

  /**
   * Null-safe equals: two nulls are equal.
   */
  public static boolean equal(Object a, Object b) {
    // For example, equal(null, null) is true and equal(null, x) is false; otherwise a.equals(b)
    // decides.
    return a == null ? b == null : a.equals(b);
  }
}
