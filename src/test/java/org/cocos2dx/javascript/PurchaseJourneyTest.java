/*
 * Walks a purchase from AppActivity.checkBalanceEnoughForPay through PayActivity, the
 * WebPayActivity page and the confirm dialog to the engine's native success or error call, which
 * the tests detect as log messages. Activities are built by hand from the intents the game
 * records. Payment and order-check requests are read back from StandInServer, whose markPaid
 * decides how an order check answers. Order checks run on main-looper timers, so idle and waitFor
 * move Robolectric's clock to let retries and five-second polls fire, and the static lastTap is
 * shared by all taps so each one clears PaymentComponent's tap guard.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.domain.CouponBean;
import com.valnonor.sdk.ui.CouponDialog;
import com.valnonor.sdk.ui.CustomDialog;
import com.valnonor.sdk.ui.PayActivity;
import com.valnonor.sdk.ui.WebPayActivity;
import com.valnonor.sdk.util.HttpCallback;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.NetworkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import testsupport.TestApp;

/** The purchase journey from the engine's checkBalanceEnoughForPay to its purchase success or error call. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJourneyTest {
    /**
     * Log messages of the two native calls that end a purchase; exactly one of them is expected
     * per journey.
     */
    private static final String ERROR = "nativeLCMPurchaseError", SUCCESS = "nativeLCMPurchaseSuccess";
    /**
     * Wall-clock time of the last tap in milliseconds; it starts at 0, so the first tap never
     * sleeps.
     */
    private static long lastTap;

    @Test
    public void unpaidOrderEndsInPurchaseErrorAfterRetries() throws Exception {
        ActivityController<AppActivity> app = started();
        PayActivity pay = openPayScreen(app, "T-unpaid");
        String uid = AppActivity.getLIdFromUser();
        // Opening the pay screen sends a monthly_buy info request with the uid, the transaction id
        // and a 32-character lowercase hex check value. It then sends a recharge request whose
        // JSON repeats the product's name, price, uid and server URL.
        assertTrue(StandInServer.last("buy/event/monthly_buy/info").body
                .matches("uid=" + uid + "&transactionId=T-unpaid&check=[0-9a-f]{32}"));
        JSONObject recharge = new JSONObject(StandInServer.last("api/rechargeurl/get").body);
        assertEquals("Monthly card|30|" + uid + "|http://api.gameserver.example/", recharge.getString("descname") + "|"
                + recharge.getInt("price") + "|" + recharge.getString("uid") + "|" + recharge.getString("server_url"));
        // The pay methods are fetched for 30. The first method shows ¥27 against a ¥30 price with
        // a 10% discount, while method 1 shows no discount.
        assertTrue(StandInServer.last("Pay/payway").body.contains("money=30&"));
        assertEquals("Monthly card", text(pay, "tv_name"));
        assertEquals("¥27 ¥30 10% off", text(pay, "tv_amount") + " " + text(pay, "tv_price") + " " + text(pay, "tv_discount"));

        shadowOf((ListView) view(pay, "lv")).performItemClick(1);
        assertEquals("¥30 ¥30 No discount", text(pay, "tv_amount") + " " + text(pay, "tv_price") + " " + text(pay, "tv_discount"));
        String order = payOnWebPage(pay, "zfb", "Alipay", "30");
        CustomDialog confirm = (CustomDialog) ShadowDialog.getLatestDialog();
        long start = SystemClock.uptimeMillis();
        // Confirm disables itself and shows the checking text, so repeated taps cannot start a
        // second check.
        confirm.getViewById("tv_confirm").performClick();
        assertFalse(confirm.getViewById("tv_confirm").isEnabled());
        assertEquals("Checking order...", ((TextView) confirm.getViewById("tv")).getText().toString());

        // waitFor advances the main looper 250 ms per round, for up to 20 s of real time, until
        // the error call appears.
        assertTrue(waitFor(() -> TestApp.logged(ERROR), 250, 20000));
        // Four game/order checks run for this order before it gives up, with at least 6000 ms of
        // looper uptime passing since confirm, which is three gaps averaging at least 2 s each.
        assertEquals(4, count("game/order", "oid=" + order + "&"));
        assertTrue(SystemClock.uptimeMillis() - start >= 6000);
        // The unpaid result ends with a toast, the pay screen finishing and no success call.
        assertEquals("Order not paid", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertFalse(TestApp.logged(SUCCESS));
    }

    @Test
    public void orderMarkedPaidEndsInPurchaseSuccess() throws Exception {
        // Method 2 is chosen here, which pays through wx, WeChat Pay.
        PayActivity pay = openPayScreen(started(), "T-paid");
        shadowOf((ListView) view(pay, "lv")).performItemClick(2);
        String order = payOnWebPage(pay, "wx", "WeChat Pay", "30");
        // Marking the order paid before confirm makes the first check succeed, so only one
        // game/order request is sent.
        StandInServer.markPaid(order);
        ((CustomDialog) ShadowDialog.getLatestDialog()).getViewById("tv_confirm").performClick();
        assertTrue(TestApp.until(() -> TestApp.logged(SUCCESS), 10000));
        assertEquals(1, count("game/order", "oid=" + order + "&"));
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertFalse(TestApp.logged(ERROR));
    }

    @Test
    public void couponPickRecalculatesAndBackRestoresMethodPrice() throws Exception {
        ActivityController<AppActivity> app = started();
        // Claims already recorded are counted first, so the wait below looks for exactly two more.
        int claims = count("home/getyouhuiquan", "") + 2;
        for (int id = 1; id <= 2; id++) {  // 1: ¥5 off from ¥30, 2: ¥10 off from ¥60
            // The callbacks are empty; the test waits on the server's record of the claims instead
            // of on their results.
            NetworkManager.getInstance().claimCoupon(id, new HttpCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult data) {
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
        assertTrue(TestApp.until(() -> count("home/getyouhuiquan", "") == claims, 10000));
        PayActivity pay = openPayScreen(app, "T-coupon");
        shadowOf((ListView) view(pay, "lv")).performItemClick(1);

        // The tap opens the coupon dialog, which loads its list asynchronously for the current
        // price of 30.
        tap(view(pay, "tv_coupon"));
        CouponDialog dialog = (CouponDialog) ShadowDialog.getLatestDialog();
        ListView coupons = dialog.getViewById("lv");
        assertTrue(TestApp.until(() -> coupons.getAdapter() != null && coupons.getCount() >= 2, 10000));
        assertTrue(StandInServer.last("Pay/youhuiquan").body.contains("money=30&"));
        // Coupon 2 needs ¥60, so at ¥30 its av is 0; picking it keeps the dialog open and applies
        // nothing.
        assertEquals(0, ((CouponBean) coupons.getItemAtPosition(1)).getAv());
        shadowOf(coupons).performItemClick(1);
        assertTrue(dialog.isShowing());
        assertEquals("", text(pay, "tv_coupon"));

        // Coupon 1 closes the dialog, shows -5 and asks Pay/jisuan for a new price with djqid=1,
        // giving ¥25.
        shadowOf(coupons).performItemClick(0);
        assertFalse(dialog.isShowing());
        assertEquals("-5", text(pay, "tv_coupon"));
        assertTrue(TestApp.until(() -> "¥25".equals(text(pay, "tv_amount")), 10000));
        assertTrue(StandInServer.last("Pay/jisuan").body.contains("zftype=zfb&money=30&djqid=1&"));
        shadowOf((ListView) view(pay, "lv")).performItemClick(2);   // another method drops the coupon
        assertEquals("", text(pay, "tv_coupon"));
        assertEquals("¥30", text(pay, "tv_amount"));
        assertNull(pay.paymentComponent.selectedCoupon);

        // Tapping again builds a new dialog instance rather than reusing the first; tv_back closes
        // it without changing coupon or amount.
        tap(view(pay, "tv_coupon"));
        CouponDialog again = (CouponDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        again.getViewById("tv_back").performClick();
        assertFalse(again.isShowing());
        assertEquals("", text(pay, "tv_coupon"));
        assertEquals("¥30", text(pay, "tv_amount"));
    }

    @Test
    public void cancelEndsUnpaidInErrorButPaidInSuccessAndOtherResultsCloseSilently() throws Exception {
        ActivityController<AppActivity> app = started();
        PayActivity pay = openPayScreen(app, "T-cancel");
        shadowOf((ListView) view(pay, "lv")).performItemClick(1);
        String order = payOnWebPage(pay, "zfb", "Alipay", "30");
        // Cancel while the check that confirm started waits to retry: only the cancel's check ends it.
        CustomDialog confirm = (CustomDialog) ShadowDialog.getLatestDialog();
        confirm.getViewById("tv_confirm").performClick();
        PayActivity first = pay;
        // A retry count of 1 means the first check has come back unpaid and a retry is pending
        // when cancel is pressed.
        assertTrue(TestApp.until(() -> first.paymentComponent.paymentQueryRetryCount == 1, 10000));
        confirm.getViewById("tv_cancel").performClick();
        // Cancel runs its own check, which finds the order unpaid and ends in the error call with
        // a different toast.
        assertTrue(TestApp.until(() -> TestApp.logged(ERROR), 10000));
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
        // Three more seconds of looper time pass; still only two checks and one error log show the
        // pending retry was dropped, not run.
        waitFor(() -> false, 250, 3000);
        assertEquals(2, count("game/order", "oid=" + order + "&"));
        assertEquals(1, ShadowLog.getLogs().stream().filter(l -> ERROR.equals(l.msg)).count());
        assertTrue(pay.isFinishing());

        // openPayScreen paused the game, so it is resumed before each further journey.
        app.resume();
        pay = openPayScreen(app, "T-cancel-paid");
        shadowOf((ListView) view(pay, "lv")).performItemClick(1);
        // With the order paid, cancel's check ends in the success call instead.
        StandInServer.markPaid(payOnWebPage(pay, "zfb", "Alipay", "30"));
        ((CustomDialog) ShadowDialog.getLatestDialog()).getViewById("tv_cancel").performClick();
        assertTrue(TestApp.until(() -> TestApp.logged(SUCCESS), 10000));
        assertTrue(pay.isFinishing());

        app.resume();
        pay = openPayScreen(app, "T-closed");
        shadowOf((ListView) view(pay, "lv")).performItemClick(1);
        // Tapping pay without payOnWebPage lets the web page's result be RESULT_CANCELED directly.
        tap(view(pay, "btn"));
        ShadowActivity.IntentForResult web = nextStarted(WebPayActivity.class);
        ShadowLog.clear();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A cancelled web page result finishes the pay screen with no new dialog and neither
        // native call.
        shadowOf(pay).receiveResult(web.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> false, 250, 1000);
        assertTrue(pay.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(TestApp.logged(SUCCESS) || TestApp.logged(ERROR));

        // The network is down when the order is made: the game hears of the failure.
        app.resume();
        PayActivity offline = openPayScreen(app, "T-offline");
        // The order request goes out while http.proxyPort is 9, so it cannot connect; the finally
        // restores the previous value for later tests.
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "9");
        try {
            tap(view(offline, "btn"));
            assertTrue(TestApp.until(() -> TestApp.logged(ERROR), 10000));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        assertEquals("Connection error, please try again later", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void orderCheckEveryFiveSecondsWhileResumed() throws Exception {
        ActivityController<AppActivity> app = started();
        // Only the intent for PayActivity is taken, and the activity is never built, yet
        // check/T-poll requests start.
        AppActivity.checkBalanceEnoughForPay(product(), "T-poll");
        assertNotNull(nextStarted(PayActivity.class));
        assertTrue(TestApp.until(() -> count("check/T-poll", "") == 1, 10000));
        // While the game is paused no checks are sent, even across 15 s of looper time.
        app.pause();
        idle(15000);
        assertEquals(1, count("check/T-poll", ""));
        app.resume();
        // After resume a check comes every 5000 ms: at 4900 ms the count is still n-1, and 100 ms
        // later it is n. After twenty checks the error call is logged and no further checks go
        // out.
        for (int n = 2; n <= 20; n++) {
            idle(4900);
            assertEquals(n - 1, count("check/T-poll", ""));
            assertFalse(TestApp.logged(ERROR));
            idle(100);
            assertEquals(n, count("check/T-poll", ""));
        }
        assertTrue(TestApp.logged(ERROR));
        idle(20000);
        assertEquals(20, count("check/T-poll", ""));

        AppActivity.checkBalanceEnoughForPay(product(), "T-poll-paid");
        assertNotNull(nextStarted(PayActivity.class));
        assertTrue(TestApp.until(() -> count("check/T-poll-paid", "") == 1, 10000));
        // Once the order is paid, the next check at 5 s reports success, and polling stops at two
        // checks.
        StandInServer.markPaid("T-poll-paid");
        idle(5000);
        assertTrue(TestApp.logged(SUCCESS));
        idle(20000);
        assertEquals(2, count("check/T-poll-paid", ""));
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app, accepts the privacy dialog and logs in as player1 on the login screen. */
    private static ActivityController<AppActivity> started() {
        ActivityController<AppActivity> app = TestApp.start();
        // Login must complete within 15 s, so every journey starts with a logged-in uid for
        // product() to embed.
        assertTrue(TestApp.login(app.get(), "player1", "pass123", 15000));
        return app;
    }

    /**
     * Builds the product JSON the engine passes: server URL, ptype 1, the logged-in uid, name
     * Monthly card and jb 30, the price later shown as ¥30.
     */
    private static String product() {
        return "{\"server_url\":\"http://api.gameserver.example/\",\"ptype\":\"1\",\"uid\":\"" + AppActivity.getLIdFromUser()
                + "\",\"n\":\"Monthly card\",\"jb\":30}";
    }

    /** The engine asks to pay; the pay screen opens over the game, which pauses, and loads its methods. */
    private static PayActivity openPayScreen(ActivityController<AppActivity> app, String transid) {
        AppActivity.checkBalanceEnoughForPay(product(), transid);
        ShadowActivity.IntentForResult started = nextStarted(PayActivity.class);
        // Pausing the game mimics the pay screen covering it; callers resume it before the next
        // journey.
        app.pause();
        // The PayActivity is built from the recorded intent, then the test waits until tv_amount
        // has text, which shows the pay methods have loaded.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        assertTrue(TestApp.until(() -> !text(pay, "tv_amount").isEmpty(), 10000));
        return pay;
    }

    /** Taps pay, opens the web pay page it asks for and comes back from it; returns the order number. */
    private static String payOnWebPage(PayActivity pay, String type, String title, String amount) throws Exception {
        tap(view(pay, "btn"));
        ShadowActivity.IntentForResult web = nextStarted(WebPayActivity.class);
        // WebPayActivity is started for result with request code 300, carrying the method's type
        // and title extras.
        assertEquals(300, web.requestCode);
        assertEquals(type + "|" + title, web.intent.getStringExtra("type") + "|" + web.intent.getStringExtra("title"));
        String sent = StandInServer.last("Unipay/pay").body;
        assertTrue(sent, sent.startsWith("z=" + type + "&b=" + amount + "&") && sent.contains("&y=" + transid(pay) + "&"));
        // The order number is the digits of the xx parameter in the Unipay/pay body, and the web
        // page's url extra must contain it.
        String order = sent.replaceAll(".*&xx=([0-9]+)&.*", "$1");
        assertTrue(web.intent.getStringExtra("url").contains("order=" + order));

        WebPayActivity page = Robolectric.buildActivity(WebPayActivity.class, web.intent).setup().get();
        assertEquals(title, ((TextView) view(page, "tv_title")).getText().toString());
        // The page's back button finishes it, and its result code is handed to the pay screen,
        // which then shows the confirm dialog.
        view(page, "iv_back").performClick();
        assertTrue(page.isFinishing());
        shadowOf(pay).receiveResult(web.intent, shadowOf(page).getResultCode(), null);
        CustomDialog confirm = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing() && confirm.getViewById("tv_confirm") != null);
        return order;
    }

    private static String transid(PayActivity pay) {
        // The transaction id the pay screen holds is the order info's attach value.
        return pay.paymentComponent.orderInfo.getAttach();
    }

    /** PaymentComponent ignores a tap within 2 s of its last one. */
    private static void tap(View v) throws InterruptedException {
        // Sleeps in real time until 2100 ms have passed since the previous tap, 100 ms beyond the
        // guard; a tap 500 ms ago means a 1600 ms sleep.
        long wait = lastTap + 2100 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        lastTap = System.currentTimeMillis();
        v.performClick();
    }

    private static ShadowActivity.IntentForResult nextStarted(Class<?> cls) {
        // A single-element array lets the lambda store the match.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue(TestApp.until(() -> {
            // Each poll takes the next started-for-result intent from AppActivity.mAppActivity;
            // intents for other classes are consumed and dropped, so only the first matching one
            // is returned.
            ShadowActivity.IntentForResult next = shadowOf(AppActivity.mAppActivity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent().getClassName().equals(cls.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    /** TestApp.until, moving the main looper's clock on by stepMs each round. */
    private static boolean waitFor(BooleanSupplier cond, long stepMs, long timeoutMs) {
        // Each round first moves the looper clock by stepMs, running due timers, then tests the
        // condition; the timeout is real time, counted by TestApp.until.
        return TestApp.until(() -> {
            idle(stepMs);
            return cond.getAsBoolean();
        }, timeoutMs);
    }

    private static void idle(long ms) {
        // idleFor moves the main looper's clock forward and runs every task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int count(String pathEnd, String bodyPart) {
        int n = 0;
        for (StandInServer.Received r : StandInServer.received()) {
            // A request counts if its URL ends with pathEnd and its body contains bodyPart; an
            // empty bodyPart matches every body.
            if (r.url.endsWith(pathEnd) && r.body.contains(bodyPart)) {
                n++;
            }
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V view(Activity a, String name) {
        // Views are found by name through MResource.getViewId; the unchecked cast lets callers
        // take any View subtype.
        return (V) a.findViewById(MResource.getViewId(a, name));
    }

    private static String text(Activity a, String name) {
        return ((TextView) view(a, name)).getText().toString();
    }
}
