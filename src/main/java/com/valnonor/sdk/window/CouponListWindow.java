/*
 * Shows the user's coupons in a list fetched from the server. Tapping an item puts up a wait
 * dialog and asks the server to use that coupon, and a success code reloads the list. "My Coupons"
 * opens a MyCouponWindow. The adapter and the current wait dialog are fields shared with the async
 * callbacks, which update the list or dismiss the dialog when a response arrives.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.CouponListAdapter;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.CouponBean;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.ui.CustomDialog;
import com.valnonor.sdk.util.DisplayUtils;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetworkManager;
import com.valnonor.sdk.util.UConstants;

/**
 * Registered with UConstants through the BaseWindow constructor.
 */
public class CouponListWindow extends BaseWindow {
    /**
     * Created in initializeContent, so it exists before loadCouponList can deliver results into
     * it.
     */
    public CouponListAdapter couponListAdapter;
    /**
     * Replaced on each useCoupon call; both use-callbacks dismiss whichever dialog is current when
     * they run.
     */
    public CustomDialog waitingDialog;

    public CouponListWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_list";
    }

    @Override
    public void initializeContent() {
        ((TextView) findViewById("tv_title")).setText("Kupon Diskon");
        ((TextView) findViewById("tv_more")).setText("My Coupons");
        // Opens the second window on top; this list is not closed here.
        findViewById("tv_more").setOnClickListener(new MoreButtonClickListener(this));

        couponListAdapter = new CouponListAdapter();
        ListView listView = findViewById("lv");
        setupListView(listView);
        listView.setOnItemClickListener(new CouponItemClickListener(this));
        // The adapter is created before setupListView attaches it, and bindToListView runs once
        // the list is configured.
        couponListAdapter.bindToListView(listView);

        loadCouponList();
    }

    /**
     * Sets 5dp padding on all sides, a fixed background colour and no divider, then attaches the
     * shared adapter.
     */
    private void setupListView(ListView listView) {
        int margin = DisplayUtils.dpToPx(context, 5);
        listView.setPadding(margin, margin, margin, margin);
        listView.setBackgroundColor(Color.parseColor("#F0EFEF"));
        listView.setDivider(null);
        listView.setAdapter(couponListAdapter);
    }

    /**
     * Fetches the list asynchronously, and CouponListCallback fills the adapter. It runs at
     * startup and again after a successful use.
     */
    public final void loadCouponList() {
        NetworkManager.getInstance().getCouponList(new CouponListCallback(this));
    }

    /**
     * The dialog is shown before the request so it covers the wait; each outcome path in
     * CouponUseCallback dismisses it.
     */
    public final void useCoupon(int position) {
        waitingDialog = new CustomDialog(context)
                .createDialog()
                .setLayoutId("valnonor_dialog_wait")
                .setText("tv", "Please wait...");
        waitingDialog.show();

        // The adapter item is cast to CouponBean, and its getCid value becomes the string id sent
        // to the server.
        String couponId = String.valueOf(((CouponBean) couponListAdapter.getItem(position)).getCid());
        NetworkManager.getInstance().useCoupon(couponId, new CouponUseCallback(this));
    }

    class MoreButtonClickListener implements View.OnClickListener {
        private final CouponListWindow window;

        public MoreButtonClickListener(CouponListWindow window) {
            this.window = window;
        }

        @Override
        public void onClick(View v) {
            UConstants.addWindow(new MyCouponWindow(window.context));
        }
    }

    class CouponItemClickListener implements AdapterView.OnItemClickListener {
        private final CouponListWindow window;

        public CouponItemClickListener(CouponListWindow window) {
            this.window = window;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is used directly as the adapter index.
            window.useCoupon(position);
        }
    }

    class CouponListCallback extends HttpCallback<CouponListResult> {
        private CouponListWindow window;

        public CouponListCallback(CouponListWindow window) {
            this.window = window;
        }

        @Override
        public void onSuccess(CouponListResult result) {
            // If couponData is null the adapter is left unchanged; otherwise its getData()
            // replaces the shown list.
            if (result.getCouponData() != null) {
                window.couponListAdapter.updateCouponList(result.getCouponData().getData());
            }
        }

        /**
         * Besides the toast and the log, the adapter is switched to its load-error display.
         */
        @Override
        public void onError(Exception e) {
            window.showToast("Connection error, please try again later");
            Logger.msg(e.getLocalizedMessage());
            window.couponListAdapter.showLoadError();
        }
    }

    class CouponUseCallback extends HttpCallback<BaseResult> {
        private CouponListWindow window;

        public CouponUseCallback(CouponListWindow window) {
            this.window = window;
        }

        @Override
        public void onSuccess(BaseResult result) {
            // The dialog is dismissed before any message appears. Result code 1 reloads the list
            // so it reflects the used coupon; other codes keep the current list.
            window.waitingDialog.dismiss();
            window.showToast(result.getMessage());
            if (result.getResultCode() == 1) {
                window.loadCouponList();
            }
        }

        @Override
        public void onError(Exception e) {
            // A failed request dismisses the dialog and reports the error but does not reload the
            // list.
            window.waitingDialog.dismiss();
            window.showToast("Connection error, please try again later");
            Logger.msg(e.getLocalizedMessage());
        }
    }

    @Deprecated
    public final void reloadCouponList() {
        loadCouponList();
    }

    @Deprecated
    public final void useCouponAt(int position) {
        useCoupon(position);
    }

    @Override
    @Deprecated
    public String getWindowLayoutName() {
        return getLayoutName();
    }

    @Override
    @Deprecated
    public void reinitializeContent() {
        initializeContent();
    }
}
