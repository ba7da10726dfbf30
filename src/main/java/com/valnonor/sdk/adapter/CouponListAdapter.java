/*
 * Shows coupons in the valnonor_item_coupon row, replacing the whole list on each update and
 * dimming coupons that are not available. This class never enables load more, so unless a caller
 * turns it on, getCount equals the coupon count and no footer row appears.
 */
package com.valnonor.sdk.adapter;

import android.widget.ListView;

import com.valnonor.sdk.domain.CouponBean;
import com.valnonor.sdk.util.Logger;

import java.util.List;

/**
 * 优惠券列表适配器
 * 使用系统原生 XML 控件 + BaseListAdapter 通用逻辑
 *
 * 使用方式:
 * ```java
 * CouponListAdapter adapter = new CouponListAdapter();
 * adapter.bindToListView(listView);
 * adapter.updateCouponList(couponList);
 * ```
 */
public class CouponListAdapter extends BaseListAdapter<CouponBean> {

    private ListView associatedListView;


    public CouponListAdapter() {
        super("valnonor_item_coupon");
    }

    /**
     * 带数据构造函数（可选）
     *
     * @param dataList 优惠券列表
     */
    public CouponListAdapter(List<CouponBean> dataList) {
        super(dataList, "valnonor_item_coupon");
    }

    // ========== BaseListAdapter 核心方法实现 ==========

    /**
     * 绑定优惠券数据到视图
     * 使用自动化的 ViewHolder，无需硬编码 R.id
     *
     * @param holder     ViewHolder，包含当前项的视图引用
     * @param couponData 优惠券数据对象
     */
    @Override
    public void bindViewData(ViewHolder holder, CouponBean couponData) {
        // A null item leaves the recycled row showing whatever it was bound to before.
        if (couponData == null) {
            return;
        }
        holder.setText("tv_money", couponData.getCoupon_money());
        holder.setText("tv_limit", "Min " + couponData.getPay_money() + " available");
        holder.setText("tv_name", couponData.getName());
        holder.setText("tv_game", "For " + couponData.getGamename());
        holder.setText("tv_time", "Valid until: " + couponData.getTime());

        boolean isAvailable = couponData.getAv() == 1;
        // Coupons whose av is not 1 are disabled and drawn at half opacity; both values are set on
        // every bind, so a recycled row does not keep the old state.
        holder.getRootView().setEnabled(isAvailable);
        holder.getRootView().setAlpha(isAvailable ? 1.0f : 0.5f);
    }

    // ========== 公共方法 ==========

    /**
     * 绑定到 ListView
     *
     * @param listView 关联的 ListView
     */
    public void bindToListView(ListView listView) {
        this.associatedListView = listView;
        listView.setAdapter(this);

        Logger.msg("CouponListAdapter 已绑定到 ListView");
    }

    /**
     * 更新优惠券列表数据
     * 替换所有数据
     *
     * @param list 新的优惠券列表
     */
    public void updateCouponList(List<CouponBean> list) {
        // A null list keeps the current data and only logs.
        if (list != null) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
            Logger.msg("Coupons updated, total " + list.size() + " coupons");
        } else {
            Logger.msg("No coupons");
        }
    }


    public void showLoadError() {
        // Clearing the data empties the list, so an empty view set through setupEmptyView can
        // show.
        dataList.clear();
        notifyDataSetChanged();
        Logger.msg("Failed to load coupons");
    }

    /**
     * 获取优惠券数量
     *
     * @return 优惠券总数
     */
    public int getCouponCount() {
        // Counts only coupons, never a footer row, unlike getCount.
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * 判断是否有可用的优惠券
     *
     * @return 是否有可用优惠券
     */
    public boolean hasAvailableCoupons() {
        if (dataList == null || dataList.isEmpty()) {
            return false;
        }
        for (CouponBean coupon : dataList) {
            // Stops at the first coupon with av 1; for av values 0, 1, 0 it returns on the second.
            if (coupon.getAv() == 1) {
                return true;
            }
        }
        return false;
    }
}
