package app.util.profile.aspect;

import android.util.Log;
import android.widget.Toast;

import b.h.b.b.e.a.ax1;

import de.talrolia.vault.App;

/**
 * Mismatches are only logged and toasted; nothing here throws or stops the caller.
 */
public class SelfCheckAspect {
    /**
     * The aspect runs this only when ax1.Z0() is true, so the toast means ax1.d1() was true too.
     */
    @OnlyInside
    public static void assertInsideStatic() {
        if(ax1.d1()) {
            Log.e("ApsectJSelfCheck", "assertInsideStatic: error in profile separation");
            Toast.makeText(App.instance, "Error in profile separation, call support!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The aspect runs this only when ax1.d1() is true, so the toast means ax1.Z0() was true too.
     */
    @OnlyOutside
    public static void assertOutsideStatic() {
        if(ax1.Z0()) {
            Log.e("ApsectJSelfCheck", "assertOutsideStatic: error in profile separation");
            Toast.makeText(App.instance, "Error in profile separation, call support!", Toast.LENGTH_LONG).show();
        }
    }

    @OnlyInside
    public final void assertInside() {
        if(ax1.d1()) {
            Log.e("ApsectJSelfCheck", "assertInside: error in profile separation");
            Toast.makeText(App.instance, "Error in profile separation, call support!", Toast.LENGTH_LONG).show();
        }
    }

    @OnlyOutside
    public final void assertOutside() {
        if(ax1.Z0()) {
            Log.e("ApsectJSelfCheck", "assertOutside: error in profile separation");
            Toast.makeText(App.instance, "Error in profile separation, call support!", Toast.LENGTH_LONG).show();
        }
    }
}
