package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.PrivacyPolicyDialog;
import com.valnonor.sdk.util.UConstants;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts AppActivity as the program starts it, against the stand-in servers. The app keeps its
 * singletons in statics, and Robolectric reuses one class loader for every test, so each start
 * clears them first.
 */
public final class TestApp {
    private TestApp() {
    }

    public static ActivityController<AppActivity> start() {
        reset();
        StandInServer.start();
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Each named class must declare that static field itself, or set throws IllegalStateException
     * and the start fails.
     */
    public static void reset() {
        ShadowLog.clear();
        for (String name : new String[]{"com.game.loginsdk.CHSDK", "com.game.loginsdk.CHUserInfo",
                "com.game.loginsdk.CHToolUtil", "com.valnonor.sdk.ValnonorSDKManager",
                "com.valnonor.sdk.window.FloatWindow", "cn.op.qicheng.util.ResourceManager"}) {
            set(name, "instance", null);
        }
        String app = AppActivity.class.getName();
        set(app, "mAppActivity", null);
        set(app, "chUserInfo", null);
        set(app, "mUserId", null);
        set(app, "isInitNeteaseSDK", false);
        set(app, "yiDunInitSuccess", false);
        // UConstants' fields are written directly; its windows list is reached by reflection and
        // emptied in place, not replaced.
        UConstants.USERNAME = "";
        UConstants.SUB_USERNAME = "";
        UConstants.AUTO_LOGIN = false;
        UConstants.SHOW_WINDOW = true;
        ((List<?>) get(UConstants.class.getName(), "windows")).clear();
    }

    /** Runs the main looper until a log line holding text appears, for up to timeoutMs of real time. */
    public static boolean await(String text, long timeoutMs) {
        return until(() -> logged(text), timeoutMs);
    }

    /**
     * Logs in as a user does on a started AppActivity: agrees to the privacy dialog if it shows,
     * then types into the LoginActivity the app started and presses login. Returns whether the
     * engine heard nativeMobageLoginComplete within timeoutMs (earlier lines are cleared first).
     */
    public static boolean login(AppActivity app, String username, String password, long timeoutMs) {
        // getLatestDialog may be null when no dialog was shown; instanceof is then false and the
        // click is skipped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof PrivacyPolicyDialog && dialog.isShowing()) {
            ((PrivacyPolicyDialog) dialog).getViewById("tv_enter").performClick();
        }
        // Pops the intent AppActivity passed to startActivity; building LoginActivity from it
        // stands in for the system launching it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById("et_username")).setText(username);
        ((TextView) login.findViewById("et_password")).setText(password);
        // Cleared so await only matches a login-complete line logged after this click, not one
        // from an earlier login.
        ShadowLog.clear();
        login.findViewById("btn").performClick();
        return await("nativeMobageLoginComplete", timeoutMs);
    }

    /** Runs the main looper until condition holds, for up to timeoutMs of real time. */
    public static boolean until(BooleanSupplier condition, long timeoutMs) {
        // Wall-clock deadline; the do-while still idles and checks once when timeoutMs is 0.
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            // idle runs only tasks already due, without moving the looper's clock; replies from
            // other threads arrive between passes, hence the 20 ms sleep. A timeout of 1000 ms
            // gives at most about 50 passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * getDeclaredField sees only fields the class declares itself; setAccessible opens private
     * ones.
     */
    private static Field field(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String className, String name) {
        try {
            return field(className, name).get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(String className, String name, Object value) {
        try {
            field(className, name).set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
