/*
 * One element attribute: namespace and name as string pool entries plus a typed value, either read
 * from a stream or built for a string or integer value. Attributes sort by the index of their name
 * string.
 */
package nortadex;

import nortadex.io.LittleEndianReader;

import java.io.IOException;

public class XmlAttribute implements Comparable {
    public final StringPoolChunk.PoolString namespace;
    public final StringPoolChunk.PoolString name;
    public XmlTypedValue typedValue;

    /**
     * Two 4-byte string indices and the 12-byte typed value make 20 bytes per attribute, the
     * attribute size XmlStartElement uses.
     */
    public XmlAttribute(LittleEndianReader r, XmlTreeChunk document) throws IOException {
        namespace = document.getString(r.readInt());
        name = document.getString(r.readInt());
        typedValue = new XmlTypedValue(r, document);
    }

    public XmlAttribute(StringPoolChunk.PoolString ns, StringPoolChunk.PoolString name, StringPoolChunk.PoolString value) {
        this.namespace = ns;
        this.name = name;
        typedValue = new XmlTypedValue(value);
    }

    public XmlAttribute(StringPoolChunk.PoolString ns, StringPoolChunk.PoolString name, Integer value) {
        this.namespace = ns;
        this.name = name;
        typedValue = new XmlTypedValue(value);
    }

    @Override
    public int compareTo(Object o) {
        XmlAttribute xo = (XmlAttribute) o;
        return name.index - xo.name.index;
    }
}
