// Stand-in for indicator-fast-scroll's FastScrollItemIndicator (com.reddit:indicator-fast-scroll, not
// served by any registry here): what the fast scroller shows for a position of the list.
package com.reddit.indicatorfastscroll;

import java.util.Objects;

/**
 * Only the Text kind exists here; the library also has an Icon indicator.
 */
public abstract class FastScrollItemIndicator {

    /** An indicator shown as text. */
    public static class Text extends FastScrollItemIndicator {
        public final String text;

        public Text(String text) {
            this.text = text;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Text && Objects.equals(text, ((Text) other).text);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(text);
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
