/*
 * Base ListView adapter that inflates one row layout, looked up by resource name, and hands each
 * item to the subclass's bindViewData. getView caches a ViewHolder in the row's tag, binds the
 * item, then reattaches click handlers for that position. When load more is on, getCount adds one
 * footer row whose layout follows isLoading, isReachedEnd and loadMoreState. The scroll listener
 * sets isLoading and asks for the next page when the list settles on that last row; the caller
 * must then report through onLoadMoreCompleted, onLoadMoreFailed or onLoadMoreReachedEnd, or no
 * further request is made.
 */
package com.valnonor.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ListView 适配器基类
 * 所有业务适配器都从此类继承
 * 封装通用逻辑，降低重复代码
 *
 * @param <T> 数据类型
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Public and replaceable by subclasses; the constructors never leave it null, and the bound
     * ListView sees changes only after notifyDataSetChanged.
     */
    public List<T> dataList;
    public Context context;

    // ========== 加载更多相关属性 ==========
    public boolean enableLoadMore = false;
    public View footerView;
    public View headerView;
    public ListView listView;
    public LoadMoreListener loadMoreListener;
    /**
     * Starts true, so the scroll listener requests nothing until onLoadMoreCompleted,
     * onLoadMoreFailed or onLoadMoreReachedEnd clears it.
     */
    public boolean isLoading = true;
    public boolean isLoadCompleted = false;
    public boolean isReachedEnd = false;
    /* 加载状态码：22 加载失败，44 已加载全部数据 */
    public int loadMoreState = 11;

    public static interface OnLoadMoreHandler {
        void onLoadMore();
    }

    /**
     * 子项布局ID
     */
    public String layoutId = "";

    /**
     * 构造函数（使用系统XML控件）
     *
     * @param layoutId 布局文件ID
     */
    public BaseListAdapter(String layoutId) {
        this.dataList = new ArrayList<>();
        this.layoutId = layoutId;
    }

    /**
     * 带数据构造函数（使用系统XML控件）
     *
     * @param dataList 数据列表
     * @param layoutId 布局文件ID
     */
    public BaseListAdapter(List<T> dataList, String layoutId) {
        // A null list is swapped for an empty one; otherwise the same list object is kept, so
        // changes the caller makes through it reach the adapter.
        if (dataList == null) {
            this.dataList = new ArrayList<>();
        } else {
            this.dataList = dataList;
        }
        this.layoutId = layoutId;
    }

    // ========== 公共方法 ==========

    public void addDataList(List<T> list) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        // A null list throws NullPointerException here, before any notification.
        dataList.addAll(list);
        notifyDataSetChanged();
    }


    public List<T> getDataList() {
        return dataList;
    }

    // ========== 核心方法（子类必须实现） ==========

    /**
     * 绑定视图数据
     * 子类需要根据业务逻辑实现此方法来绑定数据到各个视图
     *
     * @param holder ViewHolder，可以通过 holder.setText(key, value) 来设置视图数据
     * @param data   当前项的数据对象
     */
    public abstract void bindViewData(ViewHolder holder, T data);

    // ========== BaseAdapter 方法 ==========

    @Override
    public int getCount() {
        if (dataList == null) return 0;
        int count = dataList.size();
        // The extra position is the footer: with 10 items the count is 11 and position 10 is the
        // load-more row.
        return enableLoadMore ? count + 1 : count;
    }

    @Override
    public Object getItem(int position) {
        // The footer position has no item, so it returns null.
        if (dataList == null || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the footer row; every data row is type 0.
        if (enableLoadMore && position == dataList.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter reports one type, so this gives two, letting ListView recycle footer and
        // data rows separately and never hand a footer view to a data row as convertView.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            // The footer ignores convertView and inflates a fresh view on every call.
            return getLoadMoreView(parent);
        }

        ViewHolder holder;
        if (convertView == null) {
            // The layout name is resolved to a resource id only when a new row is inflated;
            // recycled rows reuse the holder stored in their tag.
            int layoutResId = MResource.getLayoutId(parent.getContext(), layoutId);
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(layoutResId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置视图数据
        bindViewData(holder, dataList.get(position));

        // 设置子项点击事件
        setupClickListeners(holder, position);

        return convertView;
    }

    // ========== ViewHolder 内部类 ==========

    /**
     * ViewHolder 类
     * 提供便捷的视图数据绑定方法，支持链式调用
     */
    public static class ViewHolder {
        private View rootView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findViewById(String idName) {
            // The id name is resolved through MResource on every lookup. Because the cast is
            // unchecked, a view of the wrong type fails with ClassCastException where the caller
            // assigns it.
            int resId = MResource.getViewId(rootView.getContext(), idName);
            return (V) rootView.findViewById(resId);
        }

        public View getRootView() {
            return rootView;
        }

        /**
         * 设置文本内容（无链式调用）
         */
        public void setText(String idName, CharSequence text) {
            TextView textView = findViewById(idName);
            // A view that the id name does not find is skipped without error.
            if (textView != null) {
                textView.setText(text);
            }
        }

        /**
         * 设置文本内容（链式调用）
         */
        public ViewHolder setText(String idName, CharSequence text, boolean chain) {
            setText(idName, text);
            // Passing false returns null, so only chain set to true allows further calls on the
            // result.
            return chain ? this : null;
        }

    }

    // ========== 分页加载（加载更多）功能 ==========

    public static interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * 启用滚动加载更多功能
     *
     * @param listView 关联的 ListView
     * @param listener 加载更多回调
     */
    public void enableLoadMore(ListView listView, LoadMoreListener listener) {
        this.enableLoadMore = true;
        this.listView = listView;
        this.loadMoreListener = listener;
        // Replaces any scroll listener already set on this ListView.
        setupLoadMoreScrollListener();
    }

    private void setupLoadMoreScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when scrolling stops, so a fling past the bottom starts at most one
                // request.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastVisibleItemPosition = view.getLastVisiblePosition();
                    // With load more on, the last position is the footer: with 10 items getCount()
                    // is 11, and the check passes when position 10 is visible.
                    if (lastVisibleItemPosition == getCount() - 1) {
                        if (!isLoading && !isReachedEnd) {
                            // Set before the callback so that further idle events at the bottom do
                            // nothing until the caller reports a result; the refresh shows the
                            // loading footer.
                            isLoading = true;
                            notifyDataSetChanged();
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMore();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 更新加载状态
     *
     * @param stateCode 状态码
     */
    private void updateLoadMoreState(int stateCode) {
        // getLoadMoreView shows the error layout only for code 22.
        this.loadMoreState = stateCode;
        notifyDataSetChanged();
    }

    private void hideLoadMoreView() {
        // Only refreshes the list; the footer row stays for as long as enableLoadMore is true.
        notifyDataSetChanged();
    }

    /**
     * 加载完成
     */
    public void onLoadMoreCompleted() {
        // Clears isLoading so the next idle scroll at the bottom requests the next page. The
        // footer keeps the loading layout.
        isLoading = false;
        isReachedEnd = false;
        // Resetting the code here keeps a later footer from showing the error layout left by an
        // earlier failure.
        loadMoreState = 11;
        hideLoadMoreView();
        Logger.msg("BaseListViewAdapter loadMoreComplete");
        if (!isLoadCompleted) {
            hideLoadMoreFooter();
        }
    }

    /**
     * 加载失败
     */
    public void onLoadMoreFailed() {
        // With both flags false and code 22 the footer shows the error layout, and the next idle
        // scroll to the bottom requests the page again.
        isLoading = false;
        isReachedEnd = false;
        updateLoadMoreState(22);
        Logger.msg("BaseListViewAdapter loadMoreFail");
    }

    /**
     * 到达列表末尾
     */
    public void onLoadMoreReachedEnd() {
        isLoading = false;
        // Blocks further requests until onLoadMoreCompleted or onLoadMoreFailed clears it.
        isReachedEnd = true;
        updateLoadMoreState(44);
        Logger.msg("BaseListViewAdapter loadMoreEnd");
    }

    /**
     * 获取加载更多视图
     */
    private View getLoadMoreView(ViewGroup parent) {
        String layoutName;
        // Priority is loading first, then end, then error (code 22); otherwise loading.
        if (isLoading) {
            layoutName = "valnonor_item_loading";
        } else if (isReachedEnd) {
            layoutName = "valnonor_item_end";
        } else {
            layoutName = loadMoreState == 22 ? "valnonor_item_error" : "valnonor_item_loading";
        }

        int layoutResId = MResource.getLayoutId(parent.getContext(), layoutName);
        // Inflated with attachToRoot false, so the ListView attaches the returned row itself.
        View loadMoreView = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);

        return loadMoreView;
    }

    private void hideLoadMoreFooter() {
    }

    /**
     * 设置空态视图（无数据或无加载更多）
     *
     * @param listView 关联的 ListView
     */
    public void setupEmptyView(ListView listView) {
        addEmptyFooterView(listView);
        int emptyLayoutId = MResource.getLayoutId(listView.getContext(), "valnonor_layout_empty");
        View emptyView = LayoutInflater.from(listView.getContext()).inflate(emptyLayoutId, listView, false);
        // With load more on and a non-null dataList, getCount is at least 1, so ListView never
        // treats the adapter as empty and this view stays hidden.
        listView.setEmptyView(emptyView);
    }

    private void addEmptyFooterView(ListView listView) {
    }

    // ========== 子项点击事件功能 ==========

    /**
     * 子项点击事件监听器
     */
    public interface ItemClickListener {
        /**
         * 子项点击回调
         *
         * @param adapter  适配器
         * @param view     点击的视图
         * @param position 点击的位置
         */
        void onItemClick(BaseListAdapter adapter, View view, int position);
    }

    /**
     * 子项按钮点击事件监听器
     */
    public interface ButtonClickListener {
        /**
         * 子项按钮点击回调
         *
         * @param adapter  适配器
         * @param view     点击的按钮
         * @param position 点击的位置
         */
        void onButtonClick(BaseListAdapter adapter, View view, int position);
    }

    public ItemClickListener itemClickListener;
    public ButtonClickListener buttonClickListener;
    public List<String> clickableViewIds;

    /**
     * 设置子项点击事件监听器
     *
     * @param listener 点击事件监听器
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 设置可点击的子控件ID列表（String数组）
     * 只设置可点击子控件的 ID，无需设置 OnClickListener
     * 点击事件由 BaseListAdapter 内部处理并转发给 ButtonClickListener
     *
     * @param ids 可点击子控件ID数组
     */
    public void setClickableViewIds(String... ids) {
        clickableViewIds = new ArrayList<>();
        // Copies the ids into a new list, so later changes to the passed array do not affect it;
        // new ids apply only to rows bound afterwards.
        clickableViewIds.addAll(Arrays.asList(ids));
    }

    /**
     * 设置按钮点击事件监听器
     *
     * @param listener 点击事件监听器
     */
    public void setButtonClickListener(ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * Runs on every bind. A listener set after a row was bound takes effect only when that row is
     * bound again, for example after notifyDataSetChanged.
     */
    public final void setupClickListeners(ViewHolder holder, int position) {
        if (itemClickListener != null) {
            // The handler keeps the position of this bind, so a recycled row reports the position
            // it now shows.
            holder.getRootView().setOnClickListener(new ItemClickHandler(this, position));
        }

        if (buttonClickListener != null && clickableViewIds != null) {
            for (String clickableViewId : clickableViewIds) {

                // The lookup is scoped to this row, so each matching child gets its own handler
                // for the same position.
                View view = holder.findViewById(clickableViewId);
                if (view != null) {
                    view.setOnClickListener(new ButtonClickHandler(this, position));
                }
            }
        }
    }

    private static class ItemClickHandler implements View.OnClickListener {
        private final BaseListAdapter adapter;
        private final int position;

        public ItemClickHandler(BaseListAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            adapter.handleItemClick(v, position);
        }
    }

    private static class ButtonClickHandler implements View.OnClickListener {
        private final BaseListAdapter adapter;
        private final int position;

        public ButtonClickHandler(BaseListAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            adapter.handleButtonClick(v, position);
        }
    }

    public final void handleItemClick(View view, int position) {
        // Reached only through handlers created while itemClickListener was set.
        itemClickListener.onItemClick(this, view, position);
    }

    public final void handleButtonClick(View view, int position) {
        // The view passed on is the clicked child, so one listener can tell the buttons apart by
        // its id.
        buttonClickListener.onButtonClick(this, view, position);
    }
}
