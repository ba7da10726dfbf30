/*
 * Logs in as player2 before each test and opens MainWindow from the float icon. Each test then
 * taps one entry and drives the panel it opens: coupons, gifts, recharge, schedule, trade,
 * messages, sub-accounts or strategy. The top window is read by reflection as the last entry of
 * UConstants' private static windows list. Network effects are checked through StandInServer's
 * request log, counted only from mark onward. Replies arrive asynchronously and are awaited with
 * until; idleAWhile gives a request that must not be sent time to appear before it is counted.
 */
package com.valnonor.sdk.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.domain.CouponBean;
import com.valnonor.sdk.domain.GiftResult;
import com.valnonor.sdk.domain.SupListResult;
import com.valnonor.sdk.ui.CustomDialog;
import com.valnonor.sdk.ui.WebActivity;
import com.valnonor.sdk.util.UConstants;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.op.qicheng.R;
import standin.StandInServer;
import testsupport.TestApp;

/** Each panel opened from MainWindow as the player taps it after logging in and tapping the float icon. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowPanelsTest {
    private AppActivity app;
    private MainWindow main;
    /**
     * Size of StandInServer's request list once MainWindow is open. count starts from this index,
     * so requests made during login and MainWindow's own loading are excluded.
     */
    private int mark;

    @Before
    public void logInAndOpenMainWindow() {
        app = TestApp.start().get();
        assertTrue(TestApp.login(app, "player2", "pass456", 8000));
        // The float icon appears only some time after login, so clicking it is only valid once the
        // instance exists and its root view is shown.
        until(() -> FloatWindow.instance != null && FloatWindow.instance.rootView.isShown());
        FloatWindow.instance.findViewById("iv_float").performClick();
        main = top(MainWindow.class);
        mark = StandInServer.received().size();
    }

    @Test
    public void couponTapUsesItWithWaitingDialogAndReloads_myCouponsListsIt() {
        CouponListWindow w = open("tv_coupon", CouponListWindow.class);
        // Tapping before the reply lands would hit an empty list, so the test waits for all four
        // rows.
        until(() -> w.couponListAdapter.getCount() == 4);
        ListView lv = w.findViewById("lv");
        // Row 0 is the coupon with cid 1, as the body check below shows. The waiting dialog is
        // already showing right after the tap, before any reply arrives.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        CustomDialog wait = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("Please wait...", ((TextView) wait.getViewById("tv")).getText().toString());
        // The dialog closing and row 0's av dropping to 0 both depend on the use request and the
        // list reload, so the two are awaited together.
        until(() -> !wait.isShowing() && ((CouponBean) w.couponListAdapter.getItem(0)).getAv() == 0);
        assertTrue(StandInServer.last("home/useyouhuiquan").body.contains("cid=1"));
        assertEquals("Coupon claimed", ShadowToast.getTextOfLatestToast());
        // Two list requests: the first load and the reload after the coupon is used.
        assertEquals(2, count("home/youhuiquan"));

        ((TextView) w.findViewById("tv_more")).performClick();
        MyCouponWindow mine = top(MyCouponWindow.class);
        assertEquals("My Coupons", ((TextView) mine.findViewById("tv_title")).getText().toString());
        // The coupon used above is the only entry in My Coupons.
        until(() -> mine.couponAdapter.getCount() == 1);
        assertEquals(1, ((CouponBean) mine.couponAdapter.getItem(0)).getCid());
    }

    @Test
    public void giftClaimShowsCodeAndCopyCopiesIt_pagingStopsAtTheLastPage() {
        GiftListWindow w = open("tv_gift", GiftListWindow.class);
        // The first page holds ten gifts; the second page adds two, for twelve.
        until(() -> w.giftListAdapter.getDataList().size() == 10);
        ListView lv = w.findViewById("lv");
        TextView btn = lv.getChildAt(0).findViewById(R.id.btn);
        assertEquals("Claim", btn.getText().toString());
        btn.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        GiftResult.ListsBean gift = (GiftResult.ListsBean) w.giftListAdapter.getItem(0);
        // gift is the adapter's own item, so a getstatus of 1 shows that the claim reply updated
        // that item.
        until(() -> gift.getGetstatus() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Claimed", ShadowToast.getTextOfLatestToast());
        assertTrue(gift.getCode().startsWith("GIFT1-"));
        // The row is rebound after the claim, so its button is looked up again and now reads Copy.
        TextView copy = lv.getChildAt(0).findViewById(R.id.btn);
        assertEquals("Copy", copy.getText().toString());
        assertEquals("Gift code: " + gift.getCode(), ((TextView) lv.getChildAt(0).findViewById(R.id.tv_code)).getText().toString());
        copy.performClick();
        ClipboardManager cb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the bare code, without the "Gift code: " prefix that the row shows.
        assertEquals(gift.getCode(), cb.getPrimaryClip().getItemAt(0).getText().toString());

        // This scroll loads page 2. Twelve rows with isReachedEnd set means paging has stopped, so
        // the second scroll below must send no third request.
        scrollToEnd(lv);
        until(() -> w.giftListAdapter.getDataList().size() == 12);
        assertTrue(StandInServer.last("home/libao").body.contains("page=2"));
        assertTrue(w.giftListAdapter.isReachedEnd);
        scrollToEnd(lv);
        idleAWhile();
        assertEquals(2, count("home/libao"));
    }

    @Test
    public void rechargeFillsAmountAndPaysByAlipayOrWechat() {
        RechargeWindow w = open("tv_ptb_charge", RechargeWindow.class);
        // The platform-coin field shows ten times the amount: 10 gives 100, 100 gives 1000 and 30
        // gives 300.
        assertEquals("10", w.amountEditText.getText().toString());
        assertEquals("100", text(w, "tv_ptb"));
        ((View) w.findViewById("tv3")).performClick();
        assertEquals("100", w.amountEditText.getText().toString());
        assertEquals("1000", text(w, "tv_ptb"));
        assertEquals("100", text(w, "tv_amount"));
        w.amountEditText.setText("30");
        assertEquals("300", text(w, "tv_ptb"));

        ((View) w.findViewById("tv_alipay")).performClick();
        until(() -> TestApp.logged("支付宝支付数据"));
        // A trailing & is stripped before comparing, so the body matches whether or not it ends
        // with one. The second method checks only the prefix.
        assertEquals("param1=zfb&param2=30", StandInServer.last("payment/recharge").body.replaceAll("&$", ""));
        ((View) w.findViewById("tv_wechat")).performClick();
        until(() -> TestApp.logged("微信支付数据"));
        assertTrue(StandInServer.last("payment/recharge").body.startsWith("param1=wx&param2=30"));
    }

    @Test
    public void rechargeRefusesEmptyZeroAndNonNumericAmounts() {
        RechargeWindow w = open("tv_ptb_charge", RechargeWindow.class);
        // Each pair is a typed amount and the toast it must raise. None of them may reach
        // payment/recharge, which is counted after idleAWhile so that a late request would still
        // be seen.
        String[][] cases = {{"", "Please enter amount"}, {"0", "Amount must be greater than 0"},
                {"abc", "Please enter a valid amount"}};
        for (String[] c : cases) {
            w.amountEditText.setText(c[0]);
            ((View) w.findViewById("tv_alipay")).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        idleAWhile();
        assertEquals(0, count("payment/recharge"));
    }

    @Test
    public void scheduleTabsReloadPageOneOfTheirTypeAndScrollLoadsTheNextPage() {
        ScheduleWindow w = open("tv_schedule", ScheduleWindow.class);
        until(() -> w.scheduleAdapter.getDataList().size() == 10);
        // The primary tab sends time=0 and the secondary tab time=-1, both starting at d=1. The
        // first server name (S13 or S12) tells the two lists apart.
        assertTrue(StandInServer.last("home/qd").body.contains("time=0&d=1"));
        assertEquals("S13", w.scheduleAdapter.getDataList().get(0).getServername());
        scrollToEnd(w.findViewById("lv"));
        until(() -> w.scheduleAdapter.getDataList().size() == 12);
        assertTrue(StandInServer.last("home/qd").body.contains("time=0&d=2"));

        w.secondaryTabButton.performClick();
        assertTrue(w.secondaryTabButton.isSelected());
        assertFalse(w.primaryTabButton.isSelected());
        until(() -> w.scheduleAdapter.getDataList().size() == 10);
        assertTrue(StandInServer.last("home/qd").body.contains("time=-1&d=1"));
        assertEquals("S12", w.scheduleAdapter.getDataList().get(0).getServername());

        // Tapping the selected tab changes nothing.
        int sent = count("home/qd");
        w.secondaryTabButton.performClick();
        assertTrue(w.secondaryTabButton.isSelected());
        // Any reload would be asynchronous, so the test waits before counting.
        idleAWhile();
        assertEquals(sent, count("home/qd"));

        // The next page of this tab is asked for, then the player switches back before it comes:
        // only the other tab's first page shows.
        w.scheduleAdapter.loadMoreListener.onLoadMore();
        w.primaryTabButton.performClick();
        // sent + 2 means both requests went out: the page-2 request of the secondary tab and the
        // page-1 request of the primary tab. The late page-2 reply must then be dropped, leaving
        // ten rows starting with S13, with currentPage reading 2.
        until(() -> count("home/qd") == sent + 2);
        idleAWhile();
        assertEquals(10, w.scheduleAdapter.getDataList().size());
        assertEquals("S13", w.scheduleAdapter.getDataList().get(0).getServername());
        assertEquals(2, w.currentPage);
    }

    @Test
    public void tradeIsPagedAndARowOpensTheTradeDetailPage() {
        TradeWindow w = open("tv_trade", TradeWindow.class);
        until(() -> w.tradeAdapter.getDataList().size() == 10);
        ListView lv = w.findViewById("lv");
        scrollToEnd(lv);
        until(() -> w.tradeAdapter.getDataList().size() == 12);
        assertTrue(StandInServer.last("home/jy").body.contains("page=2"));

        // The list has scrolled while paging, so the tapped child is matched with the first
        // visible position. Only the started intent's title and url extras are checked.
        lv.performItemClick(lv.getChildAt(0), lv.getFirstVisiblePosition(), 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Trade Details", intent.getStringExtra("title"));
        assertEquals(UConstants.URL_TRADE_DETAIL, intent.getStringExtra("url"));
    }

    @Test
    public void messagesArePagedUntilTheStatusIsNotOne() {
        MessageListWindow w = open("tv_message", MessageListWindow.class);
        assertEquals("System Message", text(w, "tv_title"));
        until(() -> w.messageListAdapter.getMessageCount() == 10);
        ListView lv = w.findViewById("lv");
        scrollToEnd(lv);
        // Page 2 adds three messages to the first ten, for 13.
        until(() -> w.messageListAdapter.getMessageCount() == 13);
        assertTrue(StandInServer.last("home/message").body.contains("page=2"));
        scrollToEnd(lv);
        // The third scroll sends page 3. Its reply ends paging with a toast and adds nothing, so
        // the later scroll sends no fourth request and the total stays at three.
        until(() -> w.messageListAdapter.isReachedEnd);
        assertEquals("No more messages", ShadowToast.getTextOfLatestToast());
        assertEquals(13, w.messageListAdapter.getMessageCount());
        scrollToEnd(lv);
        idleAWhile();
        assertEquals(3, count("home/message"));
    }

    @Test
    public void subAccountRowEditsTheNicknameAndReloads() {
        SubAccountWindow w = open("tv_accounts", SubAccountWindow.class);
        until(() -> w.subAccountAdapter.getCount() == 2);
        ListView lv = w.findViewById("lv");
        // Row 1 is the second sub-account, whose id player2_2 appears in the edit request.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Edit Sub-Account", ((TextView) dialog.getViewById("tv_title")).getText().toString());
        ((EditText) dialog.getViewById("et")).setText("Farm");
        dialog.getViewById("btn").performClick();
        until(() -> !dialog.isShowing());
        assertEquals("Nickname changed", ShadowToast.getTextOfLatestToast());
        String body = StandInServer.last("login/editSubAccount").body;
        // The body must start with the logged-in username and carry both the typed nickname and
        // the sub-account id.
        assertTrue(body.startsWith("username=player2&") && body.contains("nickname=Farm&subAccount=player2_2"));
        until(() -> "Farm".equals(((SupListResult.DataBean) w.subAccountAdapter.getItem(1)).getNickname()));
        // Two list requests: the panel's first load and the reload after the edit.
        assertEquals(2, count("login/xiaohao"));
    }

    @Test
    public void strategyOpensNewsAndGuidesPaged() {
        View entry = main.findViewById("tv_strategy");
        // This entry's click listener is set later than the others, so the test waits until it is
        // a StrategyListClickListener before tapping.
        until(() -> shadowOf(entry).getOnClickListener() instanceof MainWindow.StrategyListClickListener);
        StrategyWindow w = open("tv_strategy", StrategyWindow.class);
        assertEquals("News & Guides", text(w, "tv_title"));
        until(() -> w.strategyAdapter.getDataList().size() == 10);
        assertTrue(StandInServer.last("home/gl").body.contains("leixing=6&page=1"));
        scrollToEnd(w.findViewById("lv"));
        until(() -> w.strategyAdapter.getDataList().size() == 12);
        assertTrue(StandInServer.last("home/gl").body.contains("leixing=6&page=2"));
        // Page 2 brings only two more guides and marks the end, the same pattern as the gift list.
        assertTrue(w.strategyAdapter.isReachedEnd);
    }

    /**
     * Taps the entry and idles the main looper so that work posted by the click runs, then casts
     * the top window to cls. The cast throws if another window is on top.
     */
    private <W extends BaseWindow> W open(String entry, Class<W> cls) {
        ((View) main.findViewById(entry)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return top(cls);
    }

    private static String text(BaseWindow w, String id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    /** The player drags the list to its end and lets go. */
    private static void scrollToEnd(ListView lv) {
        // The selection is moved to the last row and laid out. Then comes a down, ten moves of 10
        // px each, 50 ms apart, and an up 100 px above the start at 600 ms, which makes an upward
        // drag. Idling for 1 s lets the callbacks that follow it run.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        float x = lv.getWidth() / 2f, y = lv.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 50, MotionEvent.ACTION_MOVE, x, y - k * 10, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Requests to pathEnd since MainWindow opened. */
    private int count(String pathEnd) {
        List<StandInServer.Received> all = StandInServer.received();
        // endsWith("/" + pathEnd) matches ".../home/libao" but not a path that merely contains it,
        // and the subList skips everything before mark.
        return (int) all.subList(mark, all.size()).stream().filter(r -> r.url.endsWith("/" + pathEnd)).count();
    }

    /** Gives a request that should not have been sent time to show up. */
    private static void idleAWhile() {
        // The condition is never true, so this always waits the full 500 ms and its result is
        // ignored.
        TestApp.until(() -> false, 500);
    }

    private static void until(BooleanSupplier condition) {
        // Fails with "timed out" if the condition does not hold within 8 s.
        assertTrue("timed out", TestApp.until(condition, 8000));
    }

    @SuppressWarnings("unchecked")
    private static <W extends BaseWindow> W top(Class<W> cls) {
        try {
            // windows is a private static field; its last element is taken as the top window. An
            // empty list makes get throw.
            Field f = UConstants.class.getDeclaredField("windows");
            f.setAccessible(true);
            List<BaseWindow> windows = (List<BaseWindow>) f.get(null);
            return cls.cast(windows.get(windows.size() - 1));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
