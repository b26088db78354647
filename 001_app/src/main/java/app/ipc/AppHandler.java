/*
 * Callback that takes one PackageEntry at a time as apps pass through.
 */
package app.ipc;

import app.contacts.PackageEntry;

/**
 * Takes each app that AppHandlerFunction passes through.
 */
public interface AppHandler {
    void handleApp(PackageEntry packageEntry);
}
