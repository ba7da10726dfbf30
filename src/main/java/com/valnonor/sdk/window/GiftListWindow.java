/*
 * Shows a paged list of gifts loaded from the server and lets the user claim a gift or copy the
 * code of a claimed one. initializeContent resets currentPage to 1, builds the adapter with
 * load-more and button callbacks, binds it and requests the first page. Each later page is
 * requested by the adapter's load-more callback through loadGiftList. GiftListCallback replaces
 * the list on page 1 and appends otherwise, then advances currentPage and sets the load-more state
 * from the server's page counts. Pressing the button of an unclaimed item runs claimGift, which
 * opens waitingDialog and sends the claim; GiftClaimCallback closes that dialog and, on success,
 * marks the same adapter item as claimed.
 */
package com.valnonor.sdk.window;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.adapter.BaseListAdapter;
import com.valnonor.sdk.adapter.GiftListAdapter;
import com.valnonor.sdk.domain.AbcResult;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.ui.CustomDialog;
import com.valnonor.sdk.util.DisplayUtils;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetworkManager;

public class GiftListWindow extends BaseWindow {

    /**
     * 封装的侦听器适配器,用于加载更多
     */
    class GiftLoadMoreCallback implements BaseListAdapter.LoadMoreListener {
        private final GiftListWindow window;

        public GiftLoadMoreCallback(GiftListWindow giftListWindow) {
            window = giftListWindow;
        }

        @Override
        public void onLoadMore() {
            // Requests the page held in currentPage, which the list callback has already moved
            // past the last page that loaded.
            window.loadGiftList();
        }

    }

    /**
     * 封装的侦听器适配器,用于处理礼包列表项按钮的点击
     */
    class GiftButtonClickCallback implements BaseListAdapter.ButtonClickListener {
        private final GiftListWindow window;

        public GiftButtonClickCallback(GiftListWindow giftListWindow) {
            window = giftListWindow;
        }

        @Override
        public void onButtonClick(BaseListAdapter adapter, View view, int position) {
            // The position is an index into giftListAdapter; the cast assumes the adapter holds
            // only GiftResult.ListsBean items.
            GiftResult.ListsBean giftBean = (GiftResult.ListsBean) window.giftListAdapter.getItem(position);
            // A status of 1 is the value GiftClaimCallback writes after a successful claim, so
            // such an item already carries its code.
            if(giftBean.getGetstatus() == 1){//表示点击复制礼包码
                /**
                 * 复制操作
                 * 第一个参数--随便一提示字符串就可以
                 * 第二个参数--剪切板中要保存的内容
                 */
                ClipboardManager cmb = (ClipboardManager) window.context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("simple text",
                        giftBean.getCode()));
                Toast.makeText(window.context, "Copied", Toast.LENGTH_SHORT).show();
            }else{//表示点击领取按钮
                // Any status other than 1 is treated as not yet claimed and starts a claim request
                // for this position.
                window.claimGift(position);
            }

        }

    }

    /**
     * 封装的HTTP请求回调处理类
     */
    class GiftListCallback extends HttpCallback<GiftResult> {
        private final GiftListWindow window;

        public GiftListCallback(GiftListWindow giftListWindow) {
            window = giftListWindow;
        }

        @Override
        public void onError(Exception e) {
            // currentPage is not advanced on failure, so the next load-more request asks for the
            // same page again.
            window.showToast("Connection error, please try again later");
            Logger.msg(e.getLocalizedMessage());
            window.giftListAdapter.showLoadError();
        }

        /**
         * Example: with currentPage 1 the list is replaced and currentPage becomes 2. If the
         * server then reports now_page 1 and total_page 1, 1 >= 1 sets the no-more-data state;
         * otherwise the adapter may request page 2.
         */
        @Override
        public void onSuccess(GiftResult result) {
            // 更新适配器数据并设置分页状态
            if (window.currentPage == 1) {
                // 首页数据替换原有数据
                window.giftListAdapter.replaceGiftList(result.getLists());
            } else {
                // 后续页数据追加到现有列表
                window.giftListAdapter.addGiftList(result.getLists());
            }

            // 递增页码，准备加载下一页
            window.currentPage++;

            // 判断是否已加载到最后一页
            if (result.getNow_page() >= result.getTotal_page()) {
                // 当前页码超过总页数，设置为无更多数据状态
                window.giftListAdapter.setNoMoreData();
            } else {
                // 还有更多数据可供加载
                window.giftListAdapter.setCanLoadMore();
            }
        }

    }

    /**
     * Handles the claim response for the item at giftPosition, the adapter index captured when the
     * claim was sent.
     */
    class GiftClaimCallback extends HttpCallback<AbcResult> {


        private final GiftListWindow window;
        private final int giftPosition;

        public GiftClaimCallback(GiftListWindow giftListWindow, int position) {
            window = giftListWindow;
            giftPosition = position;
        }

        @Override
        public void onError(Exception e) {
            // Closes the dialog that claimGift stored in waitingDialog before sending this
            // request.
            window.waitingDialog.dismiss();
            window.showToast("Connection error, please try again later");
            Logger.msg(e.getLocalizedMessage());

        }

        @Override
        public void onSuccess(AbcResult result) {
            window.waitingDialog.dismiss();//隐藏等待框
            // The server message is shown whatever the result code, so failures are reported
            // through it as well.
            window.showToast(result.getMsg());//显示消息


            // 在领取成功的情况下处理
            if (result.getCode() == 1) {
                // 获取当前操作的礼包信息
                GiftResult.ListsBean giftBean = (GiftResult.ListsBean) window.giftListAdapter.getItem(giftPosition);

                // 标记礼包为已领取状态
                giftBean.setGetstatus(1);

                // 存储返回的礼包码
                giftBean.setCode(result.getGiftCode());

                // 更新适配器视图显示
                window.giftListAdapter.notifyDataSetChanged();
            }

        }

    }


    /**
     * Created afresh by each claimGift call and dismissed by the claim callback on both success
     * and error.
     */
    public CustomDialog waitingDialog;
    /**
     * Page to request next; set to 1 in initializeContent and incremented only after a successful
     * list load.
     */
    public int currentPage;
    /**
     * Created in initializeContent; every callback in this class reads it, so none may run before
     * that.
     */
    public GiftListAdapter giftListAdapter;

    public GiftListWindow(Context context) {
        super(context);
    }


    @Override
    public String getLayoutName() {
        return "valnonor_window_list";
    }

    /**
     * currentPage must be 1 before loadGiftList so that the first response replaces the list
     * rather than appending to it. The adapter must exist before setupListView, which installs it
     * on the ListView.
     */
    @Override
    public void initializeContent() {
        //初始化页码为1
        currentPage = 1;
        //设置标题
        TextView titleTextView = findViewById("tv_title");
        titleTextView.setText("Gifts");

        // 创建礼包列表适配器
        giftListAdapter = new GiftListAdapter();
        // 设置加载更多侦听器
        giftListAdapter.setLoadMoreCallback(new GiftLoadMoreCallback(this));
        // 获取ListView组件
        ListView giftListView = findViewById("lv");
        // 对列表视图进行样式配置
        setupListView(giftListView);
        // 设置需要响应点击事件的按钮ID
        giftListAdapter.setButtonClickIds(new String[]{"btn"});
        // 设置按钮点击回调
        giftListAdapter.setButtonClickCallback(new GiftButtonClickCallback(this));
        // 将适配器绑定到ListView
        giftListAdapter.bindToListView(giftListView);

        // 加载第一页礼包列表数据
        loadGiftList();

    }


    /**
     * Converts 5 dp to pixels for the current display and applies it as padding on all four sides.
     * Reads giftListAdapter, so it must run after the adapter is created.
     */
    private void setupListView(ListView giftListView) {
        // 设置ListView的边距为5dp
        int padding = DisplayUtils.dpToPx(context, 5);
        giftListView.setPadding(padding, padding, padding, padding);

        // 设置ListView背景色
        giftListView.setBackgroundColor(Color.parseColor("#F0EFEF"));

        // 隐藏列表分割线
        giftListView.setDivider(null);

        // 为ListView设置自定义适配器
        giftListView.setAdapter(giftListAdapter);
    }


    /**
     * Only sends the request; the page number is advanced by GiftListCallback once the response
     * arrives.
     */
    public final void loadGiftList() {
        NetworkManager.getInstance().getGiftInfo(
                currentPage,
                new GiftListCallback(this));
    }

    /**
     *  重新加载礼包列表
     */
    @Deprecated
    public final void reloadGiftList() {
        // 重新加载礼包列表
        loadGiftList();
    }

    /**
     * Opens a waiting dialog, then sends the claim using the item's id converted to a string. The
     * position is passed on so the response updates the same item.
     */
    public final void claimGift(int position) {
        // 显示等待对话框
        waitingDialog = new CustomDialog(context).createDialog().setLayoutId("valnonor_dialog_wait")
                .setText("tv", "Please wait...");
        waitingDialog.show();

        // 获取选中项的礼包信息
        GiftResult.ListsBean giftBean = (GiftResult.ListsBean) giftListAdapter.getItem(position);

        // 调用NetworkManager的领取礼包接口
        String giftId = String.valueOf(giftBean.getId());

        // 发起领取礼包请求并处理回调
        NetworkManager.getInstance().claimGift(
                giftId,
                new GiftClaimCallback(this, position));


    }



    /**
     * Runs initializeContent again, which resets currentPage to 1 and creates a new adapter.
     */
    @Deprecated
    @Override
    public void reinitializeContent() {
        initializeContent();
    }

    /**
     * Returns the same value as getLayoutName.
     */
    @Deprecated
    @Override
    public String getWindowLayoutName() {
        return getLayoutName();
    }

    /**
     * Delegates to claimGift.
     */
    @Deprecated
    public final void claimGiftAt(int position) {
        claimGift(position);
    }
}
