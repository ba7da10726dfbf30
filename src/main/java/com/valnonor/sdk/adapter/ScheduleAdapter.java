/*
 * Fills each schedule row with the item's day, hour and server name, using the schedule item
 * layout, and keeps no other state.
 */
package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.ScheduleResult;

/**
 * 活动日程表适配器
 */
public class ScheduleAdapter extends BaseListAdapter<ScheduleResult.ListsBean> {

    public ScheduleAdapter() {
        super("valnonor_item_schedule");
    }

    @Override
    public void bindViewData(ViewHolder holder, ScheduleResult.ListsBean item) {
        holder.setText("tv_day", item.getDay());
        holder.setText("tv_time", item.getHour());
        holder.setText("tv_name", item.getServername());
    }
}
