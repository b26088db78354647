/*
 * The closing namespace chunk, read with the same fields and layout as XmlNamespace under the end
 * namespace type.
 */
package nortadex;

import nortadex.io.LittleEndianReader;

import java.io.IOException;

public class XmlEndNamespace extends XmlNamespace {
    public XmlEndNamespace(LittleEndianReader r, XmlTreeChunk document) throws IOException {
        super(ChunkType.RES_XML_END_NAMESPACE_TYPE, r, document);
        r.skipTo(offset + size);
    }
}
