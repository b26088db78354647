package d.j.l;

import android.content.Context;

/**
 * The task App.onCreate posts to the background thread at start. What it did is not in the
 * program's files; nothing is done here.
 */
public class e_2 {
    public static void S(Context context) {
    }
}
