/*
 * Turns file creation in the agent's cache folder into upload requests on CacheManager.
 * getInstance builds the single observer, and start begins event delivery.
 */
package com.testin.agent.storage.cache;

import android.os.FileObserver;

import com.testin.agent.storage.AgentConstants;

import java.io.File;

/**
 * Watches the cache folder and queues the upload of each new Tcache_ file. Events come on the
 * observer's own thread, so start() never reaches CacheManager.getInstance() while that is still
 * being constructed.
 */
final class CacheWatcher extends FileObserver {

	private static CacheWatcher instance = null;

	/**
	 * storagePath is read when the first instance is built, so it must be set before getInstance.
	 */
	private CacheWatcher() {
		// The folder CacheManager makes
		super(new File(AgentConstants.storagePath + "/Testin"), FileObserver.CREATE);
	}

	static synchronized CacheWatcher getInstance() {
		if (instance == null) {
			instance = new CacheWatcher();
		}
		return instance;
	}

	void start() {
		startWatching();
	}

	@Override
	public void onEvent(int event, String path) {
		// Lastsave is left to appendRecord, which queues it once it is big enough.
		if (path != null && path.startsWith("Tcache_")) {
			CacheManager manager = CacheManager.getInstance();
			// The event path is the bare file name, so it is joined to the manager's cacheDir to
			// form the full path.
			manager.uploadAsync(manager.cacheDir + "/" + path);
		}
	}
}
