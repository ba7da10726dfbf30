/*
 * Three read-only fields from the order request: an int code, msg and data.
 */
package com.valnonor.sdk.domain;

/**
 * 下单结果：data 为支付页地址；没有 data 时由 code 决定结果
 */
public class WxPayResult {
    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
