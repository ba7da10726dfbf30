/*
 * Shows the user's trade history as a paged list. initializeContent sets currentPage to 1, builds
 * the adapter and registers LoadMoreListener so the adapter's load-more event calls loadTradeData.
 * It styles the "lv" list with 5 dp padding, a fixed background colour and no divider, attaches
 * the adapter, an item-click listener and the empty view, then loads. TradeDataCallback replaces
 * the data on page 1 and appends later pages, refreshes the adapter, advances currentPage and
 * tells the adapter whether more pages remain. A tap on any row runs OperationUtils operation 10
 * with the window's context.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListAdapter;
import com.valnonor.sdk.adapter.TradeAdapter;
import com.valnonor.sdk.domain.TradeResult;
import com.valnonor.sdk.util.DisplayUtils;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetworkManager;
import com.valnonor.sdk.util.OperationUtils;

/**
 * 交易记录窗口
 * 显示用户的交易历史记录列表
 */
public class TradeWindow extends BaseWindow {

    // ==================== UI 组件 ====================

    /** 交易记录列表适配器 */
    public TradeAdapter tradeAdapter;

    // ==================== 数据 ====================

    /** 当前页码（用于分页加载） */
    public int currentPage;

    // ==================== 构造方法 ====================

    public TradeWindow(Context context) {
        super(context);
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
        titleTextView.setText("Trade");

        // 初始化交易记录适配器
        tradeAdapter = new TradeAdapter();
        
        // 配置 ListView
        ListView tradeListView = findViewById("lv");
        
        // 启用加载更多功能
        LoadMoreListener loadMoreListener = new LoadMoreListener(this);
        // Load-more is registered before the list is styled and given the adapter, so the listener
        // is already in place when the first page loads.
        tradeAdapter.enableLoadMore(tradeListView, loadMoreListener);
        
        // 设置列表样式
        tradeListView.setPadding(
            DisplayUtils.dpToPx(context, 5),
            DisplayUtils.dpToPx(context, 5),
            DisplayUtils.dpToPx(context, 5),
            DisplayUtils.dpToPx(context, 5)
        );
        tradeListView.setBackgroundColor(Color.parseColor("#F0EFEF"));
        tradeListView.setDivider(null);
        
        tradeListView.setAdapter(tradeAdapter);
        tradeListView.setOnItemClickListener(new TradeItemClickListener(this));
        
        tradeAdapter.setupEmptyView(tradeListView);

        // 加载交易记录数据
        loadTradeData();
    }

    // ==================== 数据加载 ====================

    /**
     * 加载交易记录数据
     * 从服务器获取当前页的交易记录
     */
    public final void loadTradeData() {
        // Requests the page held in currentPage; it starts at 1, and only
        // TradeDataCallback.onSuccess advances it.
        NetworkManager.getInstance().getTradeHistory(currentPage, new TradeDataCallback(this));
    }

    // ==================== 内部类 ====================

    /**
     * 加载更多监听器
     */
    class LoadMoreListener implements BaseListAdapter.LoadMoreListener {
        private final TradeWindow window;

        public LoadMoreListener(TradeWindow window) {
            this.window = window;
        }

        @Override
        public void onLoadMore() {
            window.loadTradeData();
        }
    }

    /**
     * 交易记录列表项点击监听器
     */
    class TradeItemClickListener implements AdapterView.OnItemClickListener {
        private final TradeWindow window;

        public TradeItemClickListener(TradeWindow window) {
            this.window = window;
        }

        /**
         * Every row triggers the same call; position and id are not used.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 执行编号为 10 的操作
            OperationUtils.executeOperation(window.context, 10);
        }
    }

    /**
     * 交易记录数据回调
     */
    class TradeDataCallback extends HttpCallback<TradeResult> {
        private final TradeWindow window;

        public TradeDataCallback(TradeWindow window) {
            this.window = window;
        }

        @Override
        public void onError(Exception e) {
            window.showToast("Connection error, please try again later");
            Logger.msg(e.getLocalizedMessage());
            // currentPage is not changed, so the next load-more asks for the failed page again.
            window.tradeAdapter.onLoadMoreFailed();
        }

        @Override
        public void onSuccess(TradeResult tradeResult) {

            // Worked example: the first reply with currentPage 1 clears and refills the list;
            // currentPage becomes 2, and later replies are appended.
            if (window.currentPage == 1) {
                // 第一页：清空并替换数据
                window.tradeAdapter.getDataList().clear();
                window.tradeAdapter.getDataList().addAll(tradeResult.getLists());
            } else {
                // 后续页：追加数据
                window.tradeAdapter.getDataList().addAll(tradeResult.getLists());
            }

            // 通知适配器刷新
            window.tradeAdapter.notifyDataSetChanged();
            
            // 更新页码（为下次加载准备）
            window.currentPage++;
            
            // 判断是否还有更多数据
            if (tradeResult.getNow_page() >= tradeResult.getTotal_page()) {
                // For example, now_page 5 of total_page 5 ends paging, while now_page 2 of 5 lets
                // the adapter request page 3 next.
                window.tradeAdapter.onLoadMoreReachedEnd();
            } else {
                window.tradeAdapter.onLoadMoreCompleted();
            }
        }
    }
}
