package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valnonor.sdk.util.UConstants;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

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
        UConstants.USERNAME = "";
        UConstants.SUB_USERNAME = "";
        UConstants.AUTO_LOGIN = false;
        UConstants.SHOW_WINDOW = true;
        ((List<?>) get(UConstants.class.getName(), "windows")).clear();
    }

    /** Runs the main looper until a log line holding text appears, for up to timeoutMs of real time. */
    public static boolean await(String text, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (logged(text)) {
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
