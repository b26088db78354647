// Stand-in for the esperandro library's runtime entry point (de.alrador.esperandro.Esperandro),
// which no registry here serves. Only the members this app calls.
package de.alrador.esperandro;

import android.content.Context;

import de.alrador.esperandro.serialization.GsonSerializer;
import de.alrador.esperandro.serialization.Serializer;

public class Esperandro {
    private static Serializer serializer;

    /**
     * Builds the generated implementation of a preference interface: the class named
     * {@code <interface name>$$Impl}, constructed with the given context.
     */
    public static <T> T getPreferences(Class<T> clazz, Context context) {
        try {
            Class<?> impl = Class.forName(clazz.getName() + "$$Impl", true, clazz.getClassLoader());
            return clazz.cast(impl.getConstructor(Context.class).newInstance(context));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No preference implementation for " + clazz.getName(), e);
        }
    }

    public static synchronized Serializer getSerializer() {
        if (serializer == null) {
            serializer = new GsonSerializer();
        }
        return serializer;
    }
}
