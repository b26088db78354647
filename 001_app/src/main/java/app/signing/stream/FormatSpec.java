/*
 * Holds one final template string, stored as given without checking.
 */
package app.signing.stream;

/**
 * A message template in String.format syntax, filled in by FormattedMessage.
 */
public class FormatSpec {
    public final String template;

    public FormatSpec(String template) {
        this.template = template;
    }
}
