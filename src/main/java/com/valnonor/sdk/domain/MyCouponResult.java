package com.valnonor.sdk.domain;

/**
 * 我的优惠券（分页）
 */
public class MyCouponResult extends PagedResult<CouponBean> {
}
