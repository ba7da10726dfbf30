/*
 * Shows a paged list of system messages. initializeContent installs the adapter, an item click
 * listener that logs the tapped message's title and a load-more callback, binds the adapter and
 * requests the first page. MessageListCallback replaces the list on page 1, appends later pages
 * and then advances currentPage. The end of the list is signalled only by a status other than 1,
 * which stops paging and shows the server message.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListAdapter;
import com.valnonor.sdk.adapter.MessageListAdapter;
import com.valnonor.sdk.domain.MessageResult;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetworkManagerCompat;

/**
 * 系统消息列表窗口类，继承自BaseWindow
 */
public class MessageListWindow extends BaseWindow {
    public MessageListAdapter messageListAdapter;//消息显示
    /**
     * Page to request next; starts at 1 from this initializer and is advanced only after a
     * successful load.
     */
    public int currentPage = 1;//当前的页

    public MessageListWindow(Context context) {
        super(context);
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_list";
    }

    /**
     * The adapter is set on the ListView directly and then bound again through bindToListView,
     * after the load-more callback is attached.
     */
    @Override
    public void initializeContent() {
        // 设置标题文本为"System Message"
        TextView titleTextView = findViewById("tv_title");
        titleTextView.setText("System Message");

        // 初始化消息列表适配器并绑定到ListView
        messageListAdapter = new MessageListAdapter();
        ListView messageListView = findViewById("lv");
        messageListView.setAdapter(messageListAdapter);

        // 设置消息列表项点击监听器，点击消息项时打印消息标题
        messageListView.setOnItemClickListener(new MessageItemClickListener(this));

        // 设置加载更多数据的回调接口
        messageListAdapter.setLoadMoreCallback(new MessageLoadMoreCallback(this));

        // 将适配器绑定到ListView
        messageListAdapter.bindToListView(messageListView);

        // 首次加载消息数据
        loadMessageList();
    }

    /**
     * 加载消息列表数据
     *
     * 此方法用于通过网络请求获取消息列表，并使用回调处理请求结果
     */
    public final void loadMessageList() {
        // Uses NetworkManagerCompat, unlike the gift list; the page number is advanced by the
        // callback, not here.
        NetworkManagerCompat.getInstance().getMessageList(currentPage, new MessageListCallback(this));
    }
    /**
     * 重新加载消息列表的方法
     */
    @Deprecated
    public final void reloadMessageList() {
        loadMessageList();
    }



    @Deprecated
    @Override
    public void reinitializeContent() {
        initializeContent();
    }

    @Deprecated
    @Override
    public String getWindowLayoutName() {
        return getLayoutName();
    }

    /**
     * 分页加载侦听器
     */
    class MessageLoadMoreCallback implements BaseListAdapter.LoadMoreListener {
        private MessageListWindow window;//窗口视图

        public MessageLoadMoreCallback(MessageListWindow messageListWindow){
             window = messageListWindow;
        }

        @Override
        public void onLoadMore() {
            // Requests whatever page currentPage now holds.
            window.loadMessageList();
        }

    }

    /**
     * 列表项点击侦听器,用于处理消息列表项的点击事件
     */
    class MessageItemClickListener implements AdapterView.OnItemClickListener {

        private MessageListWindow window;

        public MessageItemClickListener(MessageListWindow window) {
            this.window = window;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 获取当前点击的消息项数据
            MessageResult.MessageBean messageBean = (MessageResult.MessageBean) window.messageListAdapter.getItem(position);
            // 如果消息数据不为空，则记录点击的消息标题日志
            if (messageBean != null) {
                // Null items are skipped; a click only writes the title to the log.
                Logger.msg("点击消息: " + messageBean.getTitle());
            }
        }

    }


    class MessageListCallback extends HttpCallback<MessageResult> {

        private MessageListWindow window;

        public MessageListCallback(MessageListWindow window) {
            this.window = window;
        }

        @Override
        public void onError(Exception e) {
            // On failure currentPage stays the same, so the next load asks for the same page.
            window.showToast("Connection error, please try again later");
            Logger.msg(e.getLocalizedMessage());
            window.messageListAdapter.showLoadError();
        }

        /**
         * Example: with currentPage 1 the list is replaced and currentPage becomes 2; a later
         * status-1 response appends and makes it 3. Load-more stays enabled after every successful
         * page.
         */
        @Override
        public void onSuccess(MessageResult result) {

            // Any status other than 1 ends paging and shows the server's message without touching
            // the current list.
            if (result.getStatus() != 1) {
                window.messageListAdapter.setNoMoreData();
                window.showToast(result.getMessage());
                return;
            }

            // 处理数据展示逻辑，根据当前页码决定是替换还是追加数据
            if (window.currentPage == 1) {
                // 第一页数据替换原有数据
                window.messageListAdapter.replaceMessageList(result.getLists());
            } else {
                // 后续页数据追加到现有列表
                window.messageListAdapter.addMessageList(result.getLists());
            }
            // 递增页码，准备加载下一页
            window.currentPage++;

            // 允许继续加载下一页
            window.messageListAdapter.setCanLoadMore();
        }

    }

}
