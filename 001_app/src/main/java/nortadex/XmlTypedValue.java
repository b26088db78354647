/*
 * A 12-byte typed value made of a raw string index, a size, a reserved byte, a data type and 4
 * bytes of data. String data is kept as a pool string, and any other type as an Integer.
 */
package nortadex;

import android.util.TypedValue;

import nortadex.StringPoolChunk.PoolString;
import nortadex.io.LittleEndianReader;
import nortadex.io.LittleEndianWriter;

import java.io.IOException;

public class XmlTypedValue {
    public final PoolString name;
    public final int size;
    public final int res0;
    public final int dataType;
    public final Object data;

    public XmlTypedValue(LittleEndianReader r, XmlTreeChunk document) throws IOException {
        name = document.getString(r.readInt());
        size = r.readShort();
        res0 = r.readByte();
        dataType = r.readByte();
        int value = r.readInt();
        // data type 3 holds a string pool index
        data = dataType == TypedValue.TYPE_STRING ? document.getString(value) : value;
    }

    /**
     * A string value uses the same pool string as both raw value and data; size 8 counts the size,
     * reserved, type and data fields (2 + 1 + 1 + 4).
     */
    public XmlTypedValue(PoolString str) {
        name = str;
        size = 8;
        res0 = 0;
        dataType = TypedValue.TYPE_STRING;
        data = str;
    }

    public XmlTypedValue(Integer value) {
        this.name = null;
        this.size = 8;
        this.res0 = 0;
        // Integers are stored as decimal int values with no raw string, which write emits as index
        // -1.
        this.dataType = TypedValue.TYPE_INT_DEC;
        this.data = value;
    }

    public void write(LittleEndianWriter w) throws IOException {
        // String data is written as its pool index, and other data as the stored Integer.
        int dataInt = dataType == TypedValue.TYPE_STRING ? ((PoolString) data).indexInPool() : (Integer) data;
        w.writeInt(name != null ? name.indexInPool() : -1);
        w.writeShort(size);
        w.writeByte(res0);
        w.writeByte(dataType);
        w.writeInt(dataInt);
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
