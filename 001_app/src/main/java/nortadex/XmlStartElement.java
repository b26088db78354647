/*
 * Reads, builds and writes the start tag chunk of an element: name strings, attribute layout
 * fields, id, class and style indices, and the attribute list. findAttribute serves lookups for
 * XmlElement, appendOpenTag prints the tag, and computeSize and write give the byte form, which
 * grows by 20 bytes per attribute.
 */
package nortadex;

import nortadex.util.NortaDexUtils;

import nortadex.StringPoolChunk.PoolString;
import nortadex.io.LittleEndianReader;
import nortadex.io.LittleEndianWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class XmlStartElement extends XmlChunk {
    public final int lineNumber;
    public final PoolString comment;
    public final PoolString namespaceUri;
    public final PoolString name;
    public final int attributeStart;
    public final int attributeSize;
    public final int idIndex;
    public final int classIndex;
    public final int styleIndex;
    public final List<XmlAttribute> attributes;

    public XmlStartElement(LittleEndianReader r, XmlTreeChunk document) throws IOException  {
        super(ChunkType.RES_XML_START_ELEMENT_TYPE, r);
        lineNumber = r.readInt();
        comment = document.getString(r.readInt());
        namespaceUri = document.getString(r.readInt());
        name = document.getString(r.readInt());
        attributeStart = r.readShort();
        attributeSize = r.readShort();
        int attributeCount = r.readShort();
        idIndex = r.readShort();
        classIndex = r.readShort();
        styleIndex = r.readShort();
        attributes = new ArrayList<>(attributeCount);
        // Attributes are read back to back right after the style index, each XmlAttribute taking
        // 20 bytes.
        for (int i = 0; i < attributeCount; i++) {
            attributes.add(new XmlAttribute(r, document));
        }
        r.skipTo(offset + size);
    }

    public XmlStartElement(int lineNumber, PoolString name) {
        // A tag built in code has offset 0 and a 16-byte header; write never emits the 96 here,
        // because it takes the size from computeSize.
        super(0, ChunkType.RES_XML_START_ELEMENT_TYPE, 16, 96);
        this.lineNumber = lineNumber;
        this.comment = null;
        this.namespaceUri = null;
        this.name = name;
        // 20 covers the namespace and name indices plus six shorts (4 + 4 + 12 bytes), and
        // attributeSize 20 is the byte length of one attribute.
        this.attributeStart = 20;
        this.attributeSize = 20;
        this.attributes = new ArrayList<>();
        this.idIndex = 0;
        this.classIndex = 0;
        this.styleIndex = 0;
    }

    /**
     * Matches by namespace and name first. Only when that fails and nameRef is not -1 does it fall
     * back to an attribute whose name string carries nameRef as its index.
     */
    public XmlAttribute findAttribute(PoolString ns, PoolString name, int nameRef) {
        for (XmlAttribute a : attributes) {
            if (NortaDexUtils.equal(a.namespace, ns)
                && NortaDexUtils.equal(a.name, name)) return a;
        }
        if (nameRef == -1) return null;
        for (XmlAttribute a : attributes) {
            if (a.name.index == nameRef) return a;
        }
        return null;
    }

    public void appendOpenTag(StringBuilder sb) {
        sb.append('<');
        sb.append(name);
        for (XmlAttribute a : attributes) {
            sb.append(' ');
            // Each attribute prints as namespace:name="value", and a null namespace appears as the
            // text null.
            sb.append(a.namespace).append(':').append(a.name).append("=\"").append(a.typedValue).append('"');
        }
        sb.append('>');
    }

    @Override
    public int computeSize() {
        int size = super.computeSize();
        size += 8; // line number + comment
        size += 8; // namespace uri + name
        size += 4; // attribute start + attribute size
        size += 4; // attribute count + idIndex
        size += 4; // classIndex + styleIndex
        // With no attributes this gives 8 + 28 = 36 bytes; each attribute adds 20, so two
        // attributes give 76.
        size += 20 * attributes.size(); // attribute data
        size = align(size);
        return size;
    }

    @Override
    public void write(LittleEndianWriter w) throws IOException {
        super.write(w);
        w.writeInt(lineNumber);
        w.writeInt(comment != null ? comment.indexInPool() : -1);
        w.writeInt(namespaceUri != null ? namespaceUri.indexInPool() : -1);
        w.writeInt(name != null ? name.indexInPool() : -1);
        w.writeShort(attributeStart);
        w.writeShort(attributeSize);
        // The count is written as a short, which is why XmlElement caps attributes at 0xffff.
        w.writeShort(attributes.size());
        w.writeShort(idIndex);
        w.writeShort(classIndex);
        w.writeShort(styleIndex);
        for (XmlAttribute a : attributes) {
            w.writeInt(a.namespace != null ? a.namespace.indexInPool() : -1);
            w.writeInt(a.name != null ? a.name.indexInPool() : -1);
            a.typedValue.write(w);
        }
        w.align();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendOpenTag(sb);
        return sb.toString();
    }
}
