/*
 * Shows a paged list from NetworkManager.getStrategyList under the title "News & Guides".
 * initializeContent sets currentPage to 1, attaches the adapter and an item-click listener to the
 * "lv" list, and registers LoadMoreListener so the adapter's load-more event calls
 * loadStrategyData. It then loads the first page. StrategyDataCallback replaces the list on page 1
 * and appends otherwise, refreshes the adapter, raises currentPage and reports whether more pages
 * remain. Each reply changes the shared currentPage when it arrives, with no check of which page
 * it was sent for.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListAdapter;
import com.valnonor.sdk.adapter.StrategyAdapter;
import com.valnonor.sdk.domain.StrategyResult;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetworkManager;

/**
 * 攻略窗口
 * 分页显示游戏攻略和新闻列表
 */
public class StrategyWindow extends BaseWindow implements View.OnClickListener {

    // ==================== UI 组件 ====================

    /** 攻略列表适配器 */
    public StrategyAdapter strategyAdapter;

    // ==================== 数据 ====================

    /** 当前页码（用于分页加载） */
    public int currentPage;

    // ==================== 构造方法 ====================

    public StrategyWindow(Context context) {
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
        titleTextView.setText("News & Guides");

        // 初始化攻略列表适配器
        strategyAdapter = new StrategyAdapter(true);
        // The list is the "lv" view from the shared list layout; the adapter is set on it before
        // load-more and the empty view are configured.
        ListView strategyListView = findViewById("lv");
        strategyListView.setAdapter(strategyAdapter);
        strategyListView.setOnItemClickListener(new StrategyItemClickListener(this));
        
        // 启用加载更多功能
        LoadMoreListener loadMoreListener = new LoadMoreListener(this);
        strategyAdapter.enableLoadMore(strategyListView, loadMoreListener);
        strategyAdapter.setupEmptyView(strategyListView);

        // 加载攻略列表数据
        loadStrategyData();
    }

    // ==================== 数据加载 ====================

    /**
     * 加载攻略列表数据
     * 从服务器获取当前页的攻略列表
     */
    public final void loadStrategyData() {
        // The first argument is the fixed value 6; the page comes from currentPage, which starts
        // at 1 and only increases in StrategyDataCallback.onSuccess.
        NetworkManager.getInstance().getStrategyList(6, currentPage,
                new StrategyDataCallback(this));
    }

    // ==================== View.OnClickListener 接口实现 ====================

    @Override
    public void onClick(View v) {
        // 无处理
    }

    // ==================== 内部类 ====================

    /**
     * 攻略列表项点击监听器
     */
    class StrategyItemClickListener implements AdapterView.OnItemClickListener {
        private final StrategyWindow window;

        public StrategyItemClickListener(StrategyWindow window) {
            this.window = window;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 无处理
        }
    }

    /**
     * 加载更多监听器
     */
    class LoadMoreListener implements BaseListAdapter.LoadMoreListener {
        private final StrategyWindow window;

        public LoadMoreListener(StrategyWindow window) {
            this.window = window;
        }

        @Override
        public void onLoadMore() {
            // Load-more requests whatever page currentPage holds, which the last successful reply
            // has already advanced.
            window.loadStrategyData();
        }
    }

    /**
     * 攻略数据回调
     */
    class StrategyDataCallback extends HttpCallback<StrategyResult> {
        private final StrategyWindow window;

        public StrategyDataCallback(StrategyWindow window) {
            this.window = window;
        }

        @Override
        public void onError(Exception e) {
            window.showToast("Connection error, please try again later");
            Logger.msg(e.getLocalizedMessage());
            // On failure currentPage is not changed, so the next load-more asks for the same page
            // again.
            window.strategyAdapter.onLoadMoreFailed();
        }

        @Override
        public void onSuccess(StrategyResult strategyResult) {

            // Worked example: the first reply with currentPage 1 clears and refills the list,
            // currentPage becomes 2, and the next load-more asks for page 2 and appends it.
            if (window.currentPage == 1) {
                // 第一页：清空并替换数据
                window.strategyAdapter.getDataList().clear();
                window.strategyAdapter.getDataList().addAll(strategyResult.getLists());
            } else {
                // 后续页：追加数据
                window.strategyAdapter.getDataList().addAll(strategyResult.getLists());
            }

            // 通知适配器刷新
            window.strategyAdapter.notifyDataSetChanged();

            // 更新页码（为下次加载准备）
            window.currentPage++;
            
            // 判断是否还有更多数据
            if (strategyResult.getNow_page() >= strategyResult.getTotal_page()) {
                // Paging ends once now_page reaches total_page, for example 2 of 2; with now_page
                // 1 of 2 the adapter can load again.
                window.strategyAdapter.onLoadMoreReachedEnd();
            } else {
                window.strategyAdapter.onLoadMoreCompleted();
            }
        }
    }
}
