/*
 * Base of the chunk classes here. It records where a chunk began, its type, header size and total
 * size, and writes the common 8-byte header: type code, header size and a freshly computed size.
 * Subclasses extend computeSize and write with their own fields.
 */
package nortadex;

import nortadex.io.LittleEndianReader;
import nortadex.io.LittleEndianWriter;

import java.io.IOException;

public abstract class XmlChunk {
    public final ChunkType type;
    public final long offset;
    public final int headerSize;
    public final int size;

    public enum ChunkType {
        UNKNOWN(-1),
        RES_NULL_TYPE(0x0000),
        RES_STRING_POOL_TYPE(0x0001),
        RES_TABLE_TYPE(0x0002),
        RES_XML_TYPE(0x0003),

        // Chunk types in RES_XML_TYPE
        RES_XML_START_NAMESPACE_TYPE(0x0100),
        RES_XML_END_NAMESPACE_TYPE(0x0101),
        RES_XML_START_ELEMENT_TYPE(0x0102),
        RES_XML_END_ELEMENT_TYPE(0x0103),
        RES_XML_CDATA_TYPE(0x0104),
        RES_XML_LAST_CHUNK_TYPE(0x017f),
        // This contains a uint32_t array mapping strings in the string
        // pool back to resource identifiers.
        RES_XML_RESOURCE_MAP_TYPE(0x0180);

        public final short typeCode;

        ChunkType(int typeCode) {
            this.typeCode = (short) typeCode;
        }
    }

    public XmlChunk(ChunkType type, LittleEndianReader r) throws IOException {
        // The reader has already consumed the 2-byte type code to choose the subclass, so the
        // chunk starts two bytes back.
        offset = r.position - 2; // type has already been read
        this.type = type;
        headerSize = r.readShort();
        size = r.readInt();
    }

    public XmlChunk(long offset, ChunkType type, int headerSize, int size) {
        this.offset = offset;
        this.type = type;
        this.headerSize = headerSize;
        this.size = size;
    }

    public short typeCode() {
        return type.typeCode;
    }

    public void write(LittleEndianWriter w) throws IOException {
        w.writeShort(typeCode());
        w.writeShort(headerSize);
        // The size written comes from computeSize, not from the size field read or given at
        // construction.
        w.writeInt(computeSize());
    }

    /**
     * Rounds up to a multiple of 4 by adding the low two bits of the negated size: 10 becomes 12,
     * and 8 stays 8.
     */
    public int align(int size) {
        return size + ((-size)&0x03);
    }

    public int computeSize() {
        return align(2 + 2 + 4);
    }
}
