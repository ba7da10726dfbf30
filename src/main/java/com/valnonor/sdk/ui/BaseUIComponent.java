/*
 * Base for screen parts built from a layout named by string: the constructor inflates it once into
 * rootView, and the helpers find child views by id name through MResource. setClickListeners and
 * setTextContent skip ids whose view is not found instead of failing.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.MResource;

public abstract class BaseUIComponent {
	public long lastClickTimestamp = 0;
	public Activity parentActivity;
	public View rootView;
	public abstract String getLayoutId();
	public LayoutInflater layoutInflater;

	public BaseUIComponent(Activity parentActivity) {
		this.parentActivity = parentActivity;
		layoutInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// getLayoutId is called from this constructor before a subclass's own field initializers
		// run, so an override must return a value that does not depend on them.
		int layoutId = MResource.getLayoutId(parentActivity, getLayoutId());
		rootView = layoutInflater.inflate(layoutId, null);
	}

	public View getView() {
		return getRootView();
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V findViewById(String name) {
		return (V) rootView.findViewById(MResource.getViewId(rootView.getContext(), name));
	}

	public View getRootView() {
		return rootView;
	}

	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) parentActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
		}
	}

	public void setClickListeners(View.OnClickListener listener, String... ids){
		for (String id : ids) {
			View view = findViewById(id);
			if (view != null) {
				view.setOnClickListener(listener);
			}
		}
	}

	public void setTextContent(String id, String text){
		TextView tv = findViewById(id);
		if (tv != null) {
			tv.setText(text);
		}
	}

	public void showToast(CharSequence msg){
		// A null message shows an empty toast instead of reaching Toast.makeText.
		if (msg == null) {
			msg = "";
		}
		Toast.makeText(parentActivity, msg, Toast.LENGTH_SHORT).show();
	}

}
