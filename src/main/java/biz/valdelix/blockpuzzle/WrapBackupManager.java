package biz.valdelix.blockpuzzle;

import android.app.backup.BackupManager;
import android.content.Context;

/** Keeps BackupManager out of App, which first checks with checkAvailable that it exists. */
public class WrapBackupManager {
	private final BackupManager backupManager;

	public static void checkAvailable() throws ClassNotFoundException {
		Class.forName("android.app.backup.BackupManager");
	}

	public WrapBackupManager(Context c) {
		backupManager = new BackupManager(c);
	}

	public void dataChanged() {
		backupManager.dataChanged();
	}
}
