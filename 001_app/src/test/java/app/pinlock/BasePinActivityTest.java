package app.pinlock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import de.talrolia.vault.features.pin.PinPrefs;
import de.talrolia.vault.ui.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class BasePinActivityTest {

    /** Presses the keypad buttons of the PIN fragment for each digit. */
    public static void type(Fragment pinFragment, String digits) {
        for (char digit : digits.toCharArray()) {
            press(pinFragment.requireView(), String.valueOf(digit));
        }
        ShadowLooper.idleMainLooper();
    }

    static boolean press(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A protected screen resumed with PIN "1234", a 30 s lock time and the last pause pausedAgo ms back. */
    static SettingsActivity resume(long pausedAgo) {
        PinPrefs prefs = PinPrefs.getInstance();
        prefs.usePin(true);
        prefs.savedPin(b.f.a.g.b_2.encode("1234"));
        prefs.lockTime("30000");
        prefs.lastTime(System.currentTimeMillis() - pausedAgo);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Fragment prompt(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("pinFragment");
    }

    @Test
    public void pinAskedAfterLockTimeAndRightPinLetsIn() {
        SettingsActivity activity = resume(45_000);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertTrue(activity.pinShowing);
        type(prompt(activity), "1234");
        assertNull(prompt(activity));
        assertFalse(activity.pinShowing);
    }

    @Test
    public void wrongPinKeepsPromptAndBackLeaves() {
        SettingsActivity activity = resume(45_000);
        type(prompt(activity), "1111");
        assertNotNull(prompt(activity));
        assertTrue(activity.pinShowing);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPinWithinLockTime() {
        SettingsActivity activity = resume(10_000);
        assertNull(prompt(activity));
        assertFalse(activity.pinShowing);
    }
}
