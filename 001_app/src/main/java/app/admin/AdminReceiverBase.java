package app.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import de.talrolia.vault.util.VaultUtils;

import de.talrolia.vault.App;
import de.talrolia.vault.prefs.OnBoardingPrefs;
import de.talrolia.vault.receivers.DeviceAdminSettings;
import de.talrolia.vault.receivers.MainDeviceAdminReceiver;
import de.talrolia.vault.receivers.WorkDeviceAdminReceiver;
import de.talrolia.vault.ui.DummyActivity;

import java.util.Optional;

/**
 * Base Class for Device Admin Receivers, introduces useful admin methods.
 */
public abstract class AdminReceiverBase extends DeviceAdminReceiver {

  @Override
  public void onDisabled(Context context, Intent intent) {
    super.onDisabled(context, intent);
    VaultUtils.logAppEvent("Device Admin", "admin_disabled");
    // Keeps the onboarding device-admin flag in step with the system's admin state.
    OnBoardingPrefs.openPreferences().isDeviceAdmin(false);
  }

  @Override
  public void onEnabled(Context context, Intent intent) {
    super.onEnabled(context, intent);
    VaultUtils.logAppEvent(VaultUtils.isInWorkProfile(),
        "Device Admin", "admin_enabled");
    OnBoardingPrefs.openPreferences().isDeviceAdmin(true);
  }

  @Override
  public void onProfileProvisioningComplete(Context context, Intent intent) {
    super.onProfileProvisioningComplete(context, intent);

    // Only below Android 8.0 (O) does this start DummyActivity to finish provisioning. NEW_TASK is
    // required because a receiver context is not an activity.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      // Start DummyActivity with the finalize-provision action
      Intent i = new Intent(context.getApplicationContext(), DummyActivity.class);
      i.setAction("de.talrolia.vault.action.FINALIZE_PROVISION");
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(i);
    }
  }

  /**
   * Re-enables the proper components
   */
  public static void refreshAdminComponents() {
    // In single-admin mode nothing changes. Otherwise exactly one of the work and main admin
    // components ends up enabled, and the same VaultUtils.isWorkProfileSide check picks which.
    DeviceAdminSettings ds = DeviceAdminSettings.getInstance();
    if (!ds.singleAdminMode()) {
      PackageManager pm = App.instance.getPackageManager();
      if (VaultUtils.isWorkProfileSide(
          App.instance))
        enableWorkAdmin(pm);

      if (!VaultUtils.isWorkProfileSide(
          App.instance))
        enableMainAdmin(pm);
    }
  }

  public static ComponentName getMainAdminComponent() {
    return new ComponentName(App.instance, MainDeviceAdminReceiver.class);
  }

  public static ComponentName getWorkAdminComponent() {
    return new ComponentName(App.instance, WorkDeviceAdminReceiver.class);
  }

  /**
   * Returns null unless single-admin mode is on and a class name is stored. That name is resolved
   * inside this app's own package.
   */
  public static ComponentName getSingleAdminComponent() {
    DeviceAdminSettings ds = DeviceAdminSettings.getInstance();
    if (ds.singleAdminMode() && ds.singleAdminComponent() != null)
      return new ComponentName(App.instance.getPackageName(), ds.singleAdminComponent());

    return null;
  }

  /**
   * Switch component activation for work-managed
   */
  public static void enableWorkAdmin(PackageManager pm) {
    // deactivate main
    pm.setComponentEnabledSetting(getPrimaryAdminComponent(),
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    // Disable runs first and enable last. In single-admin mode primary and secondary are the same
    // component, so it ends up enabled.
    pm.setComponentEnabledSetting(getSecondaryAdminComponent(),
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
  }

  /**
   * Switch component activation for main admin
   */
  public static void enableMainAdmin(PackageManager pm) {
    // Same order as enableWorkAdmin, so in single-admin mode the shared component still ends up
    // enabled.
    pm.setComponentEnabledSetting(getSecondaryAdminComponent(),
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    pm.setComponentEnabledSetting(getPrimaryAdminComponent(),
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
  }

  /**
   * @return the single admin component if set, else the main admin component
   */
  public static ComponentName getPrimaryAdminComponent() {
    // Falls back lazily, so the main component is only built when no single admin is set.
    return Optional.ofNullable(getSingleAdminComponent()).orElseGet(AdminReceiverBase::getMainAdminComponent);
  }

  /**
   * @return the single admin component if set, else the work admin component
   */
  public static ComponentName getSecondaryAdminComponent() {
    return Optional.ofNullable(getSingleAdminComponent()).orElseGet(AdminReceiverBase::getWorkAdminComponent);
  }
}
