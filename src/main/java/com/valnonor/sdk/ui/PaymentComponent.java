/*
 * Drives one payment screen: it reads the order from the activity's intent, loads the pay methods
 * for its price, lets the user pick a method and optionally a coupon, then creates the order and
 * opens the web pay page. The chosen method and coupon set calculatedAmount, which is sent with
 * the order and reported to the pay listener. When the pay page returns, a confirm dialog starts a
 * query chain on the main handler that polls the order until it is paid, given up or cancelled.
 * Order and query outcomes go through handlePaymentResult, which notifies the SDK pay listener and
 * finishes the activity.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.adapter.PayMethodAdapter;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.CalculateResult;
import com.valnonor.sdk.domain.CouponBean;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.PayCallback;
import com.valnonor.sdk.domain.PayWayResult;
import com.valnonor.sdk.domain.WxPayResult;
import com.valnonor.sdk.util.DisplayUtils;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetworkManager;
import com.valnonor.sdk.util.OperationUtils;
import com.valnonor.sdk.util.UConstants;

import java.util.Random;

public class PaymentComponent extends BaseUIComponent implements View.OnClickListener{
	/**
	 * Counts not-paid replies across query tasks; executePaymentQuery does not reset it, so a
	 * chain started after another one continues from its count.
	 */
	public int paymentQueryRetryCount = 0;// 用于控制支付查询的重试次数
	/**
	 * Runs query tasks and their delayed retries on the main thread, so callbacks and view updates
	 * share one thread.
	 */
	public Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Declared again here, so isRecentlyClicked reads and writes this field rather than the base
	 * class's public one.
	 */
	private long lastClickTimestamp = 0; // 记录上次点击的时间戳
	public OrderInfo orderInfo = new OrderInfo();
	public CouponBean selectedCoupon = null;// 保存当前选中的优惠券
	/**
	 * Sent with the order and reported in PayCallback; set from the selected method's amount, or
	 * from the server's coupon calculation.
	 */
	public String calculatedAmount = "0";// 保存当前计算后的价格

	public ListView paymentMethodList;
	public PayMethodAdapter paymentMethodAdapter;
	public String orderNumber = "";
	/**
	 * The current query task; query callbacks compare themselves against it to drop replies from
	 * replaced tasks, and removeCallbacks needs it to cancel a pending retry.
	 */
	public Runnable paymentQueryTask;
	public PaymentComponent(Activity parentActivity) {
		super(parentActivity);
		paymentQueryRetryCount = 0;
		paymentQueryTask = null;
		setClickListeners(this,"tv_box","tv_coupon","btn");
		// With no box package name set, the box entry is hidden and its click branch cannot be
		// reached.
		if(TextUtils.isEmpty(UConstants.BOX_PACKAGE_NAME)){
			findViewById("tv_box").setVisibility(View.GONE);
		}
		// Order matters: the order must be read before the load sends its price, and the list and
		// adapter must exist before the load callback fills them.
		initializeOrderInfo();
		initializePaymentMethods();
		loadPaymentMethodData();
	}


	public void executePaymentQuery(CustomDialog dialog, boolean isCanceled) {
		// A later tap replaces the running check; replies to the old one are dropped.
		mainHandler.removeCallbacks(paymentQueryTask);
		paymentQueryTask = new PaymentQueryTask(this, isCanceled, dialog);
		mainHandler.post(paymentQueryTask);
	}

	public void onPaymentReturned() {
		showPaymentConfirmDialog();
	}

	public final String generateOrderNumber() {
		// The suffix is always four digits from 1000 to 9999: nextInt gives 0 to 9998, so 9998 %
		// 9000 + 1000 = 1998 and 500 % 9000 + 1000 = 1500.
		return new StringBuilder().append(System.currentTimeMillis()).append(new Random().nextInt(9999) % 9000 + 1000).toString();
	}

	@Override
	public String getLayoutId() {
		return "valnonor_layout_pay";
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	/**
	 * Result codes 1 and 11 count as success and every other code as failure; either way the
	 * activity finishes, so each flow should reach this once.
	 */
	public void handlePaymentResult(int resultCode, String message) {
		Toast.makeText(parentActivity, message, Toast.LENGTH_SHORT).show();
		PayCallback payCallback = new PayCallback(
				resultCode, message, calculatedAmount);
		if(resultCode == 1 || resultCode == 11){
			ValnonorSDKManager.getInstance().getPayListener().onPaySuccess(payCallback);
		}else{
			ValnonorSDKManager.getInstance().getPayListener().onPayFail(payCallback);
		}
		parentActivity.finish();
	}

	public final void initializeOrderInfo() {
		// Replaces the field's default instance with the Serializable under "data"; the activity
		// must be started with that extra, since getProductName is called on the result at once.
		orderInfo = (OrderInfo) parentActivity.getIntent().getSerializableExtra("data");
		setTextContent("tv_name", orderInfo.getProductName());
	}

	public final void initializePaymentMethods() {
		paymentMethodList = findViewById("lv");
		paymentMethodAdapter = new PayMethodAdapter();
		paymentMethodList.setAdapter(paymentMethodAdapter);
		paymentMethodList.setOnItemClickListener(new PaymentMethodClickListener(this));
	}

	public final void initiatePayment() {
		// A new number is made on each pay tap and kept in the field, so the later status query
		// asks about the latest order.
		orderNumber = generateOrderNumber();
		// 0 stands for no coupon in the order request.
		int couponId = selectedCoupon != null ? selectedCoupon.getId() : 0;
		// onClick checks that a method is selected before calling this.
		String selectedPayMethod = paymentMethodAdapter.getSelectedPayMethod().getPaytype();
		OrderInfo orderInfo1 = orderInfo;
		String amount = calculatedAmount;

		String mainOrderNumber = orderNumber;
		HttpCallback<WxPayResult> callback = new PaymentRequestCallback(this);
		NetworkManager.getInstance().createPaymentOrder(selectedPayMethod, orderInfo1, amount, mainOrderNumber, couponId, callback);

	}


	public boolean isRecentlyClicked() {
		long currentTimeMillis = System.currentTimeMillis();
		// Ignored taps do not move the timestamp: with a tap at 0 ms recorded, a tap at 1500 ms is
		// dropped and one at 2100 ms is accepted.
		if (currentTimeMillis - lastClickTimestamp < 2000L) {
			return true;
		}
		lastClickTimestamp = currentTimeMillis;
		return false;
	}

	public final void loadPaymentMethodData() {
		String price = orderInfo.getPrice();
		HttpCallback<PayWayResult> callback = new PaymentMethodDataCallback(this);
		NetworkManager.getInstance().getPaymentMethods(price, callback);
	}

	@Override
	public void onClick(View v) {
		if (isRecentlyClicked()) {
			return;
		}
		// Each id is looked up again to compare the clicked view by identity.
		if (v == findViewById("tv_box")) {
			OperationUtils.executeOperation(parentActivity, 6);
		} else if (v == findViewById("tv_coupon")) {
			showCouponSelectionDialog();
		} else if (v == findViewById("btn")) {
			// The pay button does nothing until methods have loaded and one is selected.
			if (paymentMethodAdapter.getSelectedPayMethod() == null)
				return;
			initiatePayment();
		}
	}

	public final void showCouponSelectionDialog() {
		new CouponDialog(parentActivity, orderInfo.getPrice(), new CouponSelectionHandler(this))
				.show();
	}

	public void showPaymentConfirmDialog() {
		// One handler serves both buttons and tells them apart by the view tapped.
		PaymentConfirmDialogHandler dialogHandler = new PaymentConfirmDialogHandler(this);
		new CustomDialog(parentActivity)
				.setLayoutId("valnonor_dialog_pay_confirm")
				.createDialog()
				.setClickListener("tv_confirm", dialogHandler)
				.setClickListener("tv_cancel", dialogHandler)
				.setVisibility("pb", false)
				.show();
	}

	// 更新支付金额和优惠显示
	public final void updatePriceDisplay() {
		// Resets the amount to the selected method's own figure and drops the coupon, whose
		// discount no longer applies. With no method selected only the coupon is dropped.
		setTextContent("tv_coupon", "");
		selectedCoupon = null;
		PayWayResult.DataBean selectedPayMethod = paymentMethodAdapter.getSelectedPayMethod();
		if (selectedPayMethod == null) {
			return;
		}

		// 保存计算后的价格
		calculatedAmount = selectedPayMethod.getAmount();

		setTextContent("tv_amount", selectedPayMethod.getAmount_str());
		setTextContent("tv_price", selectedPayMethod.getMoney_str());
		setTextContent("tv_discount", selectedPayMethod.getDiscount());
	}


	/*
	=================
	支付回调
	=================
	 */
	static class PaymentRequestCallback extends HttpCallback<WxPayResult> {
		private final PaymentComponent component;
		public PaymentRequestCallback(PaymentComponent component) {
			this.component = component;
		}
		@Override
		public void onError(Exception ex) {
			Logger.msg(ex.getLocalizedMessage());
			// 失败处理
			component.handlePaymentResult(-11, "Connection error, please try again later");
		}
		@Override
		public void onSuccess(WxPayResult data) {
			// A non-null data is the pay page URL; request code 300 here is the one PayActivity
			// checks when the page returns.
			if(data.getData() != null){
				Intent intent = new Intent(component.parentActivity, WebPayActivity.class);
				intent.putExtra("url", data.getData());
				// The method is read again when the reply arrives, and a title is set only for the
				// "zfb" and "wx" types.
				String paytype = component.paymentMethodAdapter.getSelectedPayMethod().getPaytype();
				intent.putExtra("type", paytype);
				if(paytype.equals("zfb")){
					intent.putExtra("title", "Alipay");
				}else if(paytype.equals("wx")){
					intent.putExtra("title", "WeChat Pay");
				}
				component.parentActivity.startActivityForResult(intent, 300);
			}else{
				// With no URL, the server's code and message end the flow, so a code of 1 or 11
				// here still counts as success.
				int code = data.getCode();
				component.handlePaymentResult(code,data.getMsg());
			}
		}
	}

	static class PaymentMethodDataCallback extends HttpCallback<PayWayResult> {
		private final PaymentComponent component;

		public PaymentMethodDataCallback(PaymentComponent component) {
			this.component =component;
		}

		@Override
		public void onError(Exception ex) {
			// The list stays empty and no method is selected, so the pay button does nothing.
			component.showToast("Connection error, please try again later");
			Logger.msg(ex.getLocalizedMessage());
		}

		@Override
		public void onSuccess(PayWayResult data) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) component.paymentMethodList.getLayoutParams();
			// The +100 is added after DisplayUtils.dpToPx: 3 methods give dpToPx(120) + 100, and a
			// null or empty list gives dpToPx(0) + 100.
			layoutParams.height = DisplayUtils.dpToPx(component.parentActivity, (data.getData() == null ? 0 : data.getData().size()) * 40) + 100;

			component.setTextContent("tv_msg", data.getMsg());

			if (data.getData() != null && data.getData().size() > 0) {
				// Preselecting the first method lets updatePriceDisplay show its amount straight
				// away.
				data.getData().get(0).setSelected(true);
			}
			component.paymentMethodAdapter.updateDataList(data.getData());
			component.updatePriceDisplay();
		}
	}

	// 支付方式点击监听器
	static class PaymentMethodClickListener implements AdapterView.OnItemClickListener {
		private PaymentComponent component;

		public PaymentMethodClickListener(PaymentComponent component) {
			this.component = component;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			component.paymentMethodAdapter.setSelectedIndex(position);
			// Changing the method drops any chosen coupon, since updatePriceDisplay clears it.
			component.updatePriceDisplay();
		}
	}


	// 优惠券选择处理器
	static class CouponSelectionHandler implements CouponDialog.CouponSelectionListener {
		private final PaymentComponent component;

		public CouponSelectionHandler(PaymentComponent component) {
			this.component = component;
		}

		@Override
		public void onCouponSelected(CouponBean couponBean) {
			component.selectedCoupon = couponBean;
			if(component.selectedCoupon != null && component.paymentMethodAdapter.getSelectedPayMethod() != null){
				// The coupon's value shows at once; the payable amount changes only when the
				// server's calculation replies.
				component.setTextContent("tv_coupon", "-" + component.selectedCoupon.getCoupon_money());

				String price = component.orderInfo.getPrice();
				int couponId = component.selectedCoupon.getId();

				HttpCallback<CalculateResult> callback = new CouponCalculationCallback(this);
				NetworkManager.getInstance().calculatePaymentAmount(
						component.paymentMethodAdapter.getSelectedPayMethod().getPaytype(),
						price, couponId, callback);
			}else{
				// A null coupon from the back button, or no method to pay with, falls back to the
				// method's own price.
				component.setTextContent("tv_coupon", "");
				component.updatePriceDisplay();
			}
		}

		static class CouponCalculationCallback extends HttpCallback<CalculateResult> {
			private final CouponSelectionHandler handler;
			public CouponCalculationCallback(CouponSelectionHandler handler) {
				this.handler = handler;
			}
			@Override
			public void onError(Exception ex) {
				handler.component.showToast("Coupon calculation failed");
				handler.component.updatePriceDisplay();
			}
			@Override
			public void onSuccess(CalculateResult data) {
				// Any other code drops the coupon and goes back to the method's own price.
				if(data.getCode() == 1){
					// Only calculatedAmount and tv_amount change; tv_price and tv_discount keep
					// the method's values.
					handler.component.calculatedAmount = data.getData().getAmount();
					handler.component.setTextContent("tv_amount", data.getData().getAmount_str());
				} else {
					handler.component.updatePriceDisplay();
				}
			}
		}
	}

	/**
	 * Each run sends one status query for the current order number; its callback decides whether
	 * to finish or to post the current task again.
	 */
	static class PaymentQueryTask implements Runnable {
		private final PaymentComponent component;
		private final boolean isCanceled;
		private final CustomDialog dialog;

		public PaymentQueryTask(PaymentComponent component, boolean isCanceled, CustomDialog dialog) {
			this.component = component;
			this.isCanceled = isCanceled;
			this.dialog = dialog;
		}

		@Override
		public void run() {
			HttpCallback<BaseResult> callback = new PaymentQueryCallback(this);
			NetworkManager.getInstance().processOrderPayment(component.getOrderNumber(), callback);
		}

		static class PaymentQueryCallback extends HttpCallback<BaseResult> {
			private final PaymentQueryTask task;
			public PaymentQueryCallback(PaymentQueryTask task) {
				this.task = task;
			}
			@Override
			public void onError(Exception ex) {
				// A reply to a task that executePaymentQuery has since replaced is ignored.
				if (task != task.component.paymentQueryTask) {
					return;
				}
				task.dialog.dismiss();
				task.component.mainHandler.removeCallbacks(task.component.paymentQueryTask);
				Logger.msg(ex.getLocalizedMessage());
				task.component.handlePaymentResult(-11, "Payment failed");
			}

			@Override
			public void onSuccess(BaseResult data) {
				if (task != task.component.paymentQueryTask) {
					return;
				}
				// Paid ends with code 1; a cancel tap ends with -111 without retrying; otherwise
				// the query repeats every 2000 ms. From a count of 0, counts 0, 1 and 2 retry and
				// count 3 fails, so four queries run before giving up with -11.
				if (data.getResultCode() == 1) {
					task.dialog.dismiss();
					// Clears any retry still pending for the current task before the activity
					// finishes.
					task.component.mainHandler.removeCallbacks(task.component.paymentQueryTask);
					task.component.handlePaymentResult(1, data.getMessage());
				} else if (task.isCanceled) {
					task.dialog.dismiss();
					task.component.mainHandler.removeCallbacks(task.component.paymentQueryTask);
					task.component.handlePaymentResult(-111, "Payment not completed");
				} else if (task.component.paymentQueryRetryCount++ > 2) {
					task.dialog.dismiss();
					task.component.mainHandler.removeCallbacks(task.component.paymentQueryTask);
					task.component.handlePaymentResult(-11, data.getMessage());
				} else {
					task.component.mainHandler.postDelayed(task.component.paymentQueryTask, 2000);
				}
			}
		}
	}

	// 支付确认对话框处理器
	static class PaymentConfirmDialogHandler implements CustomDialog.DialogButtonClickListener {
		private final PaymentComponent component;

		public PaymentConfirmDialogHandler(PaymentComponent component) {
			this.component = component;
		}

		@Override
		public void onDialogButtonClick(CustomDialog dialog, View button) {
			// Disabling the tapped button keeps repeated taps on it from starting more query
			// chains; a tap on the other button replaces the running one.
			button.setEnabled(false);
			dialog.setVisibility("pb", true);
			dialog.setText("tv", "Checking order...");
			// A cancel tap ends the chain on the first not-paid reply, while a confirm tap allows
			// retries.
			boolean isCanceled = button == dialog.getViewById("tv_cancel");
			component.executePaymentQuery(dialog, isCanceled);
		}
	}
}
