/*
 * Fills trade rows with time, price, title, server, game name, a device-type icon and a picture
 * loaded from pic1. The device icons are shown or hidden on every bind, so a reused row does not
 * keep the previous trade's icon.
 */
package com.valnonor.sdk.adapter;

import android.view.View;
import android.widget.ImageView;

import com.valnonor.sdk.domain.TradeResult;
import com.valnonor.sdk.util.DeviceUtils;

/**
 * 交易记录适配器
 */
public class TradeAdapter extends BaseListAdapter<TradeResult.ListsBean> {


    public TradeAdapter() {
        super("valnonor_item_trade");
    }

    private void setViewVisibility(ViewHolder holder, String idName, boolean visible) {
        View view = holder.findViewById(idName);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void bindViewData(ViewHolder holder, TradeResult.ListsBean item) {
        // 设置基本信息
        holder.setText("tv_time", item.getTime());
        holder.setText("tv_price", item.getPrices());
        holder.setText("tv_title", item.getTitle());
        holder.setText("tv_server", "Server: " + item.getServer());
        holder.setText("tv_game", item.getGamename());

        // 设置设备类型图标
        boolean isAndroid = item.getDevicetype() == 1;
        // Device type 1 shows the Android icon and 0 shows the iOS icon; any other value hides
        // both.
        boolean isIos = item.getDevicetype() == 0;

        setViewVisibility(holder, "iv_an", isAndroid);
        setViewVisibility(holder, "iv_ios", isIos);

        // 加载图片
        ImageView ivPic = holder.findViewById("iv");
        // Skips loading when the layout has no "iv" view.
        if (ivPic != null) {
            DeviceUtils.loadImageFromUrl(null, item.getPic1(), ivPic);
        }
    }
}
