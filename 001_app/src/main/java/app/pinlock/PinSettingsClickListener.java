/*
 * Forwards a preference click to the controller's onCreatePinClicked and always reports it as
 * handled.
 */
package app.pinlock;

import androidx.preference.Preference;

public final class PinSettingsClickListener implements Preference.OnPreferenceClickListener {
  public final PinSettingsController controller;

  public PinSettingsClickListener(
      PinSettingsController controller) {
    this.controller = controller;
  }

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    controller.onCreatePinClicked(preference);
    return true;
  }
}
