/*
 * Drives AppActivity's static bridge methods the way the engine calls them, each test starting the
 * activity through TestApp and, where a user is needed, logging in against StandInServer. Results
 * are read from three places: requests StandInServer recorded, messages in ShadowLog, and
 * Robolectric shadows of system services, dialogs and the decor view. Work that AppActivity posts
 * to the main looper only runs once a test idles that looper, so assertions follow an idle or a
 * TestApp.until poll. Static fields such as mZoneID, isInitNeteaseSDK and FloatWindow.instance
 * carry state from one bridge call to the next within a test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.loginsdk.CHSDK;
import com.game.loginsdk.CHUserInfo;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.util.DeviceUtils;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.FloatWindow;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;
import testsupport.TestApp;

/** AppActivity's static bridges, called as the engine calls them on a started AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgesTest {

    @Test
    public void roleReportSendsSetRoleForTheLoggedInUserAndHtProtectWaitsForInit() throws Exception {
        AppActivity app = TestApp.start().get();
        assertTrue(TestApp.login(app, "player1", "pass123", 30000));
        String uid = AppActivity.getLIdFromUser();
        // Counting the existing roles first lets the later subList pick out only this test's three
        // reports, whatever earlier logins sent.
        int before = StandInServer.roles().size();
        String[] types = {"StartPlay", "CreateRole", "LevelUp"};
        for (int i = 0; i < types.length; i++) {
            // Each report uses a different zoneId (7, 8, 9) and roleLevel (1, 2, 3), so the third
            // call, LevelUp, has zoneId 9 and level 3; the zone later serves as the key that
            // matches each server record back to its call.
            AppActivity.setLExtraData(types[i], "{\"roleName\":\"Hero\",\"roleLevel\":\"" + (i + 1)
                    + "\",\"zoneId\":\"" + (7 + i) + "\",\"zoneName\":\"S" + (7 + i) + "\"}");
        }
        // Wait for the three answers too, so none is logged after the clear below.
        assertTrue(TestApp.until(() -> StandInServer.roles().size() == before + 3 && ShadowLog.getLogs().stream()
                .filter(item -> item.msg != null && item.msg.startsWith("角色信息上报")).count() == 3, 5000));
        // Records are keyed by their f field, which carries the zoneId, rather than by list
        // position, so the check holds whatever order the server received them in.
        Map<String, Map<String, String>> byZone = new HashMap<>();
        for (Map<String, String> role : StandInServer.roles().subList(before, before + 3)) {
            byZone.put(role.get("f"), role);
        }
        for (int i = 0; i < types.length; i++) {
            Map<String, String> role = byZone.get(String.valueOf(7 + i));
            // The server fields map as these asserts show: z is the login name, c the uid, d
            // roleName, e roleLevel and x zoneName.
            assertEquals("player1", role.get("z"));
            assertEquals(uid, role.get("c"));
            assertEquals("Hero", role.get("d"));
            assertEquals(String.valueOf(i + 1), role.get("e"));
            assertEquals("S" + (7 + i), role.get("x"));
        }
        // mZoneID keeps the zoneId of the last report, here 9 from LevelUp.
        assertEquals("9", AppActivity.mZoneID);

        // Clearing the log makes the following checks see only what the Logout report and the
        // failing LevelUp produce.
        ShadowLog.clear();
        // A Logout report is logged but sends no user/setRole request and leaves mZoneID at 9; a
        // LevelUp whose JSON lacks zoneId throws JSONException out of setLExtraData instead of
        // reporting.
        AppActivity.setLExtraData("Logout", "{\"zoneId\":\"3\"}");
        assertThrows(JSONException.class, () -> AppActivity.setLExtraData("LevelUp", "{\"roleName\":\"Hero\"}"));
        assertTrue(TestApp.logged("setLExtraData: Logout"));
        assertFalse(TestApp.logged("user/setRole"));
        assertEquals("9", AppActivity.mZoneID);

        // HTProtect hears role info only once initNeteaseSDK (run by the splash) has initialised it.
        Field initialised = AppActivity.class.getDeclaredField("isInitNeteaseSDK");
        // isInitNeteaseSDK is private and static, so reflection resets it to false to undo the
        // splash's initialisation; the first setGameUserInfoForNeteaseSDK then logs nothing, and
        // after initNeteaseSDK the same call reaches setRoleInfo with option=0.
        initialised.setAccessible(true);
        initialised.set(null, false);
        AppActivity.setGameUserInfoForNeteaseSDK("r1", "Hero", "3", "9", "S9");
        assertFalse(TestApp.logged("setRoleInfo"));
        AppActivity.initNeteaseSDK();
        AppActivity.setGameUserInfoForNeteaseSDK("r1", "Hero", "3", "9", "S9");
        assertTrue(TestApp.logged("setRoleInfo roleId=r1 roleName=Hero roleLevel=3 serverId=9 option=0 serverName=S9"));
    }

    @Test
    public void logoutClearsBothUsersStoresLogoutTimeForTheNextLoginAndAsksForRestart() {
        AppActivity app = TestApp.start().get();
        assertTrue(TestApp.login(app, "player2", "pass456", 30000));
        assertNotNull(FloatWindow.instance);

        // lcmLogout clears state on both sides: the engine gets its native logout and extra-data
        // calls, and the SDK user store is emptied. The uid becomes -1, the user_info_prefs_1
        // preferences are emptied, the floating window is removed and UConstants.USERNAME is
        // blanked.
        AppActivity.lcmLogout();
        assertTrue(TestApp.logged("nativeMobageLogout"));
        assertTrue(TestApp.logged("nativeMobageUpdateExtraData"));
        assertEquals("-1", AppActivity.getLIdFromUser());
        assertEquals(-1, CHSDK.getInstance(app).getUserInfo().getUid());
        assertTrue(app.getSharedPreferences("user_info_prefs_1", 0).getAll().isEmpty());
        assertNull(FloatWindow.instance);
        assertEquals("", UConstants.USERNAME);
        // The logout_time preference keeps a JSON record holding the logged-out username, for the
        // next login to send.
        String record = DeviceUtils.getSharedPreferenceString(app, "logout_time");
        assertTrue(record, record.contains("\"username\":\"player2\""));
        // The alert with this message is what the user sees; nothing restarts by itself.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("切换账号成功，请重启游戏", shadowOf(dialog).getMessage().toString());

        // The user restarts the game and logs in again: the record goes out as t/u, once.
        AppActivity again = TestApp.start().get();
        assertTrue(TestApp.login(again, "player2", "pass456", 30000));
        String body = StandInServer.last("login/dologin").body;
        assertTrue(body, body.contains("&t=player2&u="));
        assertEquals("", DeviceUtils.getSharedPreferenceString(again, "logout_time"));
    }

    @Test
    public void localNotificationsScheduleAlarmsByIdPostThemAndCancelThem() throws Exception {
        AppActivity app = TestApp.start().get();
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        // now is taken before scheduling so checkAlarm can require every first trigger to lie
        // after it.
        long now = System.currentTimeMillis();
        // Arguments are hour, minute, title, text, an empty string, then the id that becomes the
        // PendingIntent request code; lcmNotifyEverydayDelay adds a delay in seconds (90) and
        // lcmNotifyDayOfWeek a Calendar day constant before its id.
        AppActivity.lcmNotifyEveryday(8, 30, "Morning", "Stamina is full", "", 11);
        AppActivity.lcmNotifyEverydayDelay(12, 0, "Noon", "Lunch box", "", 12, 90);
        AppActivity.lcmNotifyDayOfWeek(20, 15, "Weekly", "Boss opens", "", Calendar.SATURDAY, 13);
        AppActivity.lcmNotifyOnce(21, 45, "Once", "Event ends", "", 14);

        // Four distinct ids give four alarms; the expected intervals are one day for both daily
        // calls, seven days for the weekly one and 0 for the one-shot alarm.
        Map<Integer, ScheduledAlarm> alarms = alarmsById(alarmManager);
        assertEquals(4, alarms.size());
        checkAlarm(alarms.get(11), now, 8, 30, 0, AlarmManager.INTERVAL_DAY, "Morning", "Stamina is full");
        checkAlarm(alarms.get(12), now, 12, 0, 90, AlarmManager.INTERVAL_DAY, "Noon", "Lunch box");
        checkAlarm(alarms.get(13), now, 20, 15, 0, AlarmManager.INTERVAL_DAY * 7, "Weekly", "Boss opens");
        checkAlarm(alarms.get(14), now, 21, 45, 0, 0, "Once", "Event ends");
        // The weekly alarm's first trigger must also land on the requested day, not just at the
        // requested time.
        Calendar weekly = Calendar.getInstance();
        weekly.setTimeInMillis(alarms.get(13).triggerAtTime);
        assertEquals(Calendar.SATURDAY, weekly.get(Calendar.DAY_OF_WEEK));

        // A fired alarm posts its call's notification through the manifest's receiver.
        alarms.get(14).operation.send();
        // Sending the PendingIntent only queues the broadcast; idling the main looper delivers it
        // to the receiver, which posts a notification under the same id 14 with the title and text
        // extras.
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(14);
        assertEquals("Once", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Event ends", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Cancelling by request code removes only alarm 12, while lcmNotifyClean removes every
        // remaining one.
        AppActivity.lcmNotifyCleanWithReqCode(12);
        assertEquals(new java.util.HashSet<>(List.of(11, 13, 14)), alarmsById(alarmManager).keySet());
        AppActivity.lcmNotifyClean();
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void loginAndPayWebViewsFollowTheirCallbackUrls() {
        AppActivity app = TestApp.start().get();
        ViewGroup decor = (ViewGroup) app.getWindow().getDecorView();
        // Both closes run first so the test starts with no web view, whatever an earlier start
        // left; closing when none is open must not fail.
        AppActivity.closeLoginWebView();
        AppActivity.closePayWebView();
        assertNull(webView(decor));

        AppActivity.openLoginWebView("http://sdk-web.example/h5login.html");
        WebView login = webView(decor);
        assertEquals("http://sdk-web.example/h5login.html", shadowOf(login).getLastLoadedUrl());
        // The login view fills the decor view in both directions.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, login.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, login.getLayoutParams().height);
        // A URL on the game host's gamelogin path is intercepted: the view is removed and the
        // whole URL is handed to the script's handleLoginCallback. The embedded quote checks that
        // the URL goes through JSONObject.quote, so token=a"b arrives escaped inside the JS
        // string.
        String back = "http://game.example/gamelogin?userid=7&token=a\"b";
        assertTrue(shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, back));
        assertNull(webView(decor));
        String eval = "evalString: require('h5sdk/H5SDK').handleLoginCallback(";
        assertTrue(TestApp.logged(eval + JSONObject.quote(back) + ")"));

        AppActivity.openLoginWebView("http://sdk-web.example/h5login.html");
        login = webView(decor);
        // Other game-host URLs load in the same view, which stays open, and are never passed to
        // the callback.
        assertTrue(shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, "http://game.example/help?userid=7"));
        assertEquals("http://game.example/help?userid=7", shadowOf(login).getLastLoadedUrl());
        assertEquals(login, webView(decor));
        // loginCallback posts its work to the main looper, so the view only disappears after
        // idling; it then ends like an intercepted gamelogin URL.
        app.loginCallback("http://game.example/gamelogin?userid=8&token=c");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(webView(decor));
        assertTrue(TestApp.logged(eval + JSONObject.quote("http://game.example/gamelogin?userid=8&token=c") + ")"));
        assertFalse(TestApp.logged(eval + JSONObject.quote("http://game.example/help?userid=7")));

        // The pay view loads intermediate pages in place and closes itself on a URL ending in
        // either paymentSuccess or paymentFailed, checked for both in turn.
        for (String end : new String[]{"paymentSuccess", "paymentFailed"}) {
            AppActivity.openPayWebView("http://sdk-web.example/pay.html?order=1");
            WebView pay = webView(decor);
            WebViewClient client = shadowOf(pay).getWebViewClient();
            assertTrue(client.shouldOverrideUrlLoading(pay, "http://sdk-web.example/bank.html"));
            assertEquals("http://sdk-web.example/bank.html", shadowOf(pay).getLastLoadedUrl());
            assertEquals(pay, webView(decor));
            assertTrue(client.shouldOverrideUrlLoading(pay, "http://sdk-web.example/" + end + "?order=1"));
            assertNull(webView(decor));
        }

        // With both opened, closing the login view leaves the pay view in place, and webView also
        // asserts that only one remains.
        AppActivity.openLoginWebView("http://sdk-web.example/h5login.html");
        AppActivity.openPayWebView("http://sdk-web.example/pay.html?order=2");
        AppActivity.closeLoginWebView();
        assertEquals("http://sdk-web.example/pay.html?order=2", shadowOf(webView(decor)).getLastLoadedUrl());
        AppActivity.closePayWebView();
        assertNull(webView(decor));
    }

    @Test
    public void clipboardCopiesAndReadsTheClipboardText() {
        AppActivity app = TestApp.start().get();
        ClipboardManager clipboard = app.getApplicationContext().getSystemService(ClipboardManager.class);
        // CopyToClipKeyboard writes plain text, non-ASCII included, to the application context's
        // clipboard.
        AppActivity.CopyToClipKeyboard("邀请码 QC-2024");
        assertEquals("邀请码 QC-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A clip set outside the app is read back, so GetFromClipKeyboard reads the current
        // primary clip on each call.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "copied in another app"));
        assertEquals("copied in another app", AppActivity.GetFromClipKeyboard());

        // The engine reads it from its own thread.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "copied again"));
        // The read happens on a plain thread; the AtomicReference hands its result back and until
        // polls for it for up to 5 s.
        AtomicReference<String> read = new AtomicReference<>();
        new Thread(() -> read.set(AppActivity.GetFromClipKeyboard())).start();
        assertTrue(TestApp.until(() -> read.get() != null, 5000));
        assertEquals("copied again", read.get());
    }

    @Test
    public void logoutWithNoChUserStoredStillAsksForRestart() {
        TestApp.start();
        // Logging out through ValnonorSDKManager before any user has logged in still ends in the
        // alert dialog.
        ValnonorSDKManager.getInstance().logout();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void valuesComeFromManifestMetaDataLoginAndDevice() throws Exception {
        ActivityController<AppActivity> controller = TestApp.start();
        AppActivity app = controller.get();
        // These values come from the app's manifest and meta-data.
        assertEquals("1.0", AppActivity.getAppVersion());
        assertEquals("1", AppActivity.getAppBuild());
        assertEquals("PRODUCTION", AppActivity.getEnv());
        assertEquals("YOUR_PRODUCTION_CONSUMER_SECRET", AppActivity.getConsumerSecret());
        // getConsumerSecret picks the secret by the env meta-data on each call, so changing env to
        // SANDBOX in the package info switches the result without a restart.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("env", "SANDBOX");
        assertEquals("YOUR_SANDBOX_CONSUMER_SECRET", AppActivity.getConsumerSecret());
        assertEquals("YOUR_HTPROTECT_APP_ID", AppActivity.getNeteaseSDKAppId());
        assertEquals("YOUR_HTPROTECT_GAME_KEY", AppActivity.getNeteaseSDKGameKey());
        assertEquals("YOUR_CHANNEL_NAME", AppActivity.getChannelName());
        assertEquals("OpSF", AppActivity.getLStoreType());

        // Before any login the access token is empty; after onLoginSuccess, whose effect needs the
        // main looper idled, it equals the user's getUserInfoAsJson.
        assertEquals("", AppActivity.getLAccessToken());
        CHUserInfo user = new CHUserInfo(app, 42, "tok", "player1");
        CHSDK.getInstance(app).onLoginSuccess(user);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(user.getUserInfoAsJson(), AppActivity.getLAccessToken());

        // openUrl starts an ACTION_VIEW intent for the URL, while an empty URL starts nothing.
        AppActivity.openUrl("http://sdk-web.example/news.html");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://sdk-web.example/news.html", view.getDataString());
        AppActivity.openUrl("");
        assertNull(shadowOf(app).getNextStartedActivity());
        // gotoSettings opens the app details settings screen for this package.
        AppActivity.gotoSettings("notification");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cn.op.qicheng", settings.getDataString());
        // replaceChannelInUrl swaps only the channel parameter's value and keeps the other
        // parameters in place.
        assertEquals("http://x.example/a?channel=new&x=1",
                AppActivity.replaceChannelInUrl("http://x.example/a?channel=old&x=1", "new"));

        // deleteDir removes a directory with nested subdirectories and files, leaving nothing at
        // its path.
        File dir = new File(app.getCacheDir(), "update");
        assertTrue(new File(dir, "res/img").mkdirs() && new File(dir, "res/img/a.png").createNewFile());
        AppActivity.deleteDir(dir.getPath());
        assertFalse(dir.exists());
        // The first /proc/meminfo line is MemTotal in kB; the expected value is that number
        // integer-divided by 1024, so 8,000,000 kB gives 7812.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            int kb = Integer.parseInt(reader.readLine().split("\\s+")[1]);
            assertEquals(kb / 1024, AppActivity.getAndroidMemory());
        }

        // The back button asks for confirmation with an alert instead of leaving.
        app.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());

        // getAppResumedState follows the activity lifecycle: false after pause, true again after
        // resume.
        assertTrue(AppActivity.getAppResumedState());
        controller.pause();
        assertFalse(AppActivity.getAppResumedState());
        controller.resume();
        assertTrue(AppActivity.getAppResumedState());
    }

    /**
     * Keys each scheduled alarm by its PendingIntent request code, the id passed to the lcmNotify
     * calls; a later alarm with the same code would replace an earlier one in the map.
     */
    private static Map<Integer, ScheduledAlarm> alarmsById(AlarmManager alarmManager) {
        Map<Integer, ScheduledAlarm> byId = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            byId.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        return byId;
    }

    /**
     * Trigger time minus delaySec gives the requested wall-clock time: a 12:00 alarm with delay 90
     * triggers at 12:01:30, and 12:01:30 minus 90 000 ms is 12:00:00 with zero seconds. The first
     * trigger must be after now and at most max(interval, one day) ahead, so a weekly alarm may be
     * up to seven days out and the one-shot alarm, interval 0, within a day.
     */
    private static void checkAlarm(ScheduledAlarm alarm, long now, int hour, int minute, int delaySec,
                                   long interval, String title, String text) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime - delaySec * 1000L);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));
        assertTrue(at.getTimeInMillis() > now && at.getTimeInMillis() <= now + Math.max(interval, AlarmManager.INTERVAL_DAY));
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(interval, alarm.interval);
        // Title and text ride on the PendingIntent's saved intent as the title and text extras.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(text, intent.getStringExtra("text"));
    }

    /**
     * Returns the only WebView among the decor view's direct children, or null, failing if two are
     * attached.
     */
    private static WebView webView(ViewGroup decor) {
        WebView found = null;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof WebView) {
                assertNull("one web view at a time", found);
                found = (WebView) decor.getChildAt(i);
            }
        }
        return found;
    }
}
