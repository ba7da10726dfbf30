/*
 * Holds only the coupon list, read through getData.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * 支付时可选的优惠券（code/msg 由 CouponDialog 直接从 JSON 读取）
 */
public class PayCouponResult {
    private List<CouponBean> data;

    public List<CouponBean> getData() {
        return data;
    }
}
