/*
 * Ties string pool entries to resource ids. On read, the i-th id in the chunk is stored in the
 * index of the i-th pool string; on write, the ids of strings whose index is not -1 are emitted in
 * pool order.
 */
package nortadex;

import nortadex.StringPoolChunk.PoolString;
import nortadex.io.LittleEndianReader;
import nortadex.io.LittleEndianWriter;

import java.io.IOException;

public class XmlResourceMap extends XmlChunk {
    public StringPoolChunk stringPool;

    public XmlResourceMap(LittleEndianReader r, XmlTreeChunk document) throws IOException {
        super(ChunkType.RES_XML_RESOURCE_MAP_TYPE, r);
        stringPool = document.pool;
        // The body after the header is an array of 4-byte ids; for example, size 24 with header
        // size 8 gives 4 entries.
        int remaining = size - headerSize;
        int resourceCount = remaining / 4;
        if (resourceCount > stringPool.strings.size()) {
            throw new IOException("Resource map has more entries than the string pool");
        }
        for (int i = 0; i < resourceCount; i++) {
            int attrRes = r.readInt();
            stringPool.strings.get(i).index = attrRes;
        }
        r.skipTo(offset + size);
    }

    @Override
    public int computeSize() {
        int size = super.computeSize();
        for (PoolString ps : stringPool.strings) {
            // Because unmapped strings are skipped, the i-th id written matches the i-th pool
            // string only while every mapped string comes before any unmapped one.
            if (ps.index == -1) continue;

            size += 4;
        }
        return align(size);
    }

    @Override
    public void write(LittleEndianWriter w) throws IOException {
        super.write(w);
        for (PoolString ps : stringPool.strings) {
            if (ps.index == -1) continue;

            w.writeInt(ps.index);
        }
        w.align();
    }

}
