/*
 * Shared base for namespace start and end chunks. Each holds a line number, and a comment, prefix
 * and URI as string pool entries, with a fixed 24-byte size.
 */
package nortadex;

import nortadex.StringPoolChunk.PoolString;
import nortadex.io.LittleEndianReader;
import nortadex.io.LittleEndianWriter;

import java.io.IOException;

public abstract class XmlNamespace extends XmlChunk {
    public final int lineNumber;
    public final PoolString comment;
    public final PoolString prefix;
    public final PoolString uri;

    public XmlNamespace(ChunkType type, LittleEndianReader r, XmlTreeChunk document) throws IOException {
        super(type, r);
        lineNumber = r.readInt();
        comment = document.getString(r.readInt());
        prefix = document.getString(r.readInt());
        uri = document.getString(r.readInt());
        r.skipTo(offset + size);
    }

    @Override
    public int computeSize() {
        int size = super.computeSize();
        // 8 header bytes and four 4-byte fields give 24, whatever the strings are.
        size = align(size + 16); // line number + comment + prefix + uri
        return size;
    }

    @Override
    public void write(LittleEndianWriter w) throws IOException {
        super.write(w);
        w.writeInt(lineNumber);
        w.writeInt(comment != null ? comment.indexInPool() : -1);
        w.writeInt(prefix != null ? prefix.indexInPool() : -1);
        w.writeInt(uri != null ? uri.indexInPool() : -1);
        w.align();
    }

    @Override
    public String toString() {
        // Prints prefix:uri, where a null entry appears as null, as string concatenation does.
        return prefix +":"+ uri;
    }
}
