/*
 * Names every thread it makes agent-worker, so all of them share one name in thread dumps.
 */
package com.testin.agent.storage.common;

import java.util.concurrent.ThreadFactory;

public class WorkerThreadFactory implements ThreadFactory {

	@Override
	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, "agent-worker");
	}
}
