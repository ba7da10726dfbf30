/*
 * Binds a manager and one file path so that uploadAndDelete for that file can run later as a
 * Runnable.
 */
package com.testin.agent.storage.cache;

final class UploadTask implements Runnable {

	private final CacheManager manager;

	private final String filePath;

	UploadTask(CacheManager manager, String filePath) {
		this.manager = manager;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		manager.uploadAndDelete(filePath);
	}
}
