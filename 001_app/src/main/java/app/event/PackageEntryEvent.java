/*
 * Event object constructed from a loaded count and a package entry.
 */
package app.event;

import app.contacts.PackageEntry;

public class PackageEntryEvent {

	public PackageEntryEvent(int loadedCount, PackageEntry packageEntry) {

	}
}
