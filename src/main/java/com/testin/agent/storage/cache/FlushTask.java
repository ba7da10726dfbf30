/*
 * A one-shot runnable over the manager's cacheDir. It only queues work and uploads nothing itself.
 */
package com.testin.agent.storage.cache;

import java.io.File;

/**
 * Queues an upload for every file waiting in the cache folder. Each one goes through uploadAsync,
 * so the report settings apply to a flush too.
 */
final class FlushTask implements Runnable {

	private final CacheManager manager;

	FlushTask(CacheManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		File[] files = new File(manager.cacheDir).listFiles();
		// listFiles gives null when the folder is missing or unreadable, and then there is nothing
		// to flush.
		if (files == null) {
			return;
		}
		for (File file : files) {
			manager.uploadAsync(file.getAbsolutePath());
		}
	}
}
