/*
 * Read-only coupon record, with getters only. The coupon amount, pay amount and time are kept as
 * strings, and id, cid and av as ints.
 */
package com.valnonor.sdk.domain;

/**
 * 优惠券
 */
public class CouponBean {
    private int id;
    private int cid;
    private String name;
    private String gamename;
    private String coupon_money;
    private String pay_money;
    private String time;
    private int av; // 1 可用

    public int getId() {
        return id;
    }

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public String getGamename() {
        return gamename;
    }

    public String getCoupon_money() {
        return coupon_money;
    }

    public String getPay_money() {
        return pay_money;
    }

    public String getTime() {
        return time;
    }

    public int getAv() {
        return av;
    }
}
