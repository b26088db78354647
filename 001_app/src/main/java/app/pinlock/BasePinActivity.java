/*
 * Base activity that covers its content with a PIN lock fragment when it resumes after enough idle
 * time. onPause stores the time the activity left the screen, onResume compares the elapsed time
 * with the configured lock time and adds the lock fragment when it is exceeded, and
 * onCodeInputSuccessful removes it. The pinShowing field ties these together: it stops a second
 * fragment being added, keeps onPause from refreshing the timestamp while the prompt is up, and
 * makes Back finish the activity.
 */
package app.pinlock;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.beautycoder.pflockscreen.PFFLockScreenConfiguration;
import com.beautycoder.pflockscreen.fragments.PFLockScreenFragment;

import de.talrolia.vault.R;
import de.talrolia.vault.features.pin.PinPrefs;

/**
 * Base activity for protected activities
 */
public abstract class BasePinActivity extends AppCompatActivity implements PFLockScreenFragment.OnPFLockScreenLoginListener {
    /**
     * True from the moment the lock fragment is added until the right PIN is entered.
     */
    public boolean pinShowing;

    @Override
    public void onBackPressed() {
        // While the prompt is showing, Back closes the whole activity instead of popping the
        // fragment, so the protected content is not revealed.
        if (!pinShowing) super.onBackPressed();
        else finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        PinPrefs pinPrefs = PinPrefs.getInstance();
        // Nothing happens when PIN use is off or a prompt is already on screen.
        if (!pinPrefs.usePin() || pinShowing) return;

        // lockTime is stored as a string and parsed as milliseconds; a non-numeric value throws
        // NumberFormatException here.
        long lockTime = Long.parseLong(pinPrefs.lockTime());
        // Example: with lockTime 30000 and a pause at time t, resuming at t+45000 gives 45000 >
        // 30000 and shows the prompt, while t+20000 does not. After onDestroy lastTime is 0, so
        // the elapsed time is the whole clock value and the prompt appears.
        if (System.currentTimeMillis() - pinPrefs.lastTime() > lockTime) {
            PFLockScreenFragment pinFragment = new PFLockScreenFragment();
            PFFLockScreenConfiguration.Builder pinConfig = new PFFLockScreenConfiguration.Builder(this);
            pinConfig.setUseFingerprint(pinPrefs.useBiometric());
            pinConfig.setAutoShowFingerprint(pinPrefs.useBiometric());
            pinConfig.setCodeLength(Integer.parseInt(pinPrefs.pinLength()));
            pinConfig.setClearCodeOnError(true);
            pinConfig.setBackgroundLayout(R.layout.activity_launch);
            pinConfig.setMode(PFFLockScreenConfiguration.MODE_AUTH);
            pinFragment.setConfiguration(pinConfig.build());
            pinFragment.setEncodedPinCode(pinPrefs.savedPin());
            pinFragment.setLoginListener(this);
            pinShowing = true;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Putting the add on the back stack is what lets popBackStackImmediate in
            // onCodeInputSuccessful remove the fragment.
            transaction.addToBackStack(null);
            transaction.add(android.R.id.content, pinFragment, "pinFragment");
            transaction.commit();
        }
    }

    /** The right PIN was typed: the prompt goes and the screen is open. */
    @Override
    public void onCodeInputSuccessful() {
        pinShowing = false;
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PinPrefs pinPrefs = PinPrefs.getInstance();
        // FLAG_SECURE keeps window content out of screenshots and the recent-apps preview; it is
        // only set when PIN use is on at creation time.
        if (pinPrefs.usePin())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PinPrefs.getInstance().lastTime(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timestamp is not refreshed while the prompt is up, so leaving before unlocking keeps
        // the earlier time.
        if (!pinShowing)
            PinPrefs.getInstance().lastTime(System.currentTimeMillis());
    }
}
