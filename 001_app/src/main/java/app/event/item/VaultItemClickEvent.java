/*
 * Holds the package name, requested action and list position of a vault item click; the bottom
 * sheet in this code always posts it with position 0.
 */
package app.event.item;

import app.contacts.ProductAction;

import lombok.Data;

/**
 * event when a vault item was clicked
 */
@Data
public class VaultItemClickEvent {
	public final String packageName;
	public final ProductAction actionType;
	public final int position;

	public VaultItemClickEvent(String packageName, ProductAction actionType, int position) {
		this.packageName = packageName;
		this.actionType = actionType;
		this.position = position;
	}
}
