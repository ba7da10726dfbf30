/*
 * The response is split in two: code sits at the top level, and both amounts sit as strings inside
 * the nested DataBean.
 */
package com.valnonor.sdk.domain;

/**
 * 使用优惠券后的应付金额
 */
public class CalculateResult {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String amount;
        private String amount_str;

        public String getAmount() {
            return amount;
        }

        public String getAmount_str() {
            return amount_str;
        }
    }
}
