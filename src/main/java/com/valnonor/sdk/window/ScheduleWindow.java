/*
 * Shows a paged list from NetworkManager.getSignInInfo, where two tab buttons select request type
 * 0 or -1. initializeContent starts at page 1 with the first tab selected, wires both tabs to
 * onClick and the adapter's load-more event to loadScheduleData, then loads. Switching tabs flips
 * the selected state of both buttons, resets currentPage to 1 and reloads. ScheduleDataCallback
 * records the tab and page it was sent for and drops any reply that no longer matches them. A
 * reply that still matches replaces or appends the adapter's data, advances currentPage and
 * reports whether more pages remain.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.valnonor.sdk.adapter.BaseListAdapter;
import com.valnonor.sdk.adapter.ScheduleAdapter;
import com.valnonor.sdk.domain.ScheduleResult;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetworkManager;

/**
 * 签到信息窗口
 * 通过两个标签按钮切换，分页显示签到信息列表
 */
public class ScheduleWindow extends BaseWindow implements View.OnClickListener {

    // ==================== UI 组件 ====================

    /** 列表适配器 */
    public ScheduleAdapter scheduleAdapter;

    // ==================== 数据 ====================

    /** 当前页码（用于分页加载） */
    public int currentPage;

    /** 第一个标签按钮（默认选中） */
    public Button primaryTabButton;
    /** 第二个标签按钮 */
    public Button secondaryTabButton;

    // ==================== 构造方法 ====================

    public ScheduleWindow(Context context) {
        super(context);
    }

    // ==================== BaseWindow 抽象方法实现 ====================

    @Override
    public String getLayoutName() {
        return "valnonor_window_schedule";
    }

    @Override
    public void initializeContent() {
        // 初始化当前页码为第一页
        currentPage = 1;

        // 初始化适配器
        scheduleAdapter = new ScheduleAdapter();

        // 配置第一个标签按钮
        primaryTabButton = findViewById("btn1");
        // Only btn1 starts selected, so the first request uses type 0; onClick flips both buttons,
        // which keeps exactly one of them selected.
        primaryTabButton.setSelected(true);  // 默认选中状态
        primaryTabButton.setOnClickListener(this);

        // 配置第二个标签按钮
        secondaryTabButton = findViewById("btn0");
        secondaryTabButton.setOnClickListener(this);

        // 启用加载更多功能
        LoadMoreListener loadMoreListener = new LoadMoreListener(this);
        ListView scheduleListView = findViewById("lv");
        scheduleAdapter.enableLoadMore(scheduleListView, loadMoreListener);
        scheduleListView.setAdapter(scheduleAdapter);
        scheduleAdapter.setupEmptyView(scheduleListView);

        // 加载数据
        loadScheduleData();
    }

    // ==================== 数据加载 ====================

    /**
     * 加载签到信息
     * 根据当前选中的标签页类型加载不同类型的数据
     */
    public final void loadScheduleData() {
        // 第二个标签选中时类型为-1，否则为0
        int type = secondaryTabButton.isSelected() ? -1 : 0;

        // 调用网络管理器获取签到信息
        NetworkManager.getInstance().getSignInInfo(type, currentPage,
                new ScheduleDataCallback(this));
    }

    // ==================== View.OnClickListener 接口实现 ====================

    @Override
    public void onClick(View v) {
        // The tab already selected stays as it is.
        if (v.isSelected()) {
            // A click on the tab that is already selected returns here, so the tabs are not
            // flipped and nothing is reloaded.
            return;
        }
        // 切换两个按钮的选中状态
        secondaryTabButton.setSelected(!secondaryTabButton.isSelected());
        // Both tabs share this listener; a click on the other tab flips both.
        primaryTabButton.setSelected(!primaryTabButton.isSelected());

        // 重置为第一页并加载数据
        currentPage = 1;
        // Worked example: while showing page 3 of the first tab, a click on btn0 selects btn0,
        // deselects btn1, sets currentPage to 1 and requests type -1, page 1.
        loadScheduleData();
    }

    // ==================== 内部类 ====================

    /**
     * 加载更多监听器
     */
    class LoadMoreListener implements BaseListAdapter.LoadMoreListener {
        private final ScheduleWindow window;

        public LoadMoreListener(ScheduleWindow window) {
            this.window = window;
        }

        @Override
        public void onLoadMore() {
            window.loadScheduleData();
        }
    }

    /**
     * 签到数据回调
     */
    class ScheduleDataCallback extends HttpCallback<ScheduleResult> {
        private final ScheduleWindow window;
        /** The tab and page this request was sent for; a late reply after a tab switch is dropped. */
        private final boolean secondary = secondaryTabButton.isSelected();
        /**
         * These field initializers run when loadScheduleData builds the callback, so they capture
         * the enclosing window's tab and page at the moment of the request.
         */
        private final int page = currentPage;

        public ScheduleDataCallback(ScheduleWindow window) {
            this.window = window;
        }

        private boolean isStale() {
            // A reply is stale when the tab has changed or currentPage has moved on. A reply for
            // the first tab's page 2 that arrives after a tab switch (page reset to 1) is dropped,
            // and so is a second reply for a page the first reply already advanced past.
            return secondary != window.secondaryTabButton.isSelected() || page != window.currentPage;
        }

        @Override
        public void onError(Exception e) {
            if (isStale()) {
                return;
            }
            window.showToast("Connection error, please try again later");
            Logger.msg(e.getLocalizedMessage());
            // Only a current request resets the adapter's loading state on failure; currentPage
            // stays the same, so a retry asks for the same page.
            window.scheduleAdapter.onLoadMoreFailed();
        }

        @Override
        public void onSuccess(ScheduleResult scheduleResult) {
            if (isStale()) {
                return;
            }

            // Worked example: the reply for page 1 clears and refills the list, currentPage
            // becomes 2, and the reply for page 2 is appended.
            if (window.currentPage == 1) {
                // 第一页：清空并替换数据
                window.scheduleAdapter.getDataList().clear();
                window.scheduleAdapter.getDataList().addAll(scheduleResult.getLists());
            } else {
                // 后续页：追加数据
                window.scheduleAdapter.getDataList().addAll(scheduleResult.getLists());
            }

            // 通知适配器刷新
            window.scheduleAdapter.notifyDataSetChanged();

            // 更新页码（为下次加载准备）
            window.currentPage++;
            
            // 判断是否还有更多数据
            if (scheduleResult.getNow_page() >= scheduleResult.getTotal_page()) {
                // Paging ends once now_page reaches total_page, for example 4 of 4; otherwise the
                // adapter is told it can load again.
                window.scheduleAdapter.onLoadMoreReachedEnd();
            } else {
                window.scheduleAdapter.onLoadMoreCompleted();
            }
        }
    }
}
