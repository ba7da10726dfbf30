/*
 * Binds coupon fields into the valnonor_item_coupon row and marks availability through the
 * selected state of its bg view. The list constructor turns on selectable mode, and the helper
 * methods set the base load-more flags directly.
 */
package com.valnonor.sdk.adapter;

import android.view.View;
import android.widget.ListView;

import com.valnonor.sdk.domain.CouponBean;

import java.util.List;

public class CouponAdapter extends BaseListAdapter<CouponBean> {

    public boolean isSelectableMode = false;

    public CouponAdapter() {
        super("valnonor_item_coupon");
    }

    public CouponAdapter(List<CouponBean> list) {
        super(list, "valnonor_item_coupon");
        this.isSelectableMode = true;
    }

    @Override
    public void bindViewData(ViewHolder holder, CouponBean data) {
        holder.setText("tv_money", data.getCoupon_money());
        holder.setText("tv_limit", "Min " + data.getPay_money() + " available");
        holder.setText("tv_name", data.getName());
        holder.setText("tv_game", "For " + data.getGamename());
        holder.setText("tv_time", "Valid until: " + data.getTime());

        View bg = holder.findViewById("bg");
        if (bg != null) {
            if (isSelectableMode) {
                // In selectable mode only coupons with av 1 show as selected; otherwise every row
                // does.
                bg.setSelected(data.getAv() == 1);
            } else {
                bg.setSelected(true);
            }
        }
    }

    public void addCouponList(List<CouponBean> list) {
        // A null list is ignored, with no refresh.
        if (dataList != null && list != null) {
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void replaceCouponList(List<CouponBean> list) {
        if (dataList != null) {
            dataList.clear();
            if (list != null) {
                dataList.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    public void showLoadError() {
        // Only isLoading changes, so the footer shows the error layout only if loadMoreState is
        // already 22.
        isLoading = false;
        notifyDataSetChanged();
    }

    public void setNoMoreData() {
        isReachedEnd = true;
        isLoading = false;
        notifyDataSetChanged();
    }

    public void setCanLoadMore() {
        isReachedEnd = false;
        isLoading = false;
        notifyDataSetChanged();
    }

    public void setLoadMoreCallback(LoadMoreListener listener) {
        // Only stores the listener; no scroll listener is installed unless enableLoadMore is
        // called.
        this.loadMoreListener = listener;
    }

    public void bindToListView(ListView listView) {
        listView.setAdapter(this);
    }
}
