/*
 * A second device admin receiver that also inherits everything from AdminReceiverBase.
 */
package de.talrolia.vault.receivers;

import app.admin.AdminReceiverBase;

public class WorkDeviceAdminReceiver extends AdminReceiverBase {}
