/*
 * Handles the result intent of device provisioning. On ACTION_PROVISIONING_SUCCESSFUL it starts
 * DummyActivity in a new task with the FINALIZE_PROVISION action. Any other action starts nothing.
 * The activity always finishes itself right away.
 */
package de.talrolia.vault.receivers;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import de.talrolia.vault.ui.DummyActivity;

public class ProvisioningCompleteActivity extends Activity {
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		Log.d ("ProvisioningComplete", "onCreate: Provision result: " + getIntent ().getAction ());

		if (DevicePolicyManager.ACTION_PROVISIONING_SUCCESSFUL.equals (getIntent ().getAction ())) {
			Intent newIntent = new Intent (getApplicationContext (), DummyActivity.class);
			newIntent.setAction ("de.talrolia.vault.action.FINALIZE_PROVISION");
			newIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity (newIntent);
		}
		finish ();
	}
}
