/*
 * A device admin receiver that takes all of its behaviour from AdminReceiverBase.
 */
package de.talrolia.vault.receivers;

import app.admin.AdminReceiverBase;

public class MainDeviceAdminReceiver extends AdminReceiverBase {}
