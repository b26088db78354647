package nortadex;

import b.h.b.b.e.a.ax1;

import nortadex.io.LittleEndianReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * AXML file representation
 */
public class NortaDex {

    public XmlTreeChunk document;

    public NortaDex(InputStream in) throws IOException {
        LittleEndianReader r = new LittleEndianReader(in);
        XmlTreeChunk chunk = (XmlTreeChunk) ax1.n2(null, r);
        // Closes the reader's stream once the whole tree is read, so the stream cannot be read
        // further afterwards.
        r.in.close();
        this.document = chunk;
    }

    public XmlElement findElement(String elementName) {
        XmlTreeChunk document = this.document;
        // look up the element name in the string pool
        StringPoolChunk.PoolString name = null;
        for (StringPoolChunk.PoolString ps : document.pool.strings) {
            if (ps.value.equals(elementName)) {
                name = ps;
                break;
            }
        }
        return document.root.findElement(null, name);
    }

    @Override
    public String toString() {
        return document.toString();
    }

}
