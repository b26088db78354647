/*
 * Pairs a name with a private copy of the bytes; a null array throws on the clone.
 */
package app.signing.stream;

public class NamedData {
    public final String name;
    public final byte[] data;

    public NamedData(String name, byte[] data) {
        this.name = name;
        this.data = data.clone();
    }
}
