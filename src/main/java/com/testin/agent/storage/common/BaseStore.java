/*
 * Gives subclasses one protected executor field; nothing here creates it.
 */
package com.testin.agent.storage.common;

import java.util.concurrent.ExecutorService;

public abstract class BaseStore {

	protected ExecutorService executor;
}
