/*
 * Pairs the package entry of an app with the card view holder whose options were requested; both
 * fields are final and set once by the constructor.
 */
package app.event.item;

import de.talrolia.vault.features.appsearch.AppSearchAdapter;

import app.contacts.PackageEntry;

import lombok.Data;

/**
 * Event for the options of an app card
 */
@Data
public class AppOptionEvent {
	public final PackageEntry app;
	public final AppSearchAdapter.CardViewHolder cardViewHolder;

	public AppOptionEvent(PackageEntry app, AppSearchAdapter.CardViewHolder cardViewHolder) {
		this.app = app;
		this.cardViewHolder = cardViewHolder;
	}
}
