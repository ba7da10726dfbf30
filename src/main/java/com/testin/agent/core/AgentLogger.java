/*
 * Sends every throwable to the Android error log under one tag, with its stack trace.
 */
package com.testin.agent.core;

import android.util.Log;

public final class AgentLogger {

	private static final String TAG = "Agent";

	public static void log(Throwable throwable) {
		Log.e(TAG, throwable.toString(), throwable);
	}
}
