/*
 * Shared static locations for the agent: the parent of the cache folder and the upload address.
 */
package com.testin.agent.storage;

public final class AgentConstants {

	/** Folder under which the cache folder is made; must exist. */
	public static String storagePath;

	public static String uploadUrl = "http://upload.example/cache";
}
