/*
 * Matches a string against a list of candidates; a null value never matches, and no candidates
 * gives false.
 */
package app.contacts;

public class StringUtil {

    /**
     * Whether value equals one of candidates.
     */
    public static boolean equalsAny(String value, String... candidates) {
        for (String candidate : candidates) {
            if (candidate.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
