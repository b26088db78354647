/*
 * Event object constructed from a list of package entries.
 */
package app.event.item;

import app.contacts.PackageEntry;

import java.util.List;

public class ItemListEvent {

	public ItemListEvent(List<PackageEntry> items) {

	}
}
