/*
 * Lists sub-accounts by nickname. In display mode 1, the entry whose username equals
 * UConstants.SUB_USERNAME gets a "(current)" suffix. updateDataList replaces the contents in place
 * and refreshes, and ignores null.
 */
package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.SupListResult;
import com.valnonor.sdk.util.UConstants;

import java.util.List;

/**
 * 子账号列表适配器
 */
public class SubAccountAdapter extends BaseListAdapter<SupListResult.DataBean> {

    /**
     * 0 shows plain nicknames; every value other than 1 behaves the same way.
     */
    public int displayMode = 0;
    public SubAccountAdapter() {
        super("valnonor_item_sub_username");
    }

    public SubAccountAdapter(int displayMode) {
        super("valnonor_item_sub_username");
        this.displayMode = displayMode;
    }

    @Override
    public void bindViewData(ViewHolder holder, SupListResult.DataBean item) {
        holder.setText("tv", item.getNickname());

        if (displayMode == 1) {
            // For example, nickname "player2" on the matching username shows "player2(current)";
            // other entries get no suffix.
            String suffix = item.getUsername().equals(UConstants.SUB_USERNAME) ? "(current)" : "";
            holder.setText("tv", item.getNickname() + suffix);
        }
    }

    public void updateDataList(List<SupListResult.DataBean> newDataList) {
        if (newDataList != null) {
            this.dataList.clear();
            this.dataList.addAll(newDataList);
            notifyDataSetChanged();
        }
    }

}
