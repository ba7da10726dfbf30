/*
 * Two static helpers for the agent. One reads a whole file as UTF-8 text; the other checks for
 * Wi-Fi through the shared AgentConfig context.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.core.AgentConfig;
import com.testin.agent.core.AgentLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class IoUtils {

	/**
	 * The whole file as text, or null when it can't be read.
	 */
	public static String readFile(String path) {
		try {
			// Loads the whole file into memory at once. A missing file throws an IOException,
			// lands in the catch and returns null.
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			AgentLogger.log(e);
			return null;
		}
	}

	/**
	 * Whether the active network is a connected Wi-Fi. False while AgentConfig.context is not set.
	 */
	public static boolean isWifiConnected() {
		if (AgentConfig.context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) AgentConfig.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A known but disconnected network or a non-Wi-Fi one gives false, and null info means
		// there is no active network.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
