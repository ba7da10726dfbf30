/*
 * Bottom sheet dialog that lists the coupons the server offers for a price and reports the user's
 * choice to a CouponSelectionListener. The constructor sets the layout and then starts the load,
 * and the load callback fills the list and wires item taps. The listener gets the picked coupon,
 * or null from the back button, and the dialog closes right after either report.
 */
package com.valnonor.sdk.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valnonor.sdk.adapter.CouponAdapter;
import com.valnonor.sdk.domain.CouponBean;
import com.valnonor.sdk.domain.PayCouponResult;
import com.valnonor.sdk.util.DisplayUtils;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDialog extends CustomDialog{
	public String price;
	public CouponSelectionListener couponSelectionListener;
	public CouponDialog(Context context, String price, CouponSelectionListener listener) {
		super(context);
		this.setLayoutId("valnonor_dialog_coupon");
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 500)))
				.setGravity(Gravity.BOTTOM);

		// price must be set before loadCouponData below, which sends it with the request.
		this.price = price;
		this.couponSelectionListener = listener;

		// The layout set above must already be inflated here, or tv_back is not found.
		this.getViewById("tv_back").setOnClickListener(new BackButtonClickListener(this, listener));
		loadCouponData();
	}

	public final void loadCouponData() {
		NetworkManager.getInstance().getPaymentCoupons(price, new CouponDataLoadCallback(this));
	}

	/**
	 * Holds the dialog so a reply arriving after the constructor returns can still reach its views
	 * and listener.
	 */
	static class CouponDataLoadCallback extends HttpCallback<String> {
		private CouponDialog dialog;
		public CouponDataLoadCallback(CouponDialog dialog) {
			this.dialog = dialog;
		}
		@Override
		public void onError(Exception ex) {
			// The dialog stays open with an empty list.
			Toast.makeText(dialog.getContext(), "Load failed", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(String data) {
			// The body is parsed twice: JSONObject reads code and msg, and Gson maps the full body
			// only when code is "1". Any other code shows the server's msg and leaves the list
			// empty. A reply that can't be read is a load failure.
			try {
				JSONObject jsonObject = new JSONObject(data);
				if("1".equals(jsonObject.getString("code"))){
					PayCouponResult payCouponResult = new Gson().fromJson(data, PayCouponResult.class);
					CouponAdapter adapter = new CouponAdapter(payCouponResult.getData());
					ListView listView = dialog.getViewById("lv");
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new CouponItemClickListener(this, adapter));
					adapter.bindToListView(listView);
				} else {
					Toast.makeText(dialog.getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				onError(e);
			}
		}

		static class CouponItemClickListener implements AdapterView.OnItemClickListener {

			private CouponAdapter adapter;
			private CouponDataLoadCallback callback;

			public CouponItemClickListener(CouponDataLoadCallback callback ,CouponAdapter adapter) {
				this.callback = callback;
				this.adapter = adapter;
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only coupons whose getAv() is 1 are reported and close the dialog; a tap on any
				// other item does nothing.
				CouponBean item = (CouponBean) this.adapter.getItem(position);
				if(item.getAv() == 1){
					callback.dialog.couponSelectionListener.onCouponSelected(item);
					callback.dialog.dismiss();
				}
			}
		}

	}

	static class BackButtonClickListener implements View.OnClickListener {

		private CouponDialog dialog;
		private CouponSelectionListener listener;

		public BackButtonClickListener(CouponDialog dialog, CouponSelectionListener listener) {
			this.dialog = dialog;
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			// Reporting null tells the caller that no coupon is chosen, so it can go back to the
			// price without one.
			listener.onCouponSelected(null);
			dialog.dismiss();
		}
	}

	// 优惠券选择监听接口
	public interface CouponSelectionListener {
		/**
		 * Receives the chosen coupon, or null when the user leaves with the back button.
		 */
		void onCouponSelected(CouponBean couponBean);
	}
}
