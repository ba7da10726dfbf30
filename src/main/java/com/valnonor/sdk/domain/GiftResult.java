/*
 * One page of gifts: the paging fields come from PagedResult, and each item is a ListsBean.
 */
package com.valnonor.sdk.domain;

/**
 * 礼包列表（分页）
 */
public class GiftResult extends PagedResult<GiftResult.ListsBean> {
    public static class ListsBean {
        private int id;
        private String name;
        private String excerpt;
        private String code;
        private int getstatus; // 1 已领取
        private String part_num;
        private String percentage;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getCode() {
            return code;
        }

        public int getGetstatus() {
            return getstatus;
        }

        public String getPart_num() {
            return part_num;
        }

        public String getPercentage() {
            return percentage;
        }

        /**
         * Only code and getstatus have setters, so an item already in the list can be updated in
         * place without reloading the page.
         */
        public void setCode(String code) {
            this.code = code;
        }

        public void setGetstatus(int getstatus) {
            this.getstatus = getstatus;
        }
    }
}
