// Stand-in for indicator-fast-scroll's FastScrollItemIndicator (com.reddit:indicator-fast-scroll, not
// served by any registry here), under the name the callers use: what the fast scroller shows for a
// position of the list.
package b.l.a;

import java.util.Objects;

public abstract class a {

    /** An indicator shown as text (FastScrollItemIndicator.Text). */
    public static class b_2 extends a {
        public final String text;

        public b_2(String text) {
            this.text = text;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof b_2 && Objects.equals(text, ((b_2) other).text);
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
