/*
 * Holds the package name, display name and requested action of a clicked manage item; all three
 * fields are final and set once.
 */
package app.event.item;

import app.contacts.ProductAction;

import lombok.Data;

/**
 * event when a manage item was clicked
 */
@Data
public class ManageItemClickEvent {
	public final String packageName;
	public final String appName;
	public final ProductAction actionType;

	public ManageItemClickEvent(String packageName, String appName, ProductAction actionType) {
		this.packageName = packageName;
		this.appName = appName;
		this.actionType = actionType;
	}
}
