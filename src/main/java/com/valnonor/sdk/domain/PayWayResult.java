/*
 * A pay-method list with a message. Each DataBean describes one method: its type, name, icon,
 * balance and amounts as strings, plus a selected flag held on the item.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * 支付方式列表
 */
public class PayWayResult {
    private String msg;
    private List<DataBean> data;

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String paytype; // zfb / wx / ...
        private String name;
        private String icon;
        private String yue; // 余额
        private String amount;
        private String amount_str;
        private String money_str;
        private String discount;
        /**
         * The only field with a setter, so selection state lives on the items themselves. Keeping
         * a single item selected is up to the caller.
         */
        private boolean selected;

        public String getPaytype() {
            return paytype;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getYue() {
            return yue;
        }

        public String getAmount() {
            return amount;
        }

        public String getAmount_str() {
            return amount_str;
        }

        public String getMoney_str() {
            return money_str;
        }

        public String getDiscount() {
            return discount;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
