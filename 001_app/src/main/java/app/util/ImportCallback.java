/*
 * Hands the outcome of a remote file transfer to a waiting thread: it goes into result[0] before
 * countDown, so a thread returning from await reads it.
 */
package app.util;

import de.talrolia.vault.apps.WhatsAppBackupImporter;

import app.ipc.FileTransferCallback;

import java.util.concurrent.CountDownLatch;

/**
 * Import callback that stores the result and releases the latch.
 */
public class ImportCallback extends FileTransferCallback.Stub {
	public final CountDownLatch latch;
	public final boolean[] result;

	public ImportCallback(WhatsAppBackupImporter importer, CountDownLatch latch, boolean[] result) {
		this.latch = latch;
		this.result = result;
	}

	@Override
	public void onTransferStateChanged(boolean result) {
		this.result[0] = result;
		latch.countDown();
	}
}
