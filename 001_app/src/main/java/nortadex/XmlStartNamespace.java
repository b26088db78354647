/*
 * The opening namespace chunk, read with the same fields and layout as XmlNamespace under the
 * start namespace type.
 */
package nortadex;

import nortadex.io.LittleEndianReader;

import java.io.IOException;

public class XmlStartNamespace extends XmlNamespace {
    public XmlStartNamespace(LittleEndianReader r, XmlTreeChunk document) throws IOException {
        super(ChunkType.RES_XML_START_NAMESPACE_TYPE, r, document);
        r.skipTo(offset + size);
    }
}
