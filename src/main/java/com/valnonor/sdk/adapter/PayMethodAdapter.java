/*
 * Shows payment methods with an icon, a name and an optional balance, and tracks the chosen entry
 * through each item's selected flag. The selection is found by scanning for the first flagged
 * item. setSelectedIndex clears that item before flagging the new one, so a list that starts with
 * at most one flag keeps at most one.
 */
package com.valnonor.sdk.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valnonor.sdk.domain.PayWayResult;
import com.valnonor.sdk.util.DeviceUtils;

import java.util.List;

public class PayMethodAdapter extends BaseListAdapter<PayWayResult.DataBean> {


    public PayMethodAdapter() {
        super("valnonor_item_pay");
    }

    private void setViewSelected(ViewHolder holder, String idName, boolean selected) {
        View view = holder.findViewById(idName);
        if (view != null) {
            view.setSelected(selected);
        }
    }

    @Override
    public void bindViewData(ViewHolder holder, PayWayResult.DataBean item) {
        // 加载图标
        ImageView ivIcon = holder.findViewById("iv_icon");
        if (ivIcon != null) {
            DeviceUtils.loadImageFromUrl(null, item.getIcon(), ivIcon);
        }

        // 设置支付方式名称
        holder.setText("tv_name", item.getName());

        // 设置余额信息
        String balanceText = TextUtils.isEmpty(item.getYue()) ? "" : " (Balance: " + item.getYue() + "）";
        // For example, yue "12.5" gives " (Balance: 12.5）"; a null or empty yue sets empty text,
        // which also clears text left from a previous item.
        holder.setText("tv_balance", balanceText);

        // 设置选中状态（使用 View 的 selected 属性，支持 XML selector）
        setViewSelected(holder, "iv", item.isSelected());
    }

    public void updateDataList(List<PayWayResult.DataBean> newDataList) {
        if (newDataList != null) {
            this.dataList.clear();
            this.dataList.addAll(newDataList);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the first flagged position; when no item is flagged, or the list is empty, it
     * returns 0.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < getDataList().size(); i++) {
            if (getDataList().get(i).isSelected()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * With no flagged item this falls back to the first entry; null comes back only for a null or
     * empty list.
     */
    public PayWayResult.DataBean getSelectedPayMethod() {
        if (getDataList() != null && !getDataList().isEmpty()) {
            return (PayWayResult.DataBean) getItem(getSelectedIndex());
        }
        return null;
    }

    public void setSelectedIndex(int position) {
        // When nothing is flagged, index 0 is cleared, which is harmless; position must lie within
        // the list.
        getDataList().get(getSelectedIndex()).setSelected(false);
        getDataList().get(position).setSelected(true);
        notifyDataSetChanged();
    }
}
