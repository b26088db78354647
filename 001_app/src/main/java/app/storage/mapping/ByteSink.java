package app.storage.mapping;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A sink that consumes the bytes written to it.
 */
public interface ByteSink {
    /**
     * Consumes length bytes from the array, starting at offset.
     */
    void write(byte[] bytes, int offset, int length) throws IOException;

    void writeBuffer(ByteBuffer buffer) throws IOException;
}
