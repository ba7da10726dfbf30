/*
 * Binds each message's title, content and add time into the valnonor_item_message row, with no
 * load more or click handling of its own.
 */
package com.valnonor.sdk.adapter;

import com.valnonor.sdk.domain.MessageResult;

public class MessageAdapter extends BaseListAdapter<MessageResult.CBean> {

    public MessageAdapter() {
        super("valnonor_item_message");
    }

    @Override
    public void bindViewData(ViewHolder holder, MessageResult.CBean message) {
        holder.setText("tv_title", message.getTitle());
        holder.setText("tv_content", message.getContent());
        holder.setText("tv_time", message.getAddtime());
    }
}
