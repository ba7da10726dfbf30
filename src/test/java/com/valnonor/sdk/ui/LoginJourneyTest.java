/*
 * Robolectric tests of the account login journey. It starts with the privacy dialog on app start,
 * then the LoginActivity that AppActivity starts once the user agrees. From there it covers login,
 * registration of an unknown user, login history, auto login and password reset. Robolectric only
 * records started activities, so each test takes the next started intent and builds that activity
 * itself. Requests are checked by counting and decoding what StandInServer received, and
 * completion is shown by the engine's login-complete log line that TestApp captures.
 */
package com.valnonor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.game.loginsdk.CHSDK;
import com.valnonor.sdk.db.LoginUserDao;
import com.valnonor.sdk.domain.LoggedUser;
import com.valnonor.sdk.util.DeviceUtils;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.FloatWindow;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.TestApp;

/** The login journey from AppActivity's start to the engine's login-complete call, and its branches. */
@RunWith(RobolectricTestRunner.class)
public class LoginJourneyTest {

    /**
     * Set by each start so startedLogin can read the intents that this activity started.
     */
    private AppActivity app;

    @Test
    public void firstStartReachesEngineLoginComplete() {
        app = TestApp.start().get();
        // On a first start the privacy dialog is the latest dialog shown.
        PrivacyPolicyDialog privacy = (PrivacyPolicyDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        TextView text = privacy.getViewById("tv");
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals("Terms", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        assertEquals("Policy", spanned.subSequence(spanned.getSpanStart(links[1]), spanned.getSpanEnd(links[1])).toString());
        // Clicking the policy link starts WebActivity with the page address in the WEB_URL extra.
        // Building that activity then checks that its WebView loaded exactly that address.
        links[1].onClick(text);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(shadowOf((android.webkit.WebView) page.findViewById("web")).getLastLoadedUrl(), web.getStringExtra("WEB_URL"));

        // Counted before agreeing, so the wait below sees the info request that the agreement
        // triggers.
        int infos = count("Sdkhome/info");
        LoginActivity login = agree();
        assertTrue(TestApp.until(() -> count("Sdkhome/info") > infos, 5000));
        // The agreement is remembered as the first preference set to 1.
        assertEquals("1", DeviceUtils.getSharedPreferenceString(app, "first"));

        type(login, "player1", "pass123");
        int logs = count("index/adddllog");
        login.loginComponent.<View>findViewById("btn").performClick();
        assertTrue(TestApp.await("nativeMobageLoginComplete", 15000));
        // The adddllog request may arrive after the login-complete line, so it is awaited
        // separately.
        assertTrue(TestApp.until(() -> count("index/adddllog") > logs, 5000));

        // These are the decoded form fields. The three device fields must match the DEVICE_INFO
        // values gathered at start.
        Map<String, String> sent = form(StandInServer.last("login/dologin").body);
        assertEquals("player1", sent.get("z"));
        assertEquals("pass123", sent.get("b"));
        assertEquals(UConstants.DEVICE_INFO.devicename, sent.get("p"));
        assertEquals(UConstants.DEVICE_INFO.deviceinfo, sent.get("s"));
        assertEquals(UConstants.DEVICE_INFO.imeil, sent.get("e"));
        // A successful login is saved as the last user, password included, and becomes the current
        // USERNAME.
        LoggedUser saved = new LoginUserDao(app).getLastLoggedUser();
        assertEquals("player1", saved.username);
        assertEquals("pass123", saved.password);
        assertEquals("player1", UConstants.USERNAME);
        assertEquals("player1", form(StandInServer.last("index/adddllog").body).get("username"));
        assertEquals(View.VISIBLE, FloatWindow.instance.rootView.getVisibility());
        assertTrue(login.isFinishing());
        assertTrue(ShadowToast.showedToast("登录成功"));
        // After login the SDK fetches the player's data from CHSDK._getSDKUrl followed by the
        // username.
        assertTrue(TestApp.logged("getSDKData url: " + CHSDK._getSDKUrl + "/player1"));
        // The uid is a positive integer that appears unquoted in the token JSON and is followed by
        // a comma. platformUID carries the login name.
        assertTrue(Integer.parseInt(AppActivity.getLIdFromUser()) > 0);
        assertTrue(AppActivity.getLAccessToken().contains("\"uid\":" + AppActivity.getLIdFromUser() + ","));
        assertTrue(AppActivity.getLAccessToken().contains("\"platformUID\":\"player1\""));
    }

    @Test
    public void unknownChUserRegistersAndIsKnownOnASecondStartWithoutPrivacyDialog() throws Exception {
        // Makes the registration branch certain, whatever earlier tests in the run registered.
        forgetChUser("player2");
        app = TestApp.start().get();
        LoginActivity login = agree();
        type(login, "player2", "pass456");
        login.loginComponent.<View>findViewById("btn").performClick();
        assertTrue(TestApp.await("nativeMobageLoginComplete", 15000));
        // An unknown user triggers the register request before login completes.
        String post = StandInServer.last("register/common/mobile").body;
        Map<String, String> reg = form(post);
        assertEquals("player2", reg.get("platformUID"));
        // check is the MD5 of everything before &check= followed by a fixed salt. For example, a
        // body a=1&check=x is signed over a=1.
        assertEquals(md5(post.substring(0, post.indexOf("&check=")) + "YOUR_CHECK_SALT"), reg.get("check"));
        String body = StandInServer.last("api/user/reg").body;
        assertTrue(body.contains("\"thirdparty_uid\":\"player2\""));
        // The second request links the platform user to the mob and password sent in the form.
        assertTrue(body.contains("\"iphone\":\"" + reg.get("mob") + "\""));
        // The password must differ from the number sent as mob.
        assertNotEquals(reg.get("mob"), reg.get("password"));
        assertTrue(body.contains("\"password\":\"" + reg.get("password") + "\""));
        String uid = AppActivity.getLIdFromUser();
        assertTrue(body.contains("\"uid\":\"" + uid + "\""));
        assertTrue(AppActivity.getLAccessToken().contains("\"platformUID\":\"player2\""));

        // On a second start the privacy dialog is not shown again, and the login screen opens with
        // the last user filled in.
        int registrations = count("register/common/mobile");
        app = TestApp.start().get();
        // privacyDialogsShown counts across both starts, so 1 means only the first start showed
        // the dialog.
        assertEquals(1, privacyDialogsShown());
        login = startedLogin();
        assertEquals("player2", login.loginComponent.usernameEditText.getText().toString());
        assertEquals("pass456", login.loginComponent.passwordEditText.getText().toString());
        login.loginComponent.<View>findViewById("btn").performClick();
        assertTrue(TestApp.await("nativeMobageLoginComplete", 15000));
        // A known user logs in without another registration and keeps the same uid.
        assertEquals(registrations, count("register/common/mobile"));
        assertEquals(uid, AppActivity.getLIdFromUser());
    }

    @Test
    public void emptyFieldsShowTheHintsAndARefusedPasswordStays() {
        app = TestApp.start().get();
        LoginActivity login = agree();
        type(login, "", "");
        int logins = count("login/dologin");
        View btn = login.loginComponent.findViewById("btn");
        // An empty account is rejected locally, without any request.
        btn.performClick();
        assertEquals("Please enter account", ShadowToast.getTextOfLatestToast());
        type(login, "player1", "");
        // A direct click here would fall within the double-click guard and be ignored, leaving the
        // old toast in place.
        later(btn);
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server.
        assertEquals(logins, count("login/dologin"));

        type(login, "player1", "wrong");
        later(btn);
        // A rejected password keeps the screen open, saves no history and never reaches
        // loginSuccess.
        assertTrue(TestApp.until(() -> "Wrong password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertFalse(login.isFinishing());
        assertTrue(new LoginUserDao(login).getLoginHistory().isEmpty());
        assertFalse(TestApp.logged("loginSuccess"));
    }

    @Test
    public void historyFillsTheFieldsAndDeletesAUser() {
        app = TestApp.start().get();
        LoginActivity login = agree();
        UserLoginComponent component = login.loginComponent;
        // With no saved users, opening the history only shows a toast.
        component.moreOptionsIcon.performClick();
        assertEquals("No data", ShadowToast.getTextOfLatestToast());

        // Saved straight through LoginUserDao so that the popup has two rows.
        new LoginUserDao(login).saveOrUpdateUser("player1", "pass123");
        new LoginUserDao(login).saveOrUpdateUser("player2", "pass456");
        later(component.moreOptionsIcon);
        assertTrue(component.userHistoryPopup.isShowing());
        assertTrue(component.moreOptionsIcon.isSelected());
        ListView list = rows(component);
        // Row order is not assumed. first is the row index of player1, either 0 or 1.
        int first = "player1".equals(((LoggedUser) component.userHistoryAdapter.getItem(0)).username) ? 0 : 1;
        // Picking a row fills both fields, closes the popup and clears the icon's selected state.
        list.performItemClick(list.getChildAt(first), first, first);
        assertEquals("player1", component.usernameEditText.getText().toString());
        assertEquals("pass123", component.passwordEditText.getText().toString());
        assertFalse(component.userHistoryPopup.isShowing());
        assertFalse(component.moreOptionsIcon.isSelected());

        later(component.moreOptionsIcon);
        list = rows(component);
        // Clicking iv in the other row deletes player2 from storage and from the adapter, leaving
        // only player1.
        list.getChildAt(1 - first).findViewById(login.getResources().getIdentifier("iv", "id", login.getPackageName())).performClick();
        List<LoggedUser> left = new LoginUserDao(login).getLoginHistory();
        assertEquals(1, left.size());
        assertEquals("player1", left.get(0).username);
        assertEquals(1, component.userHistoryAdapter.getCount());
    }

    @Test
    public void autoLoginRunsAfterItsDelayUnlessCancelled() {
        // A saved user plus the auto preference set to 1 makes the login screen show the auto
        // login dialog.
        new LoginUserDao(RuntimeEnvironment.getApplication()).saveOrUpdateUser("player1", "pass123");
        DeviceUtils.savePreference(RuntimeEnvironment.getApplication(), "auto", "1");
        app = TestApp.start().get();
        LoginActivity login = agree();
        CustomDialog auto = login.loginComponent.autoLoginDialog;
        assertTrue(auto.isShowing());
        int logins = count("login/dologin");
        // The dialog's button cancels: the dialog closes, and no login is sent even after two
        // seconds.
        auto.getViewById("btn").performClick();
        assertFalse(auto.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(logins, count("login/dologin"));

        // Second start within the test, with the same saved user and auto login left alone this
        // time.
        app = TestApp.start().get();
        login = startedLogin();
        assertTrue(login.loginComponent.autoLoginDialog.isShowing());
        // At 1400 ms there is no login yet. By 1600 ms the dialog has closed and the login runs,
        // so the delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(logins, count("login/dologin"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(login.loginComponent.autoLoginDialog.isShowing());
        assertTrue(TestApp.await("nativeMobageLoginComplete", 15000));
        // Exactly one login request was made, the automatic one.
        assertEquals(logins + 1, count("login/dologin"));
    }

    @Test
    public void forgottenPasswordSendsCodeAndResets() {
        app = TestApp.start().get();
        LoginActivity login = agree();
        // tv_forget opens the reset dialog.
        login.loginComponent.<View>findViewById("tv_forget").performClick();
        CustomDialog phone = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(phone.isShowing());
        phone.<EditText>getViewById("et_phone").setText("123");
        TextView code = phone.getViewById("btn_code");
        // A short number is refused: the toast appears and the button keeps its label, so no
        // countdown started.
        code.performClick();
        assertTrue(TestApp.until(() -> "Please enter a valid phone number".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertEquals("Get code", code.getText().toString());

        phone.<EditText>getViewById("et_phone").setText("13800000001");
        code.performClick();
        // A valid number starts a countdown. The label changes to Left and the button stops
        // accepting clicks.
        assertTrue(TestApp.until(() -> code.getText().toString().startsWith("Left"), 10000));
        assertFalse(code.isClickable());
        // A wrong code is refused by the server, and the dialog stays open.
        phone.<EditText>getViewById("et_code").setText("x");
        phone.<EditText>getViewById("et_password").setText("pass123");
        phone.getViewById("btn").performClick();
        assertTrue(TestApp.until(() -> "Wrong verification code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertTrue(phone.isShowing());
        // StandInServer hands back the code it issued for that number.
        phone.<EditText>getViewById("et_code").setText(StandInServer.codeFor("13800000001"));
        phone.getViewById("btn").performClick();
        assertTrue(TestApp.until(() -> !phone.isShowing(), 10000));
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        // The reset request carries the phone number and the new password.
        Map<String, String> sent = form(StandInServer.last("Sdkhome/forgetpassword").body);
        assertEquals("13800000001", sent.get("phone"));
        assertEquals("pass123", sent.get("password"));

        // Reopening after the guard gives a new dialog, and iv_back closes it.
        later(login.loginComponent.findViewById("tv_forget"));
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != phone && again.isShowing());
        ((CustomDialog) again).getViewById("iv_back").performClick();
        assertFalse(again.isShowing());
    }

    // ---------------------------------------------------------------- helpers

    /** Agrees to the privacy dialog and opens the login screen AppActivity then starts. */
    private LoginActivity agree() {
        // The dialog must be the latest one shown, so call this right after a start that shows it.
        PrivacyPolicyDialog privacy = (PrivacyPolicyDialog) ShadowDialog.getLatestDialog();
        privacy.getViewById("tv_enter").performClick();
        assertFalse(privacy.isShowing());
        return startedLogin();
    }

    private LoginActivity startedLogin() {
        // getNextStartedActivity consumes the intent, so each started activity can be taken only
        // once. setup runs the built activity through to resumed.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        return login.get();
    }

    private static int privacyDialogsShown() {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            n += dialog instanceof PrivacyPolicyDialog ? 1 : 0;
        }
        return n;
    }

    private static void type(LoginActivity login, String username, String password) {
        login.loginComponent.usernameEditText.setText(username);
        login.loginComponent.passwordEditText.setText(password);
    }

    /** Clicks after the component's one-second guard against double clicks has passed. */
    private static void later(View view) {
        // 1050 ms clears the one-second guard with 50 ms to spare. A real sleep is used here
        // instead of idling the looper.
        try {
            Thread.sleep(1050);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
    }

    /** Lays out the history popup's list so its rows exist. */
    private static ListView rows(UserLoginComponent component) {
        View content = component.userHistoryPopup.getContentView();
        // The popup is measured at 600 by at most 800 pixels and laid out by hand. Without this
        // the ListView creates no child rows for the test to click.
        content.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 600, content.getMeasuredHeight());
        ListView list = content.findViewById(content.getResources().getIdentifier("lv", "id", content.getContext().getPackageName()));
        // Fails early if the layout produced no rows.
        assertNotNull(list.getChildAt(0));
        return list;
    }

    private static int count(String pathEnd) {
        int n = 0;
        for (StandInServer.Received r : StandInServer.received()) {
            // Matches only the end of the path, so host and query are ignored. For example, a path
            // /x/login/dologin counts for login/dologin.
            if (java.net.URI.create(r.url).getPath().endsWith(pathEnd)) {
                n++;
            }
        }
        return n;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            // Splits at the first = only, so a=b=c maps a to b=c. A pair with no = maps to the
            // empty string, and a repeated key keeps its last value.
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Lowercase hex of the MD5 digest of the UTF-8 bytes, two digits per byte. For example,
        // byte 10 becomes 0a.
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The stand-in keeps CH registrations for the whole run; drop one so that user is unknown again. */
    private static void forgetChUser(String thirdpartyUid) throws Exception {
        // Reads the private static user list by reflection.
        java.lang.reflect.Field field = StandInServer.class.getDeclaredField("CH_USERS");
        field.setAccessible(true);
        // Holding the class lock while removing keeps this from interleaving with code that
        // synchronizes on StandInServer.class.
        synchronized (StandInServer.class) {
            ((List<Map<String, Object>>) field.get(null)).removeIf(u -> thirdpartyUid.equals(u.get("thirdparty_uid")));
        }
    }
}
