package app.storage.mapping;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A region of bytes that can be sliced, mapped, read and written.
 */
public interface ByteRegion {
    /**
     * Slices the region to start at sourceOffset with a length of count.
     *
     * @param sourceOffset start byte position
     * @param count length of the new slice
     * @return new {@link ByteRegion}
     */
    ByteRegion slice(long sourceOffset, long count);

    /**
     * Maps a portion of this byte region to a ByteBuffer.
     *
     * @param fromSourcePosition start byte position
     * @param size number of bytes
     * @return the mapped region as a ByteBuffer
     * @throws IOException if the mapping could not be performed
     */
    ByteBuffer map(long fromSourcePosition, int size) throws IOException;

    /**
     * Reads some amount of data from this region into a ByteSink.
     *
     * @param fromSourcePosition The byte position to start reading at
     * @param count The number of bytes to read
     * @param sink The byte sink to write to
     * @throws IOException if the region could not be read
     */
    void readTo(long fromSourcePosition, long count, ByteSink sink) throws IOException;

    /**
     * Writes some byte data provided in the byte buffer into this region.
     *
     * @param toSourcePosition the byte position to write to
     * @param amount the number of bytes to write to the destination
     * @param buffer the source buffer to write from
     * @throws IOException if the data could not be written to this region
     */
    void write(long toSourcePosition, int amount, ByteBuffer buffer) throws IOException;

    /**
     * Gets the size of this region.
     * @return the size in bytes
     */
    long size();
}
