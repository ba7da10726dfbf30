package com.valnonor.sdk.domain;

import java.util.List;

/**
 * 攻略/资讯列表（分页）
 */
public class StrategyResult {
    private int now_page;
    private int total_page;
    private List<ListsBean> lists;

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<ListsBean> getLists() {
        return lists;
    }

    public static class ListsBean {
        private String tag;
        private String post_title;
        private String pic;

        public String getTag() {
            return tag;
        }

        public String getPost_title() {
            return post_title;
        }

        public String getPic() {
            return pic;
        }
    }
}
