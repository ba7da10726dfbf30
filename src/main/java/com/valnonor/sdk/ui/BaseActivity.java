/*
 * Base for SDK screens that look up layouts and views by resource name through MResource, not by
 * generated ids.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valnonor.sdk.util.MResource;

/**
 * Sets the layout named by getLayoutId(), then calls init().
 */
public abstract class BaseActivity extends Activity {

	public abstract String getLayoutId();

	public abstract void init();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutId(this, getLayoutId()));
		// init runs after setContentView, so subclasses can look up views there.
		init();
	}

	/**
	 * Unchecked cast: the caller's target type must match the real view.
	 */
	@SuppressWarnings("unchecked")
	public <V extends View> V findViewById(String name) {
		// Resolves the name to an int id first, then calls the platform overload.
		return (V) findViewById(MResource.getViewId(this, name));
	}
}
