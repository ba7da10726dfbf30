/*
 * Base for the paged answers. Subclasses fix T to their item type, so getLists returns items of
 * that type.
 */
package com.valnonor.sdk.domain;

import java.util.List;

/**
 * 分页列表的公共部分：当前页、总页数和本页条目
 */
public class PagedResult<T> {
    private int now_page;
    private int total_page;
    private List<T> lists;

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<T> getLists() {
        return lists;
    }
}
