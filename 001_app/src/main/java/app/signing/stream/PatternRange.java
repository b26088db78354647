/*
 * Pairs a compiled regular expression with minimum and maximum size bounds; the one-argument form
 * sets them to 0 and Long.MAX_VALUE, leaving size effectively unbounded.
 */
package app.signing.stream;

import java.util.regex.Pattern;

public final class PatternRange {
    public final Pattern pattern;
    public final long minSize;
    public final long maxSize;

    public PatternRange(String pattern) {
        // An invalid pattern throws PatternSyntaxException here at construction, not at matching
        // time.
        this.pattern = Pattern.compile(pattern);
        this.minSize = 0L;
        this.maxSize = Long.MAX_VALUE;
    }

    public PatternRange(String pattern, long minSize, long maxSize) {
        this.pattern = Pattern.compile(pattern);
        this.minSize = minSize;
        this.maxSize = maxSize;
    }
}
