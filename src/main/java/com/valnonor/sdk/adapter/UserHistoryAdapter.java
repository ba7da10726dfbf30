/*
 * Lists previously logged-in users by username, working on the list passed to the constructor, and
 * registers the "iv" view as clickable through setClickableViewIds.
 */
package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.LoggedUser;

import java.util.List;

/**
 * 用户历史列表适配器
 * 用于显示历史用户
 */
public class UserHistoryAdapter extends BaseListAdapter<LoggedUser> {

    /**
     * 构造历史用户适配器
     * @param dataList 数据列表
     */
    public UserHistoryAdapter(List<LoggedUser> dataList) {
        super(dataList, "valnonor_item_user");
        setClickableViewIds("iv");
    }

    @Override
    public void bindViewData(ViewHolder holder, LoggedUser item) {
        // 设置用户名
        holder.setText("tv", item.username);
    }
}
