/*
 * Shows gifts in the valnonor_item_gift row and wires optional button clicks and load more onto
 * the base adapter. The button callback, the button ids and the load-more listener can be set
 * before or after bindToListView. Each setter stores its value and registers it with the base
 * class only once the ListView is bound and, for buttons, once both the ids and the callback are
 * present. The status helpers call the base onLoadMore methods, so the footer and the scroll
 * listener follow them.
 */
package com.valnonor.sdk.adapter;

import android.view.View;
import android.widget.ListView;

import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.util.Logger;

import java.util.List;

/**
 * 礼包列表适配器
 * 使用系统原生 XML 控件 + BaseListAdapter 通用逻辑
 * 
 * 使用方式:
 * ```java
 * GiftListAdapter adapter = new GiftListAdapter();
 * adapter.bindToListView(listView);
 * adapter.setButtonClickCallback(new BaseListAdapter.ButtonClickListener() {
 *     @Override
 *     public void onButtonClick(BaseListAdapter adapter, View view, int position) {
 *         // 处理按钮点击事件
 *     }
 * });
 * ```
 */
public class GiftListAdapter extends BaseListAdapter<GiftResult.ListsBean> {

    /**
     * Set only by bindToListView; until then the setters below just store their values.
     */
    private ListView associatedListView;
    private BaseListAdapter.LoadMoreListener loadMoreCallback;
    private BaseListAdapter.ButtonClickListener buttonClickCallback;
    private String[] buttonClickIds;

    public GiftListAdapter() {
        super("valnonor_item_gift");
    }

    /**
     * 带数据构造函数
     *
     * @param dataList 礼包列表
     */
    public GiftListAdapter(List<GiftResult.ListsBean> dataList) {
        super(dataList, "valnonor_item_gift");
    }

    // ========== BaseListAdapter 核心方法实现 ==========

    /**
     * 绑定礼包数据到视图
     * 使用自动化的 ViewHolder，无需硬编码 R.id
     *
     * @param holder   ViewHolder，包含当前项的视图引用
     * @param giftData 礼包数据对象
     */
    @Override
    public void bindViewData(ViewHolder holder, GiftResult.ListsBean giftData) {
        if (giftData == null) {
            return;
        }

        holder.setText("tv_name", giftData.getName());
        holder.setText("tv_desc", giftData.getExcerpt());

        // Both branches set the visibility of tv_code and tv_tip, so a recycled row never keeps
        // the previous gift's layout.
        boolean isClaimed = giftData.getGetstatus() == 1;

        if (isClaimed) {
            holder.setText("tv_code", "Gift code: " + giftData.getCode());
            setViewVisibility(holder, "tv_code", true);
            setViewVisibility(holder, "tv_tip", false);
            holder.setText("btn", "Copy");
        } else {
            // The tip is built from part_num and percentage: a gift with 30 and 60 reads "Already
            // have30 claimed", then a tab, then "Left60%".
            holder.setText("tv_tip", "Already have" + giftData.getPart_num() + " claimed\tLeft" + giftData.getPercentage() + "%");
            setViewVisibility(holder, "tv_code", false);
            setViewVisibility(holder, "tv_tip", true);
            holder.setText("btn", "Claim");
        }
    }

    /**
     * 设置视图的显示状态
     *
     * @param holder ViewHolder
     * @param idName 视图ID名称
     * @param visible 是否可见
     */
    private void setViewVisibility(ViewHolder holder, String idName, boolean visible) {
        View view = holder.findViewById(idName);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // ========== 公共方法 ==========

    /**
     * 绑定到 ListView
     *
     * @param listView 关联的 ListView
     */
    public void bindToListView(ListView listView) {
        this.associatedListView = listView;
        listView.setAdapter(this);
        
        // Callbacks stored before binding are applied here; ones set later are applied by their
        // own setters.
        if (buttonClickCallback != null && buttonClickIds != null) {
            setClickableViewIds(buttonClickIds);
            setButtonClickListener(buttonClickCallback);
        }
        
        if (loadMoreCallback != null) {
            // Turns on the footer row and replaces the ListView's scroll listener.
            enableLoadMore(listView, loadMoreCallback);
        }
        
        Logger.msg("GiftListAdapter 已绑定到 ListView");
    }

    /**
     * 更新礼包列表数据
     * 替换所有数据
     *
     * @param list 新的礼包列表
     */
    public void replaceGiftList(List<GiftResult.ListsBean> list) {
        // A null list keeps the current gifts and only logs.
        if (list != null) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
            Logger.msg("礼包列表已替换，共 " + list.size() + " gifts");
        } else {
            Logger.msg("No gifts");
        }
    }

    /**
     * 追加礼包列表数据
     *
     * @param list 要追加的礼包列表
     */
    public void addGiftList(List<GiftResult.ListsBean> list) {
        // Null or empty lists are ignored, with no refresh.
        if (list != null && !list.isEmpty()) {
            dataList.addAll(list);
            notifyDataSetChanged();
            Logger.msg("已添加 " + list.size() + " gifts, total: " + dataList.size());
        }
    }

    /**
     * 显示加载错误状态
     * 在加载失败时调用
     */
    public void showLoadError() {
        // Shows the error footer; the next idle scroll to the bottom requests the page again.
        onLoadMoreFailed();
        Logger.msg("Failed to load gifts");
    }

    /**
     * 设置没有更多数据
     * 用于表示已加载全部数据
     */
    public void setNoMoreData() {
        // Shows the end footer and stops further requests until setCanLoadMore or showLoadError is
        // called.
        onLoadMoreReachedEnd();
        Logger.msg("No more gifts");
    }

    /**
     * 设置可以加载更多状态
     * 用于加载完成后允许继续加载
     */
    public void setCanLoadMore() {
        // Clears isLoading, so the next idle scroll at the bottom loads the next page.
        onLoadMoreCompleted();
        Logger.msg("可以加载更多礼包");
    }

    /**
     * 设置加载更多回调
     *
     * @param listener 加载更多监听器
     */
    public void setLoadMoreCallback(BaseListAdapter.LoadMoreListener listener) {
        this.loadMoreCallback = listener;
        if (associatedListView != null) {
            // Calling this again after binding reinstalls the scroll listener with the new
            // callback; a null callback still adds the footer row but requests nothing.
            enableLoadMore(associatedListView, listener);
        }
    }

    /**
     * 设置按钮点击回调
     *
     * @param listener 按钮点击监听器
     */
    public void setButtonClickCallback(BaseListAdapter.ButtonClickListener listener) {
        this.buttonClickCallback = listener;
        // The ids are needed too; without them the callback waits for setButtonClickIds.
        if (associatedListView != null && buttonClickIds != null) {
            setClickableViewIds(buttonClickIds);
            setButtonClickListener(listener);
        }
    }

    /**
     * 设置可点击的按钮ID
     *
     * @param ids 按钮ID数组
     */
    public void setButtonClickIds(String[] ids) {
        // Stored by reference, but setClickableViewIds copies the ids, so edits to the array after
        // registration are not seen.
        this.buttonClickIds = ids;
        if (associatedListView != null && buttonClickCallback != null) {
            setClickableViewIds(ids);
            setButtonClickListener(buttonClickCallback);
        }
    }

    /**
     * 获取礼包数量
     *
     * @return 礼包总数
     */
    public int getGiftCount() {
        // Counts gifts only, leaving out the footer row that getCount adds when load more is on.
        return dataList != null ? dataList.size() : 0;
    }
}
