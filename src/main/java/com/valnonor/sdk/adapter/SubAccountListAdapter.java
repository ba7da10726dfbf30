/*
 * Shows sub-accounts with username, login time and a display name. It offers in-place edits of the
 * data list: full replacement, append, removal by position and clearing. Each edit that changes
 * the data calls notifyDataSetChanged so the bound list redraws. bindToListView sets this adapter
 * on the list view and keeps a reference to it.
 */
package com.valnonor.sdk.adapter;

import android.widget.ListView;

import com.valnonor.sdk.domain.SupListResult;
import com.valnonor.sdk.util.Logger;

import java.util.List;

/**
 * 子账户列表适配器
 * 管理 ListView 显示子账户列表
 */
public class SubAccountListAdapter extends BaseListAdapter<SupListResult.DataBean> {

    private ListView associatedListView;

    public SubAccountListAdapter() {
        super("valnonor_item_subaccount");
    }

    public SubAccountListAdapter(List<SupListResult.DataBean> dataList) {
        super(dataList, "valnonor_item_subaccount");
    }

    /**
     * 绑定到 ListView
     */
    public void bindToListView(ListView listView) {
        this.associatedListView = listView;
        listView.setAdapter(this);
        Logger.msg("SubAccountListAdapter 已绑定到 ListView");
    }

    @Override
    public void bindViewData(ViewHolder holder, SupListResult.DataBean item) {
        if (item == null) {
            return;
        }

        // 设置用户名
        holder.setText("tv_username", item.getUsername());

        // 设置登录时间
        holder.setText("tv_time", item.getLogin_time());

        // 如果有昵称，显示昵称
        String nickname = item.getNickname();
        // Falls back to the username when the nickname is null or empty, so tv_status is blank
        // only if the username is too.
        if (nickname == null || nickname.isEmpty()) {
            nickname = item.getUsername();
        }
        holder.setText("tv_status", nickname);

        // Resets every row to full opacity.
        holder.getRootView().setAlpha(1.0f);
    }

    /**
     * 更新子账户列表
     */
    public void setDataList(List<SupListResult.DataBean> newDataList) {
        // Null keeps the current rows and only logs, while an empty list clears them.
        if (newDataList != null) {
            this.dataList.clear();
            this.dataList.addAll(newDataList);
            notifyDataSetChanged();
            Logger.msg("子账户列表已更新，共 " + newDataList.size() + " accounts");
        } else {
            Logger.msg("No sub-accounts");
        }
    }

    /**
     * 添加子账户到列表
     */
    public void addAccount(SupListResult.DataBean account) {
        // A null account is ignored with no refresh.
        if (account != null) {
            this.dataList.add(account);
            notifyDataSetChanged();
            Logger.msg("已添加子账户: " + account.getUsername());
        }
    }

    public void removeAccount(int position) {
        // Out-of-range positions are ignored without a log; for example, position 3 in a
        // three-item list does nothing.
        if (position >= 0 && position < dataList.size()) {
            SupListResult.DataBean removedAccount = dataList.remove(position);
            notifyDataSetChanged();
            Logger.msg("已移除子账户: " + removedAccount.getUsername());
        }
    }

    public void clear() {
        this.dataList.clear();
        notifyDataSetChanged();
        Logger.msg("子账户列表已清空");
    }

    public int getAccountCount() {
        // Returns 0 for a null list instead of throwing.
        return dataList != null ? dataList.size() : 0;
    }

}
