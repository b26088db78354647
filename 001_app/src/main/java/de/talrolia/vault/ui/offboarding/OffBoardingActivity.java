/*
 * Runs an app uninstall walkthrough as an intro slide pager: a start page, a feedback survey, a
 * work-profile removal page, a device-admin removal page when an admin is still active, and a
 * final page that opens the system uninstaller. onCreate builds the slides, starts binding a
 * remote service through FileDialogLauncher, and reads the initial admin state into adminRemoved.
 * The profile page goes through a confirm dialog to ensureWorkProfileRemoved, which advances only
 * once the service has removed the profile. The admin page removes the admin, and a worker thread
 * polls until the system reports it inactive, then returns to the UI thread to advance and turn
 * the next button into an exit. A page-change listener shared by all slides hides the keyboard,
 * updates the analytics flag and logs views, and recolours the survey's text once its view exists.
 */
package de.talrolia.vault.ui.offboarding;

import android.app.Activity;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.viewpager.widget.ViewPager;

import de.talrolia.vault.util.VaultUtils;
import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.heinrichreimersoftware.materialintro.slide.Slide;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide.SimpleSlideFragment;

import de.talrolia.vault.App;
import de.talrolia.vault.R;
import de.talrolia.vault.prefs.DefaultPrefs;
import de.talrolia.vault.prefs.OnBoardingPrefs;
import de.talrolia.vault.receivers.DeviceAdminSettings;
import de.talrolia.vault.ui.PreCheckActivity;

import app.admin.AdminReceiverBase;
import app.ipc.FileDialogLauncher;
import app.common.core.support.view.ViewHelper;
import app.ui.offboarding.OffBoardingPermission;
import app.ui.onboarding.OnBoardingPresenter;
import app.util.WaitDialogFactory;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class OffBoardingActivity extends IntroActivity
{
	/**
	 * Kept so the page-change listener can find the survey slide by index and reach its fragment
	 * views; it is null until onCreate builds it.
	 */
	public Slide surveyPage;

	public DevicePolicyManager devicePolicyManager;
	public ComponentName adminComponent;
	/**
	 * True from the start when there is no DevicePolicyManager or the primary admin is inactive,
	 * which leaves out the admin slide; otherwise set by waitForAdminRemoval once polling sees the
	 * admin gone.
	 */
	public boolean adminRemoved;
	/**
	 * Reset to false in onCreate and set true only after removeWorkProfile returns without a
	 * RemoteException; once true, ensureWorkProfileRemoved returns at once without calling the
	 * service again.
	 */
	public boolean workProfileRemoved;

	/**
	 * Uses the content root's window token, so any focused field in the window loses the keyboard;
	 * it does nothing when either the view or the input service is missing.
	 */
	public static void hideKeyboard(OffBoardingActivity host)
	{
		final View v = host.findViewById(android.R.id.content);
		if (v != null) {
			final InputMethodManager imm = (InputMethodManager) host.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public void onUninstallClicked(View v)
	{
		// The event label is the current slide's title text, so the current slide's fragment must
		// be a SimpleSlideFragment whose view is already created.
		VaultUtils.logAppEvent(((SimpleSlideFragment) getSlide(getCurrentSlidePosition()).getFragment()).titleView.getText().toString(), "start_uninstall");
		final Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
		// The package URI names this app, so the system uninstall screen opens for it and the user
		// still has to confirm there.
		uninstallIntent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(uninstallIntent);
	}

	public void onRemoveProfileConfirmed(DialogInterface dialog, int which)
	{
		VaultUtils.logAppEvent(((SimpleSlideFragment) getSlide(getCurrentSlidePosition()).getFragment()).titleView.getText().toString(), "confirmed_remove_work_profile");
		dialog.dismiss();

		// A false result leaves the user on the profile slide so the button can be pressed again,
		// for example while the service is still binding.
		if (ensureWorkProfileRemoved()) {
			nextSlide();
		}
	}

	public void onRemoveProfileCancelled(DialogInterface dialog, int which)
	{
		VaultUtils.logAppEvent(((SimpleSlideFragment) getSlide(getCurrentSlidePosition()).getFragment()).titleView.getText().toString(), "cancel_remove_work_profile");
		dialog.dismiss();
		// Cancelling leaves the walkthrough altogether and restarts at PreCheckActivity instead of
		// staying on the profile slide.
		final Intent intent = new Intent(this, PreCheckActivity.class);
		finish();
		startActivity(intent);
	}

	/**
	 * Runs on the worker thread started by removeDeviceAdmin and blocks it, checking every 500 ms,
	 * until the system no longer lists adminComponent as active.
	 */
	public void waitForAdminRemoval(final DevicePolicyManager dpm, final AlertDialog awaitDialog)
	{
		while (dpm.isAdminActive(adminComponent)) {
			try {
				TimeUnit.MILLISECONDS.sleep(500);
			} catch (InterruptedException e) {
				// Polling continues; restoring the interrupt flag here would make every later sleep throw at once.
			}
		}

		adminRemoved = true;

		final DeviceAdminSettings deviceAdminSettings = DeviceAdminSettings.getInstance();
		// Turns single-admin mode off and clears its component before the primary admin component
		// is switched back on.
		deviceAdminSettings.singleAdminMode(false);
		deviceAdminSettings.singleAdminComponent(null);

		final ComponentName primaryAdmin = AdminReceiverBase.getPrimaryAdminComponent();
		// DONT_KILL_APP keeps this process alive while the component state changes, since the
		// walkthrough is still on screen.
		App.instance.getPackageManager().setComponentEnabledSetting(primaryAdmin, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

		// Dialog, preference and pager calls must run on the main thread, while this method runs
		// on the polling thread.
		runOnUiThread(() -> {
			awaitDialog.dismiss();
			OnBoardingPrefs.openPreferences().isDeviceAdmin(false);
			nextSlide();
			bindExitButton();
		});
	}

	public final void bindExitButton()
	{
		// Replaces the next button's listener only after admin removal. finishAffinity() closes the task's
		// activities, then System.exit(0) ends the process.
		buttonNext.setOnClickListener(v -> {
			finishAffinity();
			System.exit(0);
		});
	}

	/**
	 * With showWaitDialog false, as called from ensureWorkProfileRemoved, only the removal request
	 * is sent; with true, a wait dialog covers the slide until the worker thread dismisses it and
	 * moves on.
	 */
	public final void removeDeviceAdmin(boolean showWaitDialog)
	{
		VaultUtils.logAppEvent(((SimpleSlideFragment) getSlide(getCurrentSlidePosition()).getFragment()).titleView.getText().toString(), "start_remove_device_admin");
		devicePolicyManager.removeActiveAdmin(adminComponent);
		if (showWaitDialog) {
			VaultUtils.logAppEvent(((SimpleSlideFragment) getSlide(getCurrentSlidePosition()).getFragment()).titleView.getText().toString(), "wait_for_admin_removed");
			DevicePolicyManager dpm = devicePolicyManager;
			AlertDialog awaitDialog = WaitDialogFactory.createWaitDialog(this, getApplicationContext().getString(R.string.offboarding_remove_admin_dialog));
			awaitDialog.show();
			new Thread(() -> waitForAdminRemoval(dpm, awaitDialog)).start();
		}
	}

	/**
	 * Returns true only once the profile is known to be removed. It returns false while the
	 * service is null, when a remote call throws, and when the wipe-data policy is granted but the
	 * launcher is not connected. Without that policy it drops the primary admin and asks the other
	 * profile to activate the secondary admin, then returns false so the user retries after
	 * granting it.
	 */
	public final boolean ensureWorkProfileRemoved()
	{
		if (!workProfileRemoved) {
			boolean haveFlag = false;
			// While the service is still connecting, or after it died, false keeps the user on this
			// page to try again.
			if (FileDialogLauncher.get().service == null) {
				return false;
			}
			try {
				// The profile is removed through the service only when it reports the wipe-data
				// policy as granted.
				haveFlag = FileDialogLauncher.get().service.hasGrantedPolicy(DeviceAdminInfo.USES_POLICY_WIPE_DATA);
			} catch (RemoteException e) {
				return false;
			}
			if (haveFlag) {
				if (FileDialogLauncher.get().isConnected()) {
					try {
						FileDialogLauncher.get().service.removeWorkProfile();
					} catch (RemoteException e) {
						return false;
					}
					// Single-admin mode is cleared here as well, so the admin step does not depend
					// on it.
					DeviceAdminSettings.getInstance().singleAdminMode(false);
					workProfileRemoved = true;
				}
			} else {
				removeDeviceAdmin(false);
				final Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, AdminReceiverBase.getSecondaryAdminComponent());
				intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_explanation));
				// The add-admin request travels as the "intent" extra of a wrapper action, which
				// VaultUtils prepares to be sent to the other profile.
				final Intent wrap = new Intent("de.talrolia.vault.action.START_ACTIVITY_IN_PROFILE");
				wrap.putExtra("intent", intent);
				VaultUtils.prepareForOtherProfile(wrap);
				startActivity(wrap);
			}
		}

		return workProfileRemoved;
	}

	public final void showRemoveProfileDialog()
	{
		VaultUtils.logAppEvent(((SimpleSlideFragment) getSlide(getCurrentSlidePosition()).getFragment()).titleView.getText().toString(), "start_remove_work_profile");
		// Not cancelable, so the dialog only closes through its continue or cancel button.
		final AlertDialog alertDialog = new AlertDialog.Builder(OffBoardingActivity.this)
				.setMessage(R.string.offboarding_warning_content)
				.setTitle(R.string.offboarding_warning_title)
				.setPositiveButton(R.string.offboarding_continue, this::onRemoveProfileConfirmed)
				.setNegativeButton(R.string.offboarding_cancel, this::onRemoveProfileCancelled)
				.setCancelable(false)
				.create();
		alertDialog.show();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// May be null, which onCreate treats as the admin already being removed.
		devicePolicyManager = getSystemService(DevicePolicyManager.class);

		// connect to the service if it is not bound yet
		boolean profileCreated = FileDialogLauncher.get().service != null;
		if (!profileCreated) {
			// Binding is asynchronous; until it finishes, service stays null and
			// ensureWorkProfileRemoved keeps returning false.
			FileDialogLauncher.instance.connect(() -> {});
		}
		adminComponent = AdminReceiverBase.getPrimaryAdminComponent();
		// Read once per creation, so the admin slide appears only when the primary admin was
		// active at this moment.
		adminRemoved = devicePolicyManager == null || !devicePolicyManager.isAdminActive(adminComponent);

		workProfileRemoved = false;

		setButtonBackVisible(false);

		// START
		final SimpleSlide.Builder startPage = new SimpleSlide.Builder();
		startPage.title(getString(R.string.offboarding_start_title));
		startPage.description(getString(R.string.offboarding_start_content));
		startPage.background = R.color.bg_offboarding_start;
		startPage.backgroundDark = R.color.bg_offboarding_start_dark;
		startPage.image = R.drawable.ic_close_black_24dp;
		startPage.layout = R.layout.onboarding_page;
		addSlide(startPage.build());
		// FEEDBACK
		SimpleSlide.Builder surveyBuilder = new SimpleSlide.Builder();
		surveyBuilder.title(R.string.survey_title);
		surveyBuilder.description(R.string.survey_description);
		surveyBuilder.image = R.drawable.offboarding_survey;
		surveyBuilder.background = R.color.bg_offboarding_request;
		surveyBuilder.backgroundDark = R.color.bg_offboarding_request_dark;
		surveyBuilder.buttonCtaLabel(R.string.survey_button);
		surveyBuilder.buttonCtaClickListener = view -> {
			submitSurvey();
		};
		surveyBuilder.layout = R.layout.offboarding_survey;
		surveyPage = surveyBuilder.build();
		addSlide(surveyPage);

		// REMOVE WORK PROFILE
		OnBoardingPresenter removeProfilePage = new OnBoardingPresenter();
		// The removal callback is kept on the presenter, and OnBoardingGate wraps the presenter
		// into the slide that is added.
		removeProfilePage.callback = VaultUtils::noOtherProfileRunsApp;
		removeProfilePage.title(getString(R.string.offboarding_profile_title));
		removeProfilePage.description(getString(R.string.offboarding_profile_content));
		removeProfilePage.image = R.drawable.onboarding_work;
		removeProfilePage.background = R.color.bg_offboarding_request;
		removeProfilePage.backgroundDark = R.color.bg_offboarding_request_dark;
		removeProfilePage.buttonCtaLabel(R.string.offboarding_button_profile);
		removeProfilePage.buttonCtaClickListener = v -> {
			showRemoveProfileDialog();
		};
		removeProfilePage.layout = R.layout.onboarding_page;
		addSlide(new OnBoardingPresenter.OnBoardingGate(removeProfilePage));

		// REMOVE DEVICE ADMIN
		if (!adminRemoved) {
			// Because this slide is optional, later slide positions shift by one, which is why the
			// survey slide is found with indexOfSlide instead of a fixed position.
			OnBoardingPresenter removeAdminPage = new OnBoardingPresenter();
			removeAdminPage.callback = new OffBoardingPermission(this);
			removeAdminPage.title(getString(R.string.offboarding_admin_title));
			removeAdminPage.description(getString(R.string.offboarding_admin_content));
			removeAdminPage.image = R.drawable.onboarding_device_admin;
			removeAdminPage.background = R.color.bg_onboarding_device_admin;
			removeAdminPage.backgroundDark = R.color.bg_onboarding_device_admin_dark;
			removeAdminPage.buttonCtaLabel(R.string.offboarding_button_admin);
			removeAdminPage.buttonCtaClickListener = v -> removeDeviceAdmin(true);
			removeAdminPage.layout = R.layout.onboarding_page;
			// Blocks going back from the admin page; the uninstall page below does the same, so
			// the user cannot return past these steps.
			removeAdminPage.canGoBackward = false;
			addSlide(new OnBoardingPresenter.OnBoardingGate(removeAdminPage));
		}

		// UNINSTALL PAGE
		SimpleSlide.Builder simpleBuilder = new SimpleSlide.Builder();
		simpleBuilder.title(getString(R.string.offboarding_uninstall_title));
		simpleBuilder.description(getString(R.string.offboarding_uninstal_content));
		simpleBuilder.image = R.drawable.ic_launcher_foreground;
		simpleBuilder.background = R.color.bg_offboarding_request;
		simpleBuilder.backgroundDark = R.color.bg_offboarding_request_dark;
		simpleBuilder.buttonCtaLabel(R.string.offboarding_uninstall_button);
		simpleBuilder.buttonCtaClickListener = this::onUninstallClicked;
		simpleBuilder.layout = R.layout.onboarding_page;
		simpleBuilder.canGoBackward = false;
		addSlide(simpleBuilder.build());


		// initial tracking
		VaultUtils.logAppEvent(getString(R.string.offboarding_start_title), "show_slide");

		// Called on every page change, including swipes, so the analytics flag and the tracking
		// follow the current preferences on each move.
		final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position)
			{
				hideKeyboard(OffBoardingActivity.this); // disable keyboard after swipe

				// determine whether analytics are needed
				OnBoardingPrefs prefs = OnBoardingPrefs.openPreferences();

				// if user already accepted the terms, remember about analytics usage
				if (prefs.termsAccepted() && prefs.privacyPolicyAccepted()) {
					// Analytics are allowed only when both the terms and the privacy policy were
					// accepted; any other combination turns them off.
					DefaultPrefs.instance().analyticsAllowed(true);
				} else {
					DefaultPrefs.instance().analyticsAllowed(false);
				}

				// tracking
				if (getCurrentSlidePosition() < adapter.slides.size()) {
					VaultUtils.logAppEvent(((SimpleSlideFragment) getSlide(getCurrentSlidePosition()).getFragment()).titleView.getText().toString(), "show_slide");
				}

				// survey special part
				final Slide fragment = surveyPage;
				if (fragment != null && position == indexOfSlide(fragment)) {
					// everything is done after UI is finished
					final ViewHelper.ViewAction listener = this::d;
					final Fragment frag = fragment.getFragment();

					// wait for view (after resume)
					View frameView = frag.getView();
					// If the survey fragment already has its view, it is recoloured now; otherwise
					// an observer waits for ON_RESUME and removes itself after the first call, so
					// the recolouring runs once per wait.
					if (frameView != null) {
						listener.perform(frameView);
					} else {
						frag.getLifecycle().addObserver(new LifecycleObserver() {
							@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
							public void resume()
							{
								listener.perform(frag.requireView());
								frag.getLifecycle().removeObserver(this);
							}
						});
					}
				}
			}

			public void d(View view)
			{
				// pick black or white text depending on the luminance of the slide background
				int color = surveyPage.getBackground();
				final int intColor = getResources().getColor(color);
				final double red = 0.299 * Color.red(intColor);
				final double green = 0.587 * Color.green(intColor);
				final double blue = 0.114 * Color.blue(intColor);
				// Weighted luminance picks the text colour. A white background gives
				// (0.299+0.587+0.114)*255/255 = 1.0 > 0.5, so black; pure blue (0,0,255) gives
				// 0.114*255/255 = 0.114, so white.
				final int colorLevel = (int) ((((red + green + blue) / 255) > 0.5) ? R.color.black : R.color.white);

				final int resColor = getResources().getColor(colorLevel);

				// The same colour goes to the four option labels and to the free-text field's text
				// and hint, so they stay readable on the slide background.
				final View fragmentRoot = surveyPage.getFragment().requireView();
				TextView functionality = fragmentRoot.findViewById(R.id.survey_functionality_text);
				TextView complicated = fragmentRoot.findViewById(R.id.survey_complicated_text);
				TextView expensive = fragmentRoot.findViewById(R.id.survey_expensive_text);
				TextView failure = fragmentRoot.findViewById(R.id.survey_failure_text);
				EditText editText = fragmentRoot.findViewById(R.id.survey_text_field);
				functionality.setTextColor(resColor);
				complicated.setTextColor(resColor);
				expensive.setTextColor(resColor);
				failure.setTextColor(resColor);
				editText.setTextColor(resColor);
				editText.setHintTextColor(resColor);
			}
		};
		pager.addOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Adds one reason key per checked option, so an empty list is logged when nothing is checked;
	 * the free text is sent only when the custom option is checked and is null otherwise. After
	 * logging, it always moves to the next slide.
	 */
	public final void submitSurvey()
	{
		ArrayList<String> reasons = new ArrayList<>();
		if (((Checkable) findViewById(R.id.survey_button_functionality)).isChecked()) {
			reasons.add("dislike_functionality");
		}
		if (((Checkable) findViewById(R.id.survey_button_complicated)).isChecked()) {
			reasons.add("too_complicated");
		}
		if (((Checkable) findViewById(R.id.survey_button_expensive)).isChecked()) {
			reasons.add("too_expensive");
		}
		if (((Checkable) findViewById(R.id.survey_button_failure)).isChecked()) {
			reasons.add("app_failures");
		}
		String text = null;
		if (((Checkable) findViewById(R.id.survey_button_custom)).isChecked()) {
			text = ((EditText) findViewById(R.id.survey_text_field)).getText().toString();
		}
		// The event is logged as "uninstall" together with the reasons list and the optional text.
		VaultUtils.logSurvey("uninstall", text, reasons);

		nextSlide();
	}

	/**
	 * Takes the clicks that an OffBoardingClickListener forwards.
	 */
	public interface ClickHandler
	{
		void handleClick(View view);
	}
}
