/*
 * Buffers agent data as files under a Testin folder in the configured storage path and uploads
 * them. Records either go to a new timestamped Tcache_ file or are appended to one Lastsave file,
 * which is queued for upload once it reaches CacheSettings.maxFileSize. Uploads and flushes run on
 * a lazily created single-thread executor, so they run one at a time in the order they were
 * queued. Every method except getInstance and getExecutor synchronizes on the one shared instance,
 * and uploadAndDelete holds that lock on the worker thread while it uploads.
 */
package com.testin.agent.storage.cache;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.core.AgentLogger;
import com.testin.agent.model.CacheRecord;
import com.testin.agent.storage.AgentConstants;
import com.testin.agent.storage.common.BaseStore;
import com.testin.agent.storage.common.Uploader;
import com.testin.agent.storage.common.WorkerThreadFactory;
import com.testin.agent.util.IoUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CacheManager extends BaseStore {

	private static CacheManager instance = null;

	private String lastSavePath;

	String cacheDir;

	List pendingRecords = new ArrayList();

	private CacheManager() {
		init();
	}

	public static CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	private void init() {
		// Both paths share one prefix. For example, storagePath "/sdcard" gives cacheDir
		// "/sdcard/Testin" and lastSavePath "/sdcard/Testin/Lastsave".
		lastSavePath = cacheDir = AgentConstants.storagePath + "/Testin";
		lastSavePath += "/Lastsave";

		File cacheDirFile = new File(cacheDir);
		if (!cacheDirFile.exists()) {
			// mkdir creates only the Testin folder, not any missing parent, and its result is not
			// checked.
			cacheDirFile.mkdir();
		}
		// Started only after the cache folder exists.
		CacheWatcher.getInstance().start();
	}

	public synchronized boolean saveToNewFile(String fileContents) {
		// The millisecond timestamp names the file; two saves in the same millisecond share one
		// name, and append mode then joins both contents in that file.
		String fileName = cacheDir + "/Tcache_" + System.currentTimeMillis();

		try (FileWriter fileWriter = new FileWriter(fileName, true)) {
			fileWriter.write(fileContents);
			return true;

		} catch (IOException e) {
			AgentLogger.log(e);
			return false;
		}
	}

	final synchronized boolean appendRecord(String fileContents) {
		// Fetched first so the file exists; its length is read only after the writer below is
		// closed, so it includes the text just written.
		File lastSaveFile = getLastSaveFile();
		try (FileWriter fileWriter = new FileWriter(this.lastSavePath, true)) {
			fileWriter.write(fileContents);
			
		} catch (IOException e) {
			AgentLogger.log(e);
			return false;
		}
		// Upload once the append file has grown past the size limit
		if (lastSaveFile.length() >= CacheSettings.maxFileSize) {
			// The Lastsave path has no Tcache_ in it, so uploadAndDelete wraps its content in a
			// CacheRecord before sending.
			uploadAsync(lastSaveFile.getAbsolutePath());
		}
		return true;
	}

	public ExecutorService getExecutor() {
		// Created on first use with one thread, so tasks queued by uploadAsync and flushAsync run
		// one at a time in order.
		if (executor == null)
			executor = Executors.newFixedThreadPool(1);

		return executor;
	}

	public synchronized void uploadAsync(String filePath) {
		// Skips the upload when the app is in the background and background reporting is off, or
		// when Wi-Fi is off and reporting is Wi-Fi only; the file stays on disk.
		if ((!AgentConfig.config.isReportOnBack()) && (!AgentConfig.appInForeground)) {
			return;
		}
		if ((!IoUtils.isWifiConnected()) && (AgentConfig.config.isReportOnlyWifi())) {
			return;
		}

		Runnable runnable = new UploadTask(this, filePath);
		WorkerThreadFactory workFactory = new WorkerThreadFactory();
		Thread worker = workFactory.newThread(runnable);
		if (getExecutor() != null)
			getExecutor().execute(worker);
	}

	public synchronized void flushAsync() {
		// Not subject to the foreground and Wi-Fi checks that uploadAsync applies.
		Runnable runnable = new FlushTask(this);
		WorkerThreadFactory workFactory = new WorkerThreadFactory();
		Thread worker = workFactory.newThread(runnable);
		if (getExecutor() != null) {
			getExecutor().execute(worker);
		}
	}

	final synchronized void uploadAndDelete(String filePath) {
		String fileData = IoUtils.readFile(filePath);

		// A null or empty read returns early and leaves the file in place.
		if ((fileData == null) || (fileData.length() <= 0)) {
			return;
		}
		File file;
		// Tcache_ files are sent as they are, other files are wrapped in a record first
		if (filePath.contains("Tcache_")) {

			Uploader uploader = new Uploader();
			uploader.upload(AgentConstants.uploadUrl, fileData, true);
			file = new File(filePath);
		} else {

			CacheRecord cacheRecord = new CacheRecord("subapm", System.currentTimeMillis());

			if (!cacheRecord.parse(fileData)) {
				// If the content does not parse, nothing is sent and the file is kept.
				return;
			}

			Uploader uploader = new Uploader();
			uploader.upload(AgentConstants.uploadUrl, cacheRecord.serialize(), true);
			file = new File(filePath);
		}
		// Reached only after an upload call; the early returns above leave the file on disk.
		file.delete();
	}

	public synchronized File getLastSaveFile() {
		File file = new File(this.lastSavePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				AgentLogger.log(e);
				// Callers get null when the file cannot be created.
				return null;
			}
		}

		return file;
	}
}
