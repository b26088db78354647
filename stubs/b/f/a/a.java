package b.f.a;

import android.content.Context;

/**
 * Stand-in for the PIN lock-screen library's configuration (not served by any registry here),
 * under the obfuscated names the app calls: built from its {@link b_2 Builder} and handed to the
 * PIN fragment {@link b.f.a.g.b_2}.
 */
public class a {
    public final boolean c;
    public final boolean d;
    public final int e;
    public final String f;
    public final int g;
    public final int h;
    public final boolean i;

    /** Takes the builder's values; the second argument is unused. */
    public a(b_2 builder, Object unused) {
        c = builder.c;
        d = builder.d;
        e = builder.e;
        f = builder.f;
        g = builder.g;
        h = builder.h;
        i = builder.i;
    }

    /** The configuration's builder; its fields are set directly. */
    public static class b_2 {
        /** Offer fingerprint login. */
        public boolean c;
        /** Show the fingerprint prompt at once. */
        public boolean d;
        /** Layout shown behind the keypad, 0 for none. */
        public int e;
        /** Title above the code, null for the default one. */
        public String f;
        /** Mode: 0 creates a code, 1 checks one. */
        public int g;
        /** Number of digits in a code. */
        public int h = 4;
        /** Clear the digits after a wrong code. */
        public boolean i;

        public b_2(Context context) {
        }
    }
}
