/*
 * Robolectric tests that drive the login dialog opened by CHSDK.login. They type into its fields
 * and click buttons, idling the main looper after each click. Then they check the toasts, the
 * requests StandInServer recorded, the user exposed by AppActivity's static getters and the log
 * lines TestApp captures. Successful paths end with the dialog dismissed and the game told.
 * Refusals keep the dialog open and send no request until every local check passes.
 */
package com.game.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.op.qicheng.R;
import standin.StandInServer;
import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
public class CHLoginDialogTest {

    @Test
    public void loginFormLogsTheUserInAndTellsTheGame() throws Exception {
        AppActivity app = TestApp.start().get();
        CHSDK.getInstance(null).login();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CHDialog && d.isShowing());
        assertFalse(shadowOf(d).isCancelable());
        // The dialog cannot be dismissed by the user, and its window is exactly half the screen
        // width, using integer division. For example, a 1080 pixel wide display gives 540, and
        // 1081 also gives 540.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels / 2, d.getWindow().getAttributes().width);

        type(d, R.id.phoneEditText, "13800000001");
        type(d, R.id.passwordEditText, "pass123");
        click(d, R.id.loginButton);

        // Waits up to ten seconds for the listener's success line, because the login completes
        // asynchronously after the click.
        assertTrue(TestApp.await("onLoginSuccess  11111", 10000));
        // The login request carries the phone and password as path segments, so finding this exact
        // path shows the typed values were sent.
        assertNotNull(StandInServer.last("/api/user/get/13800000001/pass123"));
        assertTrue(TestApp.logged("nativeMobageLoginComplete"));
        assertFalse(d.isShowing());
        assertEquals("Login successful!", ShadowToast.getTextOfLatestToast());
        // The user id and the access token come from static getters on AppActivity. The token is
        // the whole user as JSON text.
        assertEquals("100001", AppActivity.getLIdFromUser());
        JSONObject user = new JSONObject(AppActivity.getLAccessToken());
        assertEquals("13800000001", user.getString("mobile"));
        assertEquals("1", user.getString("sex"));
        assertEquals("player1", user.getString("nickname"));

        // The next start reads the stored user back as it was.
        TestApp.start();
        assertEquals(user.toString(), new JSONObject(CHSDK.getInstance(null).getUserInfo().getUserInfoAsJson()).toString());
    }

    @Test
    public void registrationFormRegistersAndLogsTheUserIn() throws Exception {
        TestApp.start();
        CHSDK.getInstance(null).login();
        Dialog d = ShadowDialog.getLatestDialog();
        // One dialog holds both forms. The switch button toggles between them, and its label
        // always names the form that is not shown.
        click(d, R.id.switchButton);
        assertEquals("Register", ((TextView) d.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Login", ((Button) d.findViewById(R.id.switchButton)).getText().toString());

        type(d, R.id.registerPhoneEditText, "13900000008");
        type(d, R.id.registerPasswordEditText, "secret8");
        type(d, R.id.confirmPasswordEditText, "secret8");
        type(d, R.id.registerNicknameEditText, "Newbie");
        // Choosing female is what yields sex=0 in the registration form below.
        click(d, R.id.femaleRadioButton);
        click(d, R.id.registerButton);

        assertTrue(TestApp.await("onLoginSuccess  11111", 10000));
        assertFalse(d.isShowing());
        assertEquals("Registration successful!", ShadowToast.getTextOfLatestToast());
        // Fields are posted in this fixed order and signed by appending check, which is the MD5 of
        // the form text followed by a fixed key. Any change of field order or value encoding
        // changes the signature.
        String form = "mob=13900000008&password=secret8&sex=0&nick=Newbie";
        assertEquals(form + "&check=" + CHToolUtil.md5(form + "SIGN_KEY_PLACEHOLDER"),
                StandInServer.last("/register/common/mobile").body);
        // Registration makes two requests: the signed form request, then a JSON request that ties
        // the new uid to the chosen password.
        JSONObject reg = new JSONObject(StandInServer.last("/api/user/reg").body);
        assertEquals(AppActivity.getLIdFromUser(), reg.getString("uid"));
        assertEquals("secret8", reg.getString("password"));
        JSONObject user = new JSONObject(AppActivity.getLAccessToken());
        assertEquals("13900000008", user.getString("mobile"));
        assertEquals("0", user.getString("sex"));
        assertEquals("Newbie", user.getString("nickname"));
    }

    @Test
    public void refusalsKeepTheDialogOpenAndTellNoSuccess() {
        TestApp.start();
        // Records each thing the listener is told, to prove that a refused registration reports
        // fail and never success.
        List<String> told = new ArrayList<>();
        CHSDK.getInstance(null).setListener(new CHSDK.SDKListener() {
            public void onLoginSuccess(CHUserInfo userInfo) { told.add("success"); }
            public void onLoginFail(String error) { told.add("fail"); }
            public void onPaymentSuccess(String orderId) { }
            public void onPaymentFail(String error) { }
            public void onError(String s) { }
        });
        CHSDK.getInstance(null).login();
        Dialog d = ShadowDialog.getLatestDialog();

        // Each empty field stops the login locally with its own toast before any request goes out.
        // The account is checked first, then the password.
        click(d, R.id.loginButton);
        assertEquals("Please enter account", ShadowToast.getTextOfLatestToast());
        type(d, R.id.phoneEditText, "13800000001");
        click(d, R.id.loginButton);
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        // A password the server rejects produces an error toast. until polls for it, because the
        // reply arrives asynchronously.
        type(d, R.id.passwordEditText, "pass123#wrong");
        click(d, R.id.loginButton);
        assertTrue(TestApp.until(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()), 10000));

        click(d, R.id.switchButton);
        // Keeps the last registration request seen so far. The assertSame below proves that none
        // of the refused attempts sent a new one.
        StandInServer.Received before = StandInServer.last("/register/common/mobile");
        // Each row holds a field id, the text to type and the expected toast. Typed text
        // accumulates across rows, so each click fails on the next check in order: account,
        // password, confirmation, match, nickname, gender. In the fourth row px makes the
        // confirmation differ, and the fifth row corrects it to pw.
        Object[][] steps = {
                {0, null, "Please enter account"},
                {R.id.registerPhoneEditText, "13800000001", "Please enter password"},
                {R.id.registerPasswordEditText, "pw", "Please confirm password"},
                {R.id.confirmPasswordEditText, "px", "Passwords do not match"},
                {R.id.confirmPasswordEditText, "pw", "Please enter nickname"},
                {R.id.registerNicknameEditText, "Old", "Please select gender"}};
        for (Object[] step : steps) {
            // A null text means clicking with the form exactly as it stands.
            if (step[1] != null) {
                type(d, (Integer) step[0], (String) step[1]);
            }
            click(d, R.id.registerButton);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        assertSame(before, StandInServer.last("/register/common/mobile"));

        // With a gender chosen, every local check passes, so the request is sent for a number that
        // is already registered.
        click(d, R.id.maleRadioButton);
        click(d, R.id.registerButton);
        assertTrue(TestApp.until(() -> !told.isEmpty(), 10000));
        // Exactly one fail and no success reach the listener, and the dialog stays open for
        // another try.
        assertEquals(List.of("fail"), told);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Account already exists"));
        assertTrue(d.isShowing());

        // Switching back restores the login form and hides the registration form.
        click(d, R.id.switchButton);
        assertEquals("Login", ((TextView) d.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Register", ((Button) d.findViewById(R.id.switchButton)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.loginLayout).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.registerLayout).getVisibility());
    }

    /**
     * setText replaces the whole field, so a later type on the same field discards the earlier
     * value rather than appending.
     */
    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the listener at once. Idling the main looper then runs whatever the
     * listener posted, such as toasts or dismissals, before the test checks the result.
     */
    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
