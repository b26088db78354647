/*
 * Reads, builds and writes the end tag chunk of an element: a line number, and comment, namespace
 * and name as string pool entries.
 */
package nortadex;

import nortadex.StringPoolChunk.PoolString;
import nortadex.io.LittleEndianReader;
import nortadex.io.LittleEndianWriter;

import java.io.IOException;

public class XmlEndElement extends XmlChunk {
    public final int lineNumber;
    public final PoolString comment;
    public final PoolString namespaceUri;
    public final PoolString name;

    public XmlEndElement(LittleEndianReader r, XmlTreeChunk document) throws IOException  {
        super(ChunkType.RES_XML_END_ELEMENT_TYPE, r);
        lineNumber = r.readInt();
        comment = document.getString(r.readInt());
        namespaceUri = document.getString(r.readInt());
        name = document.getString(r.readInt());
        r.skipTo(offset + size);
    }

    public XmlEndElement(int lineNumber, PoolString name) {
        // A tag built in code has offset 0, a 16-byte header and 24 bytes in total, matching
        // computeSize, with no comment or namespace.
        super(0, ChunkType.RES_XML_END_ELEMENT_TYPE, 16, 24);
        this.lineNumber = lineNumber;
        this.comment = null;
        this.namespaceUri = null;
        this.name = name;
    }

    @Override
    public int computeSize() {
        int size = super.computeSize();
        // 8 header bytes plus four 4-byte fields make 24.
        size = align(size + 16); // line number + comment + uri + name
        return size;
    }

    @Override
    public void write(LittleEndianWriter w) throws IOException {
        super.write(w);
        w.writeInt(lineNumber);
        // Any missing string is written as index -1.
        w.writeInt(comment != null ? comment.indexInPool() : -1);
        w.writeInt(namespaceUri != null ? namespaceUri.indexInPool() : -1);
        w.writeInt(name != null ? name.indexInPool() : -1);
        w.align();
    }

    @Override
    public String toString() {
        return "</"+ name +">";
    }
}
