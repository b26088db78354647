/*
 * Declares the subscription and trial accessors. getInstance asks Esperandro for the
 * implementation bound to App.instance, which must already be set.
 */
package de.talrolia.vault.prefs;

import de.alrador.esperandro.Esperandro;
import de.talrolia.vault.App;

import java.util.Date;

public interface SubscriptionPrefs {
	static SubscriptionPrefs getInstance () {
		return Esperandro.getPreferences (SubscriptionPrefs.class, App.instance);
	}

	Date subscriptionStarted ();

	Date trialStarted ();

	void trialStarted (Date trialStarted);

	void hasSubscribtionBeenSubscribed (boolean hasSubscribtionBeenSubscribed);

	void hasSimpleSubscription (boolean hasSimpleSubscription);

	void hasBusinessSubscription (boolean hasBusinessSubscription);
}
