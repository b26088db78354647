/*
 * Immutable event pairing a package name with whether its install is in progress; Lombok adds
 * equality and accessors.
 */
package app.event;

import lombok.Data;

/**
 * Signals that an app started or finished being installed into the work profile
 */
@Data
public class DownloadStateEvent {
	public final String packageName;
	public final boolean loading;

	public DownloadStateEvent(String packageName, boolean loading) {
		this.packageName = packageName;
		this.loading = loading;
	}
}
