package com.valnonor.sdk.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.util.MResource;

/**
 * 礼包列表适配器
 */
public class GiftAdapter extends BaseListAdapter<GiftResult.ListsBean> {

    public GiftAdapter() {
        super("valnonor_item_gift");
    }

    @Override
    public void bindViewData(ViewHolder holder, GiftResult.ListsBean gift) {
        String giftCodeText = "Gift code: " + gift.getCode();
        SpannableString spannableString = new SpannableString(giftCodeText);
        // Reads the inherited context field, which has to be assigned before rows are bound.
        int primaryColor = MResource.getColor(context, "valnonorPrimary");
        // Only the code is colored: for "Gift code: AB" the span covers "AB".
        spannableString.setSpan(new ForegroundColorSpan(primaryColor), "Gift code: ".length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.setText("tv_name", gift.getName());
        holder.setText("tv_desc", gift.getExcerpt());
        holder.setText("tv_code", spannableString);

        // getstatus 1 shows the code, hides the tip and labels the button "Copy". Any other value
        // does the reverse with "Claim".
        boolean isClaimed = gift.getGetstatus() == 1;
        setViewVisibility(holder, "tv_code", isClaimed);
        holder.setText("tv_tip", "Already have" + gift.getPart_num() + " claimed\tLeft" + gift.getPercentage() + "%");
        setViewVisibility(holder, "tv_tip", !isClaimed);
        holder.setText("btn", isClaimed ? "Copy" : "Claim");
    }

    private void setViewVisibility(ViewHolder holder, String viewId, boolean visible) {
        View view = holder.findViewById(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
