/*
 * Binds message entries into rows of the message item layout and manages paging through the base
 * class's load-more hooks. bindToListView stores the list view and sets this adapter on it. The
 * load-more callback can be given before or after binding, because whichever of bindToListView and
 * setLoadMoreCallback runs second passes it to enableLoadMore. Pages are appended with
 * addMessageList or swapped wholesale with replaceMessageList. The caller then reports each page's
 * outcome through setCanLoadMore, setNoMoreData or showLoadError.
 */
package com.valnonor.sdk.adapter;

import android.widget.ListView;

import com.valnonor.sdk.domain.MessageResult;
import com.valnonor.sdk.util.Logger;

import java.util.List;

/**
 * 消息列表适配器
 * 支持分页加载
 */
public class MessageListAdapter extends BaseListAdapter<MessageResult.MessageBean> {

    /**
     * Kept so that a callback set after binding can still be wired to this list view.
     */
    private ListView associatedListView;
    private LoadMoreListener loadMoreCallback;

    public MessageListAdapter() {
        super("valnonor_item_message");
    }

    public MessageListAdapter(List<MessageResult.MessageBean> dataList) {
        super(dataList, "valnonor_item_message");
    }

    /**
     * 绑定到 ListView
     */
    public void bindToListView(ListView listView) {
        this.associatedListView = listView;
        listView.setAdapter(this);
        
        // 如果设置了加载更多回调，自动配置
        if (loadMoreCallback != null) {
            enableLoadMore(listView, loadMoreCallback);
        }
        
        Logger.msg("MessageListAdapter 已绑定到 ListView");
    }

    @Override
    public void bindViewData(ViewHolder holder, MessageResult.MessageBean item) {
        if (item == null) {
            return;
        }

        // 设置标题
        holder.setText("tv_title", item.getTitle());

        // 设置内容
        holder.setText("tv_content", item.getContent());

        // 设置时间
        holder.setText("tv_time", item.getAddtime());

        // 状态为 "1" 时半透明显示
        boolean isRead = "1".equals(item.getStatus());
        // Status "1" fades the row to 0.7; any other status, including null, sets it back to 1.0,
        // so a reused row does not keep a faded look.
        holder.getRootView().setAlpha(isRead ? 0.7f : 1.0f);
    }

    /**
     * 添加加载更多数据
     */
    public void addMessageList(List<MessageResult.MessageBean> messageList) {
        // A null or empty page is ignored with no refresh and no log, so an empty last page must
        // be reported through setNoMoreData.
        if (messageList != null && !messageList.isEmpty()) {
            dataList.addAll(messageList);
            notifyDataSetChanged();
            Logger.msg("已添加 " + messageList.size() + " messages, total: " + dataList.size());
        }
    }

    /**
     * 替换消息列表
     */
    public void replaceMessageList(List<MessageResult.MessageBean> messageList) {
        // Null leaves the current rows untouched and only logs, while an empty list clears every
        // row.
        if (messageList != null) {
            dataList.clear();
            dataList.addAll(messageList);
            notifyDataSetChanged();
            Logger.msg("消息列表已替换，共 " + messageList.size() + " messages");
        } else {
            Logger.msg("No messages");
        }
    }

    /**
     * 设置加载更多回调
     */
    public void setLoadMoreCallback(LoadMoreListener callback) {
        this.loadMoreCallback = callback;

        if (associatedListView != null) {
            enableLoadMore(associatedListView, callback);
        }
    }

    // ================= Load More 状态管理 =================

    /**
     * 允许继续加载更多
     */
    public void setCanLoadMore() {
        // These three state methods only forward to the base class hooks and add a log line.
        onLoadMoreCompleted();
        Logger.msg("可以加载更多消息");
    }

    /**
     * 没有更多数据了
     */
    public void setNoMoreData() {
        onLoadMoreReachedEnd();
        Logger.msg("No more messages");
    }

    /**
     * 加载失败
     */
    public void showLoadError() {
        onLoadMoreFailed();
        Logger.msg("Failed to load messages");
    }

    // ================= 其他工具方法 =================

    /**
     * 获取消息总数
     */
    public int getMessageCount() {
        // Returns 0 when the list is null rather than throwing.
        return dataList != null ? dataList.size() : 0;
    }
}
