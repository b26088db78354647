/*
 * Robolectric tests of the PIN prompt on a protected screen. resume() stores a PIN and the time of
 * the last pause, then starts SettingsActivity. The tests check whether the lock fragment appears,
 * whether digits pressed on its keypad let the user in or keep the prompt, and that pausing or
 * recreating never stacks a second prompt.
 */
package app.pinlock;

import static org.junit.Assert.assertEquals;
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

import com.beautycoder.pflockscreen.fragments.PFLockScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
        // Idling once after all the digits lets whatever the presses posted run before the test
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    static boolean press(View view, String text) {
        // A depth-first search in which the first button with the exact text is clicked; if that
        // click has no listener, performClick returns false and the search goes on.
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
    static ActivityController<SettingsActivity> resume(long pausedAgo) {
        PinPrefs prefs = PinPrefs.getInstance();
        prefs.usePin(true);
        prefs.savedPin(PFLockScreenFragment.encode("1234"));
        // The lock time is stored as text in ms: a pause 45_000 ms back exceeds 30000 and brings
        // the prompt, while one 10_000 ms back does not.
        prefs.lockTime("30000");
        prefs.lastTime(System.currentTimeMillis() - pausedAgo);
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static Fragment prompt(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("pinFragment");
    }

    @Test
    public void pinAskedAfterLockTimeAndRightPinLetsIn() {
        ActivityController<SettingsActivity> screen = resume(45_000);
        SettingsActivity activity = screen.get();
        // FLAG_SECURE is set on the window of the protected screen.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertTrue(activity.pinShowing);
        // paused and resumed with the prompt up: still the one prompt
        screen.pause().resume();
        ShadowLooper.idleMainLooper();
        // The right PIN removes the prompt fragment and clears pinShowing.
        type(prompt(activity), "1234");
        assertNull(prompt(activity));
        assertFalse(activity.pinShowing);
    }

    @Test
    public void wrongPinKeepsPromptAndBackLeaves() {
        SettingsActivity activity = resume(45_000).get();
        type(prompt(activity), "1111");
        assertNotNull(prompt(activity));
        assertTrue(activity.pinShowing);
        // Pressing back while the prompt is up finishes the screen instead of revealing it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPinWithinLockTime() {
        SettingsActivity activity = resume(10_000).get();
        assertNull(prompt(activity));
        assertFalse(activity.pinShowing);
    }

    @Test
    public void recreatedScreenAsksOnceAndTheRightPinLeavesNoPrompt() {
        ActivityController<SettingsActivity> screen = resume(45_000);
        screen.recreate();
        ShadowLooper.idleMainLooper();
        SettingsActivity activity = screen.get();
        // There is exactly one lock fragment, even though the screen was created twice.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PFLockScreenFragment).count());
        type(prompt(activity), "1111");
        assertNotNull(prompt(activity));
        assertTrue(activity.pinShowing);
        type(prompt(activity), "1234");
        assertFalse(activity.pinShowing);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof PFLockScreenFragment));
        // The prompt leaves no back stack entry behind.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
