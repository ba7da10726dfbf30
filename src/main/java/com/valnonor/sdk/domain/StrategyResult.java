/*
 * One page of articles; each item has tag, post_title and pic, all strings.
 */
package com.valnonor.sdk.domain;

/**
 * 攻略/资讯列表（分页）
 */
public class StrategyResult extends PagedResult<StrategyResult.ListsBean> {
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
