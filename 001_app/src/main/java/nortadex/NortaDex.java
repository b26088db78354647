/*
 * Reads a binary XML document from a stream into an XmlTreeChunk and closes the stream. It finds
 * an element by name by first mapping the name to its string pool entry and then searching the
 * element tree.
 */
package nortadex;

import nortadex.util.NortaDexUtils;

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
        XmlTreeChunk chunk = (XmlTreeChunk) NortaDexUtils.readChunk(null, r);
        r.stream.close();
        this.document = chunk;
    }

    public XmlElement findElement(String elementName) {
        // look up the element name in the string pool
        StringPoolChunk.PoolString name = null;
        // If no pool string has this text, name stays null and the tree is searched with a null
        // name.
        for (StringPoolChunk.PoolString ps : document.pool.strings) {
            if (ps.text.equals(elementName)) {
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
