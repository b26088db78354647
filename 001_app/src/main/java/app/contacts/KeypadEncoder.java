/*
 * Reduces text to keypad digits so that numbers written with letters or punctuation compare alike.
 */
package app.contacts;

/**
 * Phone numbers in the form they are compared in: the keys of a phone keypad.
 */
public class KeypadEncoder {
    private static final String LETTER_KEYS = "22233344455566677778889999";

    /**
     * Digits stay, letters become their keypad digit, everything else is dropped.
     */
    public static String convertToDigits(String text) {
        StringBuilder digits = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else if (Character.toLowerCase(c) >= 'a' && Character.toLowerCase(c) <= 'z') {
                // The letter's offset from 'a' indexes the table. For example, "1-b" keeps 1,
                // drops '-' and maps 'b' (offset 1) to 2, giving "12".
                digits.append(LETTER_KEYS.charAt(Character.toLowerCase(c) - 'a'));
            }
        }
        return digits.toString();
    }
}
