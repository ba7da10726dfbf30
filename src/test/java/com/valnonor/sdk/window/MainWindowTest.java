/*
 * Logs in through TestApp and drives the float icon and MainWindow's own controls. It covers
 * drag-and-snap, copy, the switches, closing, real-name verification, password change, logout, web
 * pages and account cancellation. openMain logs in and calls reopen, which taps the float icon and
 * waits for MainWindow's user data. tap resets lastClickTime first so the window's one-second
 * click filter does not drop the tap. The top window is read from UConstants.windows by
 * reflection, and count tallies every request StandInServer has logged since the app started. The
 * auth test changes player2's record held statically in StandInServer and restores it in finally.
 */
package com.valnonor.sdk.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.ui.CustomDialog;
import com.valnonor.sdk.ui.WebActivity;
import com.valnonor.sdk.util.DeviceUtils;
import com.valnonor.sdk.util.UConstants;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import testsupport.TestApp;

/** The float icon and MainWindow with its own controls, driven after a real login. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
    private AppActivity app;

    @Test
    public void floatIconShowsAfterLoginSnapsToNearerEdgeAndTapOpensMainWindow() {
        login("player1", "pass123");
        FloatWindow fw = FloatWindow.instance;
        ImageView icon = fw.findViewById("iv_float");
        assertEquals(View.VISIBLE, fw.rootView.getVisibility());
        assertTrue(icon.isAttachedToWindow());
        assertNotNull(icon.getDrawable());
        // After a drop the icon snaps so half of it sits past the nearer edge: x becomes -half on
        // the left or screenWidth - half on the right.
        int half = icon.getWidth() / 2;

        drag(icon, 100, 200);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) fw.rootView.getLayoutParams();
        assertEquals(-half, lp.x);
        // y centres the icon on the touch point: a touch at y 200 gives 200 minus half its height.
        // It is clamped to screenHeight minus its height at the bottom and to 0 at the top.
        assertEquals(200 - icon.getMeasuredHeight() / 2, lp.y);
        assertTrue(UConstants.LEFT_WINDOW);
        // A drop near the right edge picks the right side and clears LEFT_WINDOW.
        drag(icon, fw.screenWidth - 10, fw.screenHeight - 5);
        assertEquals(fw.screenWidth - half, lp.x);
        assertEquals(fw.screenHeight - icon.getMeasuredHeight(), lp.y);
        assertFalse(UConstants.LEFT_WINDOW);
        drag(icon, 20, -50);
        assertEquals(0, lp.y);

        icon.performClick();
        idle(0);
        // Opening MainWindow hides the float icon.
        assertEquals(View.GONE, fw.rootView.getVisibility());
        assertTrue(top() instanceof MainWindow);
        assertTrue(top().getRootView().isAttachedToWindow());
    }

    @Test
    public void mainWindowShowsServerDataAndBackOutsideCopyAndSwitchesWork() {
        MainWindow w = openMain("player1", "pass123");
        assertEquals("player1", w.usernameText.getText().toString());
        // Account data for player1 as filled in from home/index: 0 coins, not verified, phone
        // bound, version v1.1.
        assertEquals("0", w.platformCoinText.getText().toString());
        assertFalse(w.authStatusText.isSelected());
        assertTrue(w.isPhoneBound);
        assertEquals("v1.1", w.versionText.getText().toString());
        assertEquals(View.GONE, w.findViewById("btn_welfare").getVisibility());

        tap(w, "tv_copy");
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player1", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        tap(w, "switch_auto");
        w.findViewById("switch_auto").performClick();   // a second tap within a second is dropped
        // Only the first tap counted, so the switch is on, AUTO_LOGIN is set and the stored "auto"
        // preference reads "1".
        assertTrue(w.autoLoginSwitch.isSelected());
        assertTrue(UConstants.AUTO_LOGIN);
        assertEquals("1", DeviceUtils.getSharedPreferenceString(app, "auto"));
        tap(w, "switch_auto");
        assertEquals("0", DeviceUtils.getSharedPreferenceString(app, "auto"));

        // closing the recharge panel reloads the user data
        int reloads = count("home/index");
        tap(w, "tv_ptb_charge");
        BaseWindow recharge = top();
        recharge.findViewById("iv_back").performClick();
        // The count taken before the panel opened must rise by exactly one when the panel is
        // closed.
        until(() -> count("home/index") == reloads + 1);

        tap(w, "switch_window");
        // With the float switch off, the icon stays GONE after MainWindow closes. The 400 ms idle
        // gives the close time to finish.
        assertFalse(UConstants.SHOW_WINDOW);
        assertEquals("Restart the game to show the floating button again", ShadowToast.getTextOfLatestToast());
        tap(w, "iv_back");
        idle(400);
        assertFalse(w.getRootView().isAttachedToWindow());
        assertEquals(View.GONE, FloatWindow.instance.rootView.getVisibility());

        // reopen forces the icon's root visible before tapping, because it is GONE here.
        w = reopen();
        assertFalse(w.floatWindowSwitch.isSelected());
        tap(w, "switch_window");
        assertTrue(UConstants.SHOW_WINDOW);
        tap(w, "iv_back");
        idle(400);
        assertEquals(View.VISIBLE, FloatWindow.instance.rootView.getVisibility());

        // a tap outside the panel closes every open window
        w = reopen();
        tap(w, "tv_cancellation");
        BaseWindow cancel = top();
        // Tapping MainWindow's root view closes it together with the CancellationWindow above it,
        // leaving the window list empty.
        w.getRootView().performClick();
        idle(400);
        assertFalse(w.getRootView().isAttachedToWindow());
        assertFalse(cancel.getRootView().isAttachedToWindow());
        assertNull(top());
    }

    @Test
    public void authDialogVerifiesWithTypedNameAndIdThenTellsSo() throws Exception {
        MainWindow w = openMain("player2", "pass456");
        try {
            tap(w, "tv_password");
            // player2 has no bound phone, so the password entry only shows a toast.
            assertEquals("Please bind a phone number first", ShadowToast.getTextOfLatestToast());

            tap(w, "tv_auth");
            CustomDialog d = (CustomDialog) ShadowDialog.getLatestDialog();
            d.<EditText>getViewById("et_name").setText("Li Lei");
            d.<EditText>getViewById("et_id").setText("12345");
            d.getViewById("btn").performClick();
            // An ID of 12345 is refused: the dialog stays open and the status stays unselected.
            until(() -> "Please enter a valid name and ID number".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(d.isShowing());
            assertFalse(w.authStatusText.isSelected());

            d.<EditText>getViewById("et_id").setText("11010119900307123X");
            d.getViewById("btn").performClick();
            until(() -> !d.isShowing());
            assertTrue(w.authStatusText.isSelected());
            String body = StandInServer.last("Login/idcheck").body;
            // The body is form-encoded, so the space in the name is sent as +.
            assertTrue(body, body.contains("i=Li+Lei") && body.contains("r=11010119900307123X"));

            tap(w, "iv_back");
            idle(400);
            w = reopen();
            // Verified status is read again when the window reopens, so the selected state
            // survives.
            assertTrue(w.authStatusText.isSelected());
            tap(w, "tv_auth");
            assertEquals("Your account is verified", ShadowToast.getTextOfLatestToast());
        } finally {
            // Clears realName and idCard on player2's record in StandInServer's static ACCOUNTS
            // map. Because it runs in finally, the next test that logs in as player2 finds an
            // unverified account even after a failure here.
            Field accounts = StandInServer.class.getDeclaredField("ACCOUNTS");
            accounts.setAccessible(true);
            Object player2 = ((Map<?, ?>) accounts.get(null)).get("player2");
            for (String name : new String[]{"realName", "idCard"}) {
                Field f = player2.getClass().getDeclaredField(name);
                f.setAccessible(true);
                f.set(player2, "");
            }
        }
    }

    @Test
    public void passwordDialogSendsCodeWithCountdownAndChangesPassword() {
        MainWindow w = openMain("player1", "pass123");
        tap(w, "tv_password");
        CustomDialog d = (CustomDialog) ShadowDialog.getLatestDialog();
        Button code = d.getViewById("btn_code");
        d.<EditText>getViewById("et_phone").setText("123");
        code.performClick();
        until(() -> "Please enter a valid phone number".equals(ShadowToast.getTextOfLatestToast()));
        // The button text is unchanged, so no countdown started for an invalid phone number.
        assertEquals("Get code", code.getText().toString());

        d.<EditText>getViewById("et_phone").setText("13800000001");
        code.performClick();
        // The countdown rewrites the button text with a "Left" prefix.
        until(() -> code.getText().toString().startsWith("Left"));
        assertEquals("Verification code sent", ShadowToast.getTextOfLatestToast());

        d.<EditText>getViewById("et_password").setText("pass123");
        d.<EditText>getViewById("et_code").setText("x");
        d.getViewById("btn").performClick();
        until(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        // codeFor returns the code that StandInServer issued for that phone number.
        d.<EditText>getViewById("et_code").setText(StandInServer.codeFor("13800000001"));
        d.getViewById("btn").performClick();
        until(() -> !d.isShowing());
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertTrue(StandInServer.last("user/changePassword").body.contains("username=player1"));

        tap(w, "tv_password");
        CustomDialog again = (CustomDialog) ShadowDialog.getLatestDialog();
        // The back icon dismisses the dialog at once, without any idle.
        again.getViewById("iv_back").performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void logoutClosesTheWindowAndLogsOut() {
        MainWindow w = openMain("player1", "pass123");
        tap(w, "tv_logout");
        idle(400);
        assertFalse(w.getRootView().isAttachedToWindow());
        // Logout detaches MainWindow, clears FloatWindow.instance and USERNAME, calls into the
        // game, and leaves an AlertDialog as the latest dialog.
        assertNull(FloatWindow.instance);
        assertEquals("", UConstants.USERNAME);
        assertTrue(TestApp.logged("nativeMobageUpdateExtraData"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void agreementPolicyAndAvatarOpenTheirWebPages() {
        MainWindow w = openMain("player1", "pass123");
        web(w, "tv_agreement", "User Agreement", UConstants.URL_AGREEMENT);
        web(w, "tv_policy", "Privacy Policy", UConstants.URL_POLICY);
        // The avatar page's URL carries the logged-in username as a query parameter.
        web(w, "iv_user", "User Center", "http://sdk-web.example/user/center?username=player1");
    }

    @Test
    public void cancellationRefusesWithoutDisclaimerOrPasswordThenSubmits() {
        MainWindow w = openMain("player1", "pass123");
        tap(w, "tv_cancellation");
        CancellationWindow c = (CancellationWindow) top();
        assertTrue(c.<TextView>findViewById("tv_username").getText().toString().contains("player1"));
        Button btn = c.findViewById("btn");
        // Without the disclaimer checked, and then without a password, the button only raises a
        // toast; no user/zhuxiao request is sent.
        btn.performClick();
        assertEquals("Please read and accept the disclaimer first", ShadowToast.getTextOfLatestToast());
        c.findViewById("tv_check").performClick();
        btn.performClick();
        assertEquals("Please enter password first", ShadowToast.getTextOfLatestToast());
        assertNull(StandInServer.last("user/zhuxiao"));

        c.passwordEditText.setText("nope");
        btn.performClick();
        until(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password keeps the cancellation window open.
        assertTrue(c.getRootView().isAttachedToWindow());

        c.findViewById("tv_statement").performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(UConstants.URL_AGREEMENT, page.getStringExtra("WEB_URL"));

        c.passwordEditText.setText("pass123");
        btn.performClick();
        until(() -> "Submitted, please wait for review".equals(ShadowToast.getTextOfLatestToast()));
        idle(400);
        assertFalse(c.getRootView().isAttachedToWindow());
        // After submitting, CancellationWindow closes and MainWindow is the top window again.
        assertSame(w, top());
    }

    // ---- helpers

    /** Starts the app, accepts the privacy dialog and logs in on the login screen as a user does. */
    private void login(String user, String password) {
        app = TestApp.start().get();
        assertTrue(TestApp.login(app, user, password, 8000));
        assertNotNull(FloatWindow.instance);
    }

    private MainWindow openMain(String user, String password) {
        login(user, password);
        return reopen();
    }

    /** Taps the float icon and waits for MainWindow's home/index data. */
    private MainWindow reopen() {
        // Earlier steps may have left the icon GONE, so it is made visible before tapping it.
        FloatWindow.instance.rootView.setVisibility(View.VISIBLE);
        FloatWindow.instance.findViewById("iv_float").performClick();
        MainWindow w = (MainWindow) top();
        w.usernameText.setText("");   // written again only by the home/index reply
        until(() -> w.usernameText.getText().length() > 0);
        idle(400);
        return w;
    }

    /** A user's tap, more than a second after the last one. */
    private static void tap(BaseWindow w, String id) {
        // Zeroing lastClickTime makes the click count as more than a second after the previous
        // one.
        w.lastClickTime = 0;
        w.findViewById(id).performClick();
        idle(0);
    }

    private void web(MainWindow w, String id, String title, String url) {
        tap(w, id);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("WEB_URL"));
        Activity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // A plain Activity needs an int id, so the id is looked up by name through id().
        assertEquals(title, ((TextView) page.findViewById(id("tv_title"))).getText().toString());
    }

    private static void drag(View v, float x, float y) {
        // A move to (x, y) and an up at the same point, with no down event and event times of 0.
        // The assertions after each drag check the snapped position.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    private int id(String name) {
        // Returns 0 when no id with that name exists in the app's package.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static BaseWindow top() {
        try {
            Field f = UConstants.class.getDeclaredField("windows");
            f.setAccessible(true);
            List<?> windows = (List<?>) f.get(null);
            // Returns null on an empty list, which the outside-tap check relies on.
            return windows.isEmpty() ? null : (BaseWindow) windows.get(windows.size() - 1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int count(String path) {
        int n = 0;
        for (StandInServer.Received r : StandInServer.received()) {
            // contains matches anywhere in the URL and counts from the start of the app. Callers
            // therefore compare counts taken before and after an action.
            n += r.url.contains("/" + path) ? 1 : 0;
        }
        return n;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due; 0 runs only
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until cond holds, for up to 5 s of real time. */
    private static void until(BooleanSupplier cond) {
        assertTrue("timed out", TestApp.until(cond, 5000));
    }
}
