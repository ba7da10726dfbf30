/*
 * One page of trade records. Each item keeps time, prices, title, server, game name and pic1 as
 * strings, plus an int devicetype.
 */
package com.valnonor.sdk.domain;

/**
 * 交易记录（分页）
 */
public class TradeResult extends PagedResult<TradeResult.ListsBean> {
    public static class ListsBean {
        private String time;
        private String prices;
        private String title;
        private String server;
        private String gamename;
        private int devicetype; // 1 安卓，0 iOS
        private String pic1;

        public String getTime() {
            return time;
        }

        public String getPrices() {
            return prices;
        }

        public String getTitle() {
            return title;
        }

        public String getServer() {
            return server;
        }

        public String getGamename() {
            return gamename;
        }

        public int getDevicetype() {
            return devicetype;
        }

        public String getPic1() {
            return pic1;
        }
    }
}
