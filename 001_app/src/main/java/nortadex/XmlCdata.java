/*
 * Reads and writes a character data chunk: line number, text string and a typed value after the
 * common chunk header.
 */
package nortadex;

import nortadex.StringPoolChunk.PoolString;
import nortadex.io.LittleEndianReader;
import nortadex.io.LittleEndianWriter;

import java.io.IOException;

public class XmlCdata extends XmlChunk {

    public final int lineNumber;
    public final PoolString text;
    public final XmlTypedValue typedText;

    public XmlCdata(LittleEndianReader r, XmlTreeChunk document) throws IOException {
        super(ChunkType.RES_XML_CDATA_TYPE, r);
        lineNumber = r.readInt();
        text = document.getString(r.readInt());
        typedText = new XmlTypedValue(r, document);
        // Skipping to offset plus size drops any bytes the chunk declares beyond the fields read.
        r.skipTo(offset + size);
    }

    @Override
    public int computeSize() {
        int size = super.computeSize();
        // 8 header bytes, plus 4 for the line number, 4 for the text index and 12 for the typed
        // value, give 28.
        size = align(size + 20); // line number + text + typed value
        return size;
    }

    @Override
    public void write(LittleEndianWriter w) throws IOException {
        super.write(w);
        w.writeInt(lineNumber);
        // A null text is written as index -1.
        w.writeInt(text != null ? text.indexInPool() : -1);
        typedText.write(w);
        w.align();
    }

    @Override
    public String toString() {
        return "<CDATA "+typedText+" />";
    }
}
