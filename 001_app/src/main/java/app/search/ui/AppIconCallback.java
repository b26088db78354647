/*
 * Receives a loaded icon bitmap through the IPC stub and shows it on a card, but only when the
 * card still shows the position the icon was requested for.
 */
package app.search.ui;

import android.graphics.Bitmap;

import de.talrolia.vault.features.appsearch.AppSearchAdapter;

import app.ipc.IconCallback;

public class AppIconCallback extends IconCallback.Stub {
	public final AppSearchAdapter.CardViewHolder cardViewHolder;
	public final int position;

	public AppIconCallback(AppSearchAdapter.CardViewHolder holder, int position) {
		this.cardViewHolder = holder;
		this.position = position;
	}

	@Override
	public void onIconLoaded(final Bitmap icon) {
		// Holders are reused for other positions, so a late icon is dropped; the cached icon is
		// later read by the bottom sheet, and the view update is posted to the main handler
		// because this callback may arrive off the UI thread.
		if (position == cardViewHolder.position) {
			this.cardViewHolder.icon = icon;
			cardViewHolder.mainHandler.post(() -> cardViewHolder.appIcon.setImageBitmap(icon));
		}
	}
}
