/*
 * Holds a format spec and its arguments and renders them only when toString applies String.format
 * to the spec's template.
 */
package app.signing.stream;

@SuppressWarnings("WeakerAccess")
public class FormattedMessage {
    public final FormatSpec format;
    public final Object[] args;

    @Override
    public String toString() {
        return String.format(format.template, args);
    }

    public FormattedMessage(FormatSpec format, Object[] args) {
        this.format = format;
        this.args = args;
    }
}
