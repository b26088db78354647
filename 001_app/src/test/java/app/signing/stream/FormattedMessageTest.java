/*
 * Checks that FormattedMessage.toString fills the FormatSpec template, with the %s and %d
 * placeholders taking the array's elements in order.
 */
package app.signing.stream;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormattedMessageTest {

    @Test
    public void toStringFillsTheTemplateWithTheArguments() {
        FormattedMessage message = new FormattedMessage(
                new FormatSpec("%s: %d entries skipped"), new Object[] {"base.apk", 3});
        assertEquals("base.apk: 3 entries skipped", message.toString());
    }
}
