// Stand-in for the esperandro library's serializer interface
// (de.alrador.esperandro.serialization.Serializer), which no registry here serves.
package de.alrador.esperandro.serialization;

public interface Serializer {
    String serialize(Object object);

    <T> T deserialize(String serialized, Class<T> clazz);
}
