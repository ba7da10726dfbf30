/*
 * Shows guide entries with their tag and title. Only when showImages is on does it also show a
 * picture, which is hidden when the entry has no picture URL. The flag is public and read on every
 * bind, so changing it affects rows bound afterwards.
 */
package com.valnonor.sdk.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.valnonor.sdk.domain.StrategyResult;
import com.valnonor.sdk.util.DeviceUtils;

import java.util.List;

/**
 * 攻略列表适配器
 */
public class StrategyAdapter extends BaseListAdapter<StrategyResult.ListsBean> {

    public boolean showImages = false;

    public StrategyAdapter(List<StrategyResult.ListsBean> dataList) {
        super(dataList, "valnonor_item_strategy");
    }

    public StrategyAdapter(boolean showImages) {
        super("valnonor_item_strategy");
        this.showImages = showImages;
    }

    private void setViewVisibility(ViewHolder holder, String idName, boolean visible) {
        View view = holder.findViewById(idName);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void bindViewData(ViewHolder holder, StrategyResult.ListsBean item) {
        holder.setText("tv_tag", item.getTag());
        holder.setText("tv_title", item.getPost_title());

        // When showImages is false, the picture view keeps whatever visibility the layout or an
        // earlier bind gave it.
        if (showImages) {
            boolean hasPic = !TextUtils.isEmpty(item.getPic());
            // GONE removes the picture's space, and setting visibility in both cases resets a row
            // that earlier showed a picture.
            setViewVisibility(holder, "iv", hasPic);
            if (hasPic) {
                ImageView ivPic = holder.findViewById("iv");
                if (ivPic != null) {
                    DeviceUtils.loadImageFromUrl(null, item.getPic(), ivPic);
                }
            }
        }
    }
}
