/*
 * Holds the one tunable size limit for the cache folder's Lastsave file.
 */
package com.testin.agent.storage.cache;

public final class CacheSettings {

	/** Size in bytes at which the Lastsave file is queued for upload. */
	public static long maxFileSize = 64 * 1024;
}
