/*
 * The list sits one level deep: getCouponData().getData() reaches the CouponBean list.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * 可领取的优惠券列表
 */
public class CouponListResult {
    private DataBean couponData;

    public DataBean getCouponData() {
        return couponData;
    }

    public static class DataBean {
        private List<CouponBean> data;

        public List<CouponBean> getData() {
            return data;
        }
    }
}
