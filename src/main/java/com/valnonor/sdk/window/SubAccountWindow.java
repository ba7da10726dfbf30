/*
 * Lists the sub-accounts and lets the user rename one through an input dialog. initializeContent
 * sets the title, attaches the adapter and an item-click listener to "lv", then calls
 * loadSubAccountList, which fetches the whole list in one request and replaces the adapter's data
 * on success. Tapping an item opens a "valnonor_dialog_input" dialog whose "btn" is handled by
 * EditSubAccountDialogHandler. The handler sends the typed nickname with that item's username. The
 * nested callback shows the server's message and, on success, reloads the list and closes the
 * dialog.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.SubAccountListAdapter;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.SupListResult;
import com.valnonor.sdk.ui.CustomDialog;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetworkManager;

/**
 * 子账号窗口
 * 显示子账号列表，支持编辑子账号昵称
 */
public class SubAccountWindow extends BaseWindow {

    // ==================== UI 组件 ====================

    /** 子账号列表适配器 */
    public SubAccountListAdapter subAccountAdapter;

    // ==================== 构造方法 ====================

    public SubAccountWindow(Context context) {
        super(context);
    }

    /**
     * 编辑指定位置的子账号昵称
     * @param position 列表项位置
     * @deprecated 请使用 {@link #editSubAccount(int)}
     */
    @Deprecated
    public final void editSubAccountAt(int position) {
        editSubAccount(position);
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
     * 显示编辑子账号昵称对话框
     * @param position 列表项位置
     */
    public final void editSubAccount(int position) {
        // 创建编辑对话框按钮点击处理器
        CustomDialog.DialogButtonClickListener editClickListener =
                new EditSubAccountDialogHandler(this, position);

        // 创建并显示编辑对话框
        CustomDialog editDialog = new CustomDialog(context);
        // The chained setters configure the dialog before show(); the handler later reads the "et"
        // field from the dialog that its click method receives.
        editDialog.setLayoutId("valnonor_dialog_input")
                .setText("tv_title", "Edit Sub-Account")
                .setClickListener("btn", editClickListener)
                .show();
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
        // 设置窗口标题
        ((TextView) findViewById("tv_title")).setText("Sub-Accounts");

        // 初始化子账号列表适配器
        subAccountAdapter = new SubAccountListAdapter();
        ListView listView = findViewById("lv");
        listView.setAdapter(subAccountAdapter);
        // The tapped position is passed on unchanged and is used as the adapter index only when
        // the dialog's button is pressed.
        listView.setOnItemClickListener(new SubAccountItemClickListener(this));

        // 加载子账号列表
        loadSubAccountList();
    }

    /**
     * 重新加载子账号列表
     * @deprecated 请使用 {@link #loadSubAccountList()}
     */
    @Deprecated
    public final void reloadSubAccountList() {
        loadSubAccountList();
    }

    /**
     * 加载子账号列表数据
     * 从服务器获取子账号列表
     */
    public final void loadSubAccountList() {
        // No page is sent, so each call fetches the full list, and the callback replaces the data
        // instead of appending to it.
        NetworkManager.getInstance().getSubAccountList(new SubAccountListCallback(this));
    }

    // ==================== 内部类 ====================

    /**
     * 子账号列表项点击监听器
     */
    class SubAccountItemClickListener implements AdapterView.OnItemClickListener {
        private SubAccountWindow window;

        public SubAccountItemClickListener(SubAccountWindow window) {
            this.window = window;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            window.editSubAccount(position);
        }
    }

    /**
     * 子账号列表数据回调
     */
    class SubAccountListCallback extends HttpCallback<SupListResult> {
        private SubAccountWindow window;

        public SubAccountListCallback(SubAccountWindow window) {
            this.window = window;
        }

        @Override
        public void onError(Exception e) {
            window.showToast("Connection error, please try again later");
            // On failure the adapter keeps the list it already shows.
            Logger.msg(e.getLocalizedMessage());
        }

        @Override
        public void onSuccess(SupListResult subAccountListResult) {
            // 清空现有数据并添加新数据
            window.subAccountAdapter.getDataList().clear();
            // Clearing first means a reload after an edit shows the new list without duplicate
            // entries.
            window.subAccountAdapter.getDataList().addAll(subAccountListResult.getData());
            
            // 通知适配器刷新
            window.subAccountAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 编辑子账号对话框按钮处理器
     */
    class EditSubAccountDialogHandler implements CustomDialog.DialogButtonClickListener {
        private SubAccountWindow window;
        /**
         * The position is stored when the dialog opens, but the item is looked up only when the
         * button is pressed, so it is whichever item sits at this index at that moment.
         */
        private int accountPosition;

        public EditSubAccountDialogHandler(SubAccountWindow window, int position) {
            this.window = window;
            this.accountPosition = position;
        }

        @Override
        public void onDialogButtonClick(CustomDialog dialog, View buttonView) {
            // 获取要编辑的子账号用户名
            SupListResult.DataBean account = (SupListResult.DataBean) window.subAccountAdapter
                    .getItem(accountPosition);
            String username = account.getUsername();

            // 获取用户输入的昵称
            EditText nicknameEditText = dialog.getViewById("et");
            // The nickname is sent exactly as typed, whether it is empty or has surrounding
            // spaces; this method makes no check of its own.
            String nickname = nicknameEditText.getText().toString();

            // 调用网络管理器编辑子账号昵称
            NetworkManager.getInstance().editSubAccountNickname(nickname, username,
                    new EditSubAccountCallback(this, dialog));
        }

        /**
         * 编辑子账号昵称回调
         */
        class EditSubAccountCallback extends HttpCallback<BaseResult> {
            private EditSubAccountDialogHandler handler;
            private CustomDialog editDialog;

            public EditSubAccountCallback(EditSubAccountDialogHandler handler, CustomDialog dialog) {
                // The dialog is kept so it can be dismissed only after a successful edit.
                this.handler = handler;
                this.editDialog = dialog;
            }

            @Override
            public void onError(Exception e) {
                handler.window.showToast("Connection error, please try again later");
                Logger.msg(e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(BaseResult baseResult) {

                // The server message is shown in both cases; on failure the dialog stays open so
                // the user can change the text and press the button again.
                handler.window.showToast(baseResult.getMessage());

                if (baseResult.isSuccess()) {
                    // The list is reloaded before the dialog is dismissed, and the new nickname
                    // appears when that list reply arrives.
                    handler.window.loadSubAccountList();
                    editDialog.dismiss();
                }
            }
        }
    }
}
