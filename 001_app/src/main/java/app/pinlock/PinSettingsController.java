/*
 * Drives the PIN section of a settings screen. It acts as change listener for six preference
 * fields that the owner assigns after construction, opens a create-mode lock fragment, and
 * receives the newly created code. Turning PIN management on or off, or changing the PIN length,
 * clears the saved PIN, turns PIN use off and disables the use-PIN checkbox. Only onCodeCreated
 * turns them back on. The stored values are the same ones BasePinActivity reads when it decides
 * whether and how to show its unlock prompt.
 */
package app.pinlock;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.beautycoder.pflockscreen.PFFLockScreenConfiguration;
import com.beautycoder.pflockscreen.fragments.PFLockScreenFragment;

import com.google.android.material.snackbar.Snackbar;

import de.talrolia.vault.App;
import de.talrolia.vault.R;
import de.talrolia.vault.features.pin.PinPrefs;
import de.talrolia.vault.ui.SettingsFragment;

import app.ui.base.SnackbarHelper;

import java.util.Optional;

/**
 * Settings Controller for pin settings
 */
public class PinSettingsController implements SnackbarHelper, Preference.OnPreferenceChangeListener, PFLockScreenFragment.OnPFLockScreenCodeCreateListener {

  /**
   * Pops the top back-stack entry, which is the one showPinFragment pushed.
   */
  public static void popPinFragment(FragmentActivity f) {
    f.getSupportFragmentManager().popBackStackImmediate();
  }

  public final SettingsFragment settingsFragment;
  public SwitchPreference pinEnabledPref;
  public Preference changePinPref;
  public ListPreference pinLengthPref;
  public SwitchPreference biometricPref;
  public CheckBoxPreference usePinPref;
  public ListPreference lockTimePref;

  public PinSettingsController(SettingsFragment settingsFragment) {
    // Every preference field starts null; onPreferenceChange dereferences them, so the owner must
    // assign them before registering this listener.
    pinEnabledPref = null;
    changePinPref = null;
    pinLengthPref = null;
    biometricPref = null;
    usePinPref = null;
    lockTimePref = null;
    this.settingsFragment = settingsFragment;
  }

  @Override
  public View getView() {
    return settingsFragment.getView();
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object value) {
    PinPrefs prefs = PinPrefs.getInstance();
    // Preferences are matched by object identity, so this must be registered on these exact
    // instances.
    if (preference == pinEnabledPref) {
      boolean pinEnabled = (boolean) value;

      PinPrefs pinPrefs = PinPrefs.getInstance();
      pinPrefs.pinManagement(pinEnabled);
      // Either toggle direction drops the stored PIN and turns PIN use off, so a new PIN has to be
      // created before the lock comes back.
      pinPrefs.savedPin("");
      pinPrefs.usePin(false);
      usePinPref.setChecked(false);
      usePinPref.setEnabled(false);
      changePinPref.setEnabled(pinEnabled);
      pinLengthPref.setEnabled(pinEnabled);
      biometricPref.setEnabled(pinEnabled);
      lockTimePref.setEnabled(pinEnabled);
      return true;
    }
    if (preference == usePinPref) {
      prefs.usePin((boolean) value);
      return true;
    }
    if (preference == pinLengthPref) {
      String pinLength = (String) value;
      PinPrefs pinPrefs = PinPrefs.getInstance();
      pinPrefs.pinLength(pinLength);
      // The stored PIN was made under the old length, and both prompts take the code length from
      // pinLength, so the PIN is cleared.
      pinPrefs.savedPin("");
      pinPrefs.usePin(false);
      usePinPref.setChecked(false);
      usePinPref.setEnabled(false);
      showSnackbar(R.string.pin_notification, Snackbar.LENGTH_SHORT);
      return true;
    }
    if (preference == biometricPref) {
      biometricPref.setChecked((boolean) value);
      return true;
    }
    if (preference == lockTimePref) {
      // Stored as given; BasePinActivity parses it with Long.parseLong as milliseconds, so entries
      // must be numeric strings.
      prefs.lockTime((String) value);
      return true;
    }
    // Any preference not matched above throws.
    throw new IllegalStateException("We should only be a listener for our known preferences.");
  }

  /**
   * Uses the same biometric and length settings as the unlock prompt in BasePinActivity, but with
   * the set-new-pin title in create mode. When there is no activity nothing is shown, yet true
   * is still returned.
   */
  public final boolean onCreatePinClicked(Preference preference) {
    PinPrefs pinPrefs = PinPrefs.getInstance();
    PFLockScreenFragment pinFragment = new PFLockScreenFragment();
    PFFLockScreenConfiguration.Builder pinConfig = new PFFLockScreenConfiguration.Builder(App.instance);
    pinConfig.setTitle(settingsFragment.getResources().getString(R.string.pin_set_new));
    pinConfig.setUseFingerprint(pinPrefs.useBiometric());
    pinConfig.setAutoShowFingerprint(pinPrefs.useBiometric());
    pinConfig.setCodeLength(Integer.parseInt(pinPrefs.pinLength()));
    pinConfig.setMode(PFFLockScreenConfiguration.MODE_CREATE);
    pinFragment.setConfiguration(pinConfig.build());
    pinFragment.setCodeCreateListener(this);
    Optional.ofNullable(settingsFragment.getActivity()).ifPresent(fragment -> showPinFragment(pinFragment, fragment));
    return true;
  }

  public static void showPinFragment(PFLockScreenFragment pinFragment, FragmentActivity fragment) {
    FragmentManager fragmentManager = fragment.getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.addToBackStack(null);
    // replace removes whatever fragment sits in the content container; because it is on the back
    // stack, popping restores it.
    transaction.replace(android.R.id.content, pinFragment, "createPinFragment");
    transaction.commit();
  }

  /** A new PIN was typed: it is stored, the PIN is asked from now on and the prompt goes. */
  @Override
  public void onCodeCreated(String encodedCode) {
    PinPrefs pinPrefs = PinPrefs.getInstance();
    // The code is stored exactly as the fragment delivered it, and BasePinActivity later passes it
    // to setEncodedPinCode.
    pinPrefs.savedPin(encodedCode);
    pinPrefs.usePin(true);
    usePinPref.setChecked(true);
    usePinPref.setEnabled(true);
    // requireActivity throws IllegalStateException if the settings fragment is no longer attached.
    popPinFragment(settingsFragment.requireActivity());
  }
}
