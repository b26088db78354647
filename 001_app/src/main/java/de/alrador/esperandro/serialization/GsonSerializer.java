/*
 * Converts values to and from JSON text with one Gson instance. deserialize reads leniently
 * through a JsonReader and treats null or blank input as no value. It wraps reader failures in
 * Gson exceptions, rejects content left after a non-null value and casts the result to the
 * requested class. serialize writes null as the JSON null literal and any other value by its
 * runtime class.
 */
package de.alrador.esperandro.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

public class GsonSerializer implements Serializer {
    /**
     * Public and replaceable: both methods read it on every call, so a Gson built with other
     * settings can be assigned after construction.
     */
    public Gson gson;

    // Gson with the default builder settings
    public GsonSerializer() {
        gson = new Gson();
    }

    @Override
    public <T> T deserialize(String serialized, Class<T> clazz) {
        // Stays null for null input and for input with no JSON token, such as "" or "   ", so both
        // return null.
        T r = null;
        if (serialized != null) {
            StringReader in = new StringReader(serialized);
            JsonReader reader = new JsonReader(in);
            boolean oldLenient = reader.isLenient();
            reader.setLenient(oldLenient);
            // Leniency applies to the read only and is restored in finally, so the
            // trailing-content check below runs with the reader's original setting.
            reader.setLenient(true);
            boolean isEmpty = true;
            try {
                // On empty input peek throws EOFException before isEmpty is cleared, and the
                // handler below then treats it as no value rather than as an error.
                reader.peek();
                isEmpty = false;
                TypeAdapter<T> adapter = gson.getAdapter(TypeToken.get(clazz));
                r = adapter.read(reader);
            } catch (EOFException e) {
                // An EOF after the first token means truncated JSON, for example {"a": with
                // nothing after the colon, and is reported as JsonSyntaxException.
                if (!isEmpty) {
                    throw new JsonSyntaxException(e);
                }
            } catch (IllegalStateException e2) {
                throw new JsonSyntaxException(e2);
            } catch (IOException e3) {
                throw new JsonSyntaxException(e3);
            } catch (AssertionError e4) {
                throw new AssertionError("AssertionError (GSON 2.8.5): " + e4.getMessage(), e4);
            } finally {
                reader.setLenient(oldLenient);
            }
            if (r != null) {
                try {
                    // Only a non-null result is checked. Content after the value, such as "1 2"
                    // read as Integer, makes this block throw instead of being ignored.
                    if (reader.peek() != JsonToken.END_DOCUMENT) {
                        throw new JsonIOException("JSON document was not fully consumed.");
                    }
                } catch (MalformedJsonException e5) {
                    throw new JsonSyntaxException(e5);
                } catch (IOException e6) {
                    throw new JsonIOException(e6);
                }
            }
            // Class.cast rejects boxed values for a primitive class, so int.class becomes
            // Integer.class. deserialize("42", int.class) reads an Integer 42, and the cast to
            // Integer succeeds.
            Class<?> wrapped = Primitives.wrap(clazz);
            r = (T) (wrapped != null ? wrapped : clazz).cast(r);
        }
        return r;
    }

    @Override
    public String serialize(Object value) {
        String r;
        // serialize(null) returns "null", which deserialize reads back as null.
        if (value == null) {
            JsonNull jsonElement = JsonNull.INSTANCE;
            StringWriter writer = new StringWriter();
            try {
                gson.toJson(jsonElement, gson.newJsonWriter(writer));
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
            r = writer.toString();
        } else {
            // Uses the runtime class rather than a declared type, so fields declared on a subclass
            // of the value are written too.
            Class<?> type = value.getClass();
            StringWriter writer2 = new StringWriter();
            try {
                // newJsonWriter applies this Gson's writer settings, such as null serialization
                // and HTML escaping, to the output.
                gson.toJson(value, type, gson.newJsonWriter(writer2));
            } catch (IOException e2) {
                throw new JsonIOException(e2);
            }
            r = writer2.toString();
        }
        return r;
    }
}
