/*
 * Shows the user's coupons in a list fetched through NetworkManager. initializeContent sets the
 * page counter to 1, builds the CouponAdapter, styles and binds the "lv" list, then calls
 * loadMyCoupons; the adapter's load-more hook calls loadMyCoupons again. MyCouponCallback handles
 * each reply: it replaces the adapter's list when currentPage is 1 and appends otherwise. It then
 * raises currentPage and compares the reply's now_page with total_page to tell the adapter whether
 * more pages remain.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListAdapter;
import com.valnonor.sdk.adapter.CouponAdapter;
import com.valnonor.sdk.domain.MyCouponResult;
import com.valnonor.sdk.util.DisplayUtils;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetworkManager;

/**
 * 我的优惠券窗口
 * 显示用户的优惠券列表
 */
public class MyCouponWindow extends BaseWindow {

    // ==================== 成员变量 ====================

    /** 优惠券列表适配器 */
    public CouponAdapter couponAdapter;

    /** 当前页码（用于分页加载） */
    public int currentPage;

    // ==================== 构造方法 ====================

    public MyCouponWindow(Context context) {
        super(context);
    }

    /**
     * 配置 ListView 样式和属性
     */
    private void setupListView(ListView listView) {
        // 设置内边距
        int padding = DisplayUtils.dpToPx(context, 5);
        // The same dp-converted value goes on all four sides, so 5 dp gives an even inset at any
        // screen density.
        listView.setPadding(padding, padding, padding, padding);
        
        // 设置背景颜色
        listView.setBackgroundColor(Color.parseColor("#F0EFEF"));
        
        // 去掉分隔线
        listView.setDivider(null);
        
        // 设置适配器
        listView.setAdapter(couponAdapter);
    }

    /**
     * @deprecated 请使用 {@link #getLayoutName()}
     */
    @Override
    @Deprecated
    public String layoutName() {
        return getLayoutName();
    }

    /**
     * @deprecated 请使用 {@link #initializeContent()}
     */
    @Override
    @Deprecated
    public void initContent() {
        initializeContent();
    }

    // ==================== BaseWindow 抽象方法实现 ====================

    @Override
    public String getLayoutName() {
        return "valnonor_window_list";
    }

    @Override
    public void initializeContent() {
        // 初始化当前页码为第一页
        currentPage = 1;

        // 设置窗口标题
        TextView titleTextView = findViewById("tv_title");
        titleTextView.setText("My Coupons");

        // 初始化适配器
        couponAdapter = new CouponAdapter();
        // The callback holds this window, so the adapter's load-more event goes through
        // loadMyCoupons like the first load does.
        couponAdapter.setLoadMoreCallback(new LoadMoreCallback(this));

        // 配置 ListView
        ListView listView = findViewById("lv");
        // setupListView reads couponAdapter, so the adapter must be created above before this
        // call; otherwise the list would be given a null adapter.
        setupListView(listView);
        couponAdapter.bindToListView(listView);

        // 加载数据
        loadMyCoupons();
    }

    // ==================== 数据加载 ====================

    /**
     * 重新加载我的优惠券列表
     * @deprecated 请使用 {@link #loadMyCoupons()}
     */
    @Deprecated
    public final void reloadMyCoupons() {
        loadMyCoupons();
    }

    /**
     * 从服务器加载用户的优惠券列表
     */
    public final void loadMyCoupons() {
        // The page argument is the fixed value 1 on every call, including calls from
        // LoadMoreCallback; currentPage is read only in MyCouponCallback, to choose between
        // replacing and appending.
        NetworkManager.getInstance().getMyCoupons(
            1,
            new MyCouponCallback(this)
        );
    }

    // ==================== 内部类 ====================

    /**
     * 加载更多回调
     */
    class LoadMoreCallback implements BaseListAdapter.LoadMoreListener {
        private final MyCouponWindow window;

        public LoadMoreCallback(MyCouponWindow window) {
            this.window = window;
        }

        @Override
        public void onLoadMore() {
            window.loadMyCoupons();
        }
    }

    /**
     * 优惠券列表数据回调
     */
    class MyCouponCallback extends HttpCallback<MyCouponResult> {
        private final MyCouponWindow window;

        public MyCouponCallback(MyCouponWindow window) {
            this.window = window;
        }

        @Override
        public void onError(Exception e) {
            window.showToast("Connection error, please try again later");
            Logger.msg(e.getLocalizedMessage());
            // The adapter leaves its loading state after a failed request; currentPage is not
            // changed, so the next reply is handled as the same page.
            window.couponAdapter.showLoadError();
        }

        @Override
        public void onSuccess(final MyCouponResult myCouponResult) {

            // Worked example: the first reply arrives with currentPage 1 and replaces the list,
            // then currentPage becomes 2, so every later reply is appended.
            if (window.currentPage == 1) {
                // 第一页：替换列表数据
                window.couponAdapter.replaceCouponList(myCouponResult.getLists());
            } else {
                // 后续页：追加列表数据
                window.couponAdapter.addCouponList(myCouponResult.getLists());
            }

            // 更新页码
            window.currentPage++;

            // 判断是否还有更多数据
            if (myCouponResult.getNow_page() >= myCouponResult.getTotal_page()) {
                // This branch runs once now_page equals or passes total_page, for example now_page
                // 3 of total_page 3; a total_page of 0 ends paging on the first reply.
                window.couponAdapter.setNoMoreData();
            } else {
                window.couponAdapter.setCanLoadMore();
            }
        }
    }
}
