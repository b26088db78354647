/*
 * Checked exception for mapping failures, carrying a message and optionally a cause.
 */
package app.storage.mapping.error;

public class MappingException extends Exception {
    public MappingException(String message) {
        super(message);
    }

    public MappingException(String message, Throwable cause) {
        super(message, cause);
    }
}
