/*
 * Declares the purchase-related preferences as getter and setter pairs that share a key name, and
 * instance() obtains the implementation from Esperandro with App.instance as the context.
 */
package de.talrolia.vault.features.purchase;

import de.alrador.esperandro.Esperandro;
import de.alrador.esperandro.SharedPreferenceActions;
import de.talrolia.vault.App;

public interface PurchasePrefs extends SharedPreferenceActions {
	static PurchasePrefs instance() {
		return Esperandro.getPreferences(PurchasePrefs.class, App.instance);
	}

	int timesOpened();

	void timesOpened(int l);

	boolean surveySent();

	void surveySent(boolean surveySent);

	boolean subscribed();

	void subscribed(boolean subscribed);

	boolean purchased();

	void purchased(boolean purchased);

	long subscriptionStart();

	void subscriptionStart(long l);

	boolean adUsage();

	void adUsage(boolean usage);
}
