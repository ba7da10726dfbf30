package com.valnonor.sdk.domain;

import java.util.List;

/**
 * 我的优惠券（分页）
 */
public class MyCouponResult {
    private int now_page;
    private int total_page;
    private List<CouponBean> lists;

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<CouponBean> getLists() {
        return lists;
    }
}
