/*
 * Reads the chunks that follow the tree header until the stream ends, keeping them in order in
 * chunks. It also builds an element tree from start and end elements with a stack, and remembers
 * the string pool. computeSize and write walk the same list, so edits to chunks or pool entries
 * show up in the output. internString finds or adds pool entries for callers.
 */
package nortadex;

import nortadex.io.LittleEndianReader;
import nortadex.io.LittleEndianWriter;
import nortadex.util.NortaDexUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class XmlTreeChunk extends XmlChunk {

  public final List<XmlChunk> chunks = new ArrayList<>();
  public StringPoolChunk pool;
  public XmlElement root;

  public XmlTreeChunk(LittleEndianReader reader) throws IOException {
    super(ChunkType.RES_XML_TYPE, reader);
    Stack<XmlElement> deepStack = new Stack<>();
    while (true) {
      // peek one byte to detect the end of the stream
      if (reader.peeked == -2) {
        // A byte is read into the look-ahead slot so the end of the stream is detected without
        // losing it; readByte hands it out first when the next chunk is read.
        reader.peeked = reader.stream.read();
      }
      if (reader.peeked == -1) {
        return;
      }
      XmlChunk xmlChunk = NortaDexUtils.readChunk(this, reader);
      chunks.add(xmlChunk);
      if (xmlChunk.type == ChunkType.RES_XML_START_ELEMENT_TYPE) {
        XmlElement element = new XmlElement(this, (XmlStartElement) xmlChunk);
        if (!deepStack.isEmpty()) {
          deepStack.peek().children.add(element);
        } else {
          root = element;
        }
        deepStack.add(element);
      } else if (xmlChunk.type == ChunkType.RES_XML_END_ELEMENT_TYPE) {
        // An end element closes the innermost open start; an end with none open makes Stack.pop
        // throw EmptyStackException.
        deepStack.pop().endTag = (XmlEndElement) xmlChunk;
      } else if (xmlChunk.type == ChunkType.RES_STRING_POOL_TYPE) {
        // If several pools appear, the last one read is used.
        pool = (StringPoolChunk) xmlChunk;
      }
    }
  }

  public StringPoolChunk.PoolString getString(int index) {
    if (pool == null) {
      throw new NullPointerException();
    }
    // Index -1 means no string and maps to null.
    return index != -1 ? pool.strings.get(index) : null;
  }

  public StringPoolChunk.PoolString internString(String str, int desiredIdx) {
    if (str == null) {
      return null;
    }
    StringPoolChunk.PoolString found = null;
    // prefer an entry with the same text at the desired index
    for (StringPoolChunk.PoolString s : pool.strings) {
      if (s.index == desiredIdx && s.text.equals(str)) {
        found = s;
        break;
      }
    }
    // otherwise take any entry already holding the desired index
    if (found == null && desiredIdx != -1) {
      for (StringPoolChunk.PoolString s : pool.strings) {
        if (s.index == desiredIdx) {
          found = s;
          break;
        }
      }
    }
    if (found == null) {
      found = new StringPoolChunk.PoolString(pool, str, desiredIdx);
      pool.strings.add(found);
      // Sorting after each insertion moves a new entry with a real index ahead of the index -1
      // entries; bit 0 of flags also orders entries by text. Positions of existing entries can
      // shift.
      Collections.sort(
          pool.strings,
          (pool.flags & 1) != 0 ? StringPoolChunk.valueComparator : StringPoolChunk.indexComparator);
    }
    return found;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    root.appendTo(sb, 0);
    return sb.toString();
  }

  @Override
  public int computeSize() {
    int sz = super.computeSize();
    for (XmlChunk sc : chunks) {
      sz += sc.computeSize();
    }
    return sz;
  }

  @Override
  public void write(LittleEndianWriter writer) throws IOException {
    super.write(writer);
    for (XmlChunk s : chunks) {
      s.write(writer);
    }
  }
}
