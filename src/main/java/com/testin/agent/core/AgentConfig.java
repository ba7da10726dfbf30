/*
 * Holds the agent's two report switches in an immutable object, plus static app state that the app
 * sets. The default config leaves both switches off. Until context is set, Wi-Fi checks read
 * false.
 */
package com.testin.agent.core;

import android.content.Context;

/**
 * Report settings of the agent and the app state the upload checks read.
 */
public final class AgentConfig {

	/**
	 * To change the settings, replace this whole object, since its two flags are final.
	 */
	public static AgentConfig config = new AgentConfig(false, false);

	/** Whether the app is in the foreground now; kept up to date by the app. */
	public static boolean appInForeground;

	/** Application context, used to read the network state. */
	public static Context context;

	private final boolean reportOnBack;

	private final boolean reportOnlyWifi;

	public AgentConfig(boolean reportOnBack, boolean reportOnlyWifi) {
		this.reportOnBack = reportOnBack;
		this.reportOnlyWifi = reportOnlyWifi;
	}

	public boolean isReportOnBack() {
		return reportOnBack;
	}

	public boolean isReportOnlyWifi() {
		return reportOnlyWifi;
	}
}
