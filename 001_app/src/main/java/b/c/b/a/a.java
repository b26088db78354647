package b.c.b.a;

import android.content.Context;
import android.widget.Toast;

/**
 * The program's own small helpers: log texts and toasts.
 */
public class a {

    /**
     * Joins five parts into one text.
     */
    public static String l(String first, Object second, String third, Object fourth, String fifth) {
        return first + second + third + fourth + fifth;
    }

    public static String n(String first, Object second, String third, Object fourth, String fifth) {
        return l(first, second, third, fourth, fifth);
    }

    /**
     * Shows a toast of the given duration (Toast.LENGTH_LONG = 1); the last argument is unused.
     */
    public static void D(Context context, CharSequence text, int duration, int unused) {
        Toast.makeText(context, text, duration).show();
    }
}
