package com.elrador.sync;

import com.elrador.file.Quota;
import com.elrador.file.RecentFile;
import com.elrador.file.RemoteFile;
import com.elrador.remote.ServerAPI;
import com.elrador.util.SafeRunnable;

import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the upload passes, one at a time.
 */
public class SyncManager {

	private static Log log = LogFactory.getLog(SyncManager.class);

	/** SyncManager's instance. */
	private static SyncManager instance = null;

	public static synchronized SyncManager getInstance() {
		if (instance == null)
			instance = new SyncManager();
		return instance;
	}

	/**
	 * Runs an upload pass now, off the UI thread.
	 */
	public void forceUpload() {
		Thread thread = new Thread(new SafeRunnable() {
			public void safeRun() throws Exception {
				upload();
			}
		}, "Upload");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Sends each pending file that the quota allows, then records the sync and updates the quota.
	 * 
	 * @throws Exception when the server cannot be reached
	 */
	protected synchronized void upload() throws Exception {
		RecentFile.removeOldItems();
		for (RemoteFile file : RemoteFile.getPendingFiles()) {
			if (!file.isWatchedChild() || !Quota.allowFileSize(file.getLatestSize()) || !Quota.hasSpaceLeft())
				continue;
			try {
				ServerAPI.getInstance().upload(file, Files.readAllBytes(file.getLocalFile().toPath()));
			} catch (IOException e) {
				log.warn("Cannot read the local copy of " + file.getRemotePath(), e);
				continue;
			}
			file.setServerLastModified(System.currentTimeMillis());
			file.save();
			RecentFile.updateRecentlyChanged(file);
		}
		SyncInfo info = SyncInfo.getInstance();
		info.setLastSynced(System.currentTimeMillis());
		info.save();
		Quota.updateQuota();
		Quota.verify();
		Quota.getQuota().showUpsellWhenNecessary();
	}
}
