/*
 * Mutable static configuration and session state shared across the SDK: identifiers, feature
 * flags, page addresses, device info and the logged-in user name, all read and written directly by
 * other code. It also keeps a list of open windows used as a stack: windows are added when opened,
 * the last one is popped when any slide-out ends, and all of them can be closed at once.
 */
package com.valnonor.sdk.util;

import android.view.View;

import com.valnonor.sdk.domain.DeviceMsg;
import com.valnonor.sdk.window.BaseWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 全局常量与运行时状态
 */
public class UConstants {
    // 当前登录的用户名 / 小号，登录前为空
    public static String USERNAME = "";
    public static String SUB_USERNAME = "";

    // 游戏、渠道、应用、区服标识
    public static String GAME_ID = "1";
    public static String AGENT_ID = "1";
    public static String APP_ID = "1";
    public static String SERVER_ID = "1";

    // 设备信息，初始化时由 DeviceUtils.getDeviceInfo 填入
    public static DeviceMsg DEVICE_INFO;

    // 所有相对路径都拼在此地址之后
    public static String BASE_URL = "http://sdk-api.example/";

    public static boolean AUTO_LOGIN = false;
    public static boolean SHOW_WINDOW = true;
    public static boolean LEFT_WINDOW = true;
    public static boolean ENABLE_DEVICE_INFO = false;

    // 盒子应用包名，为空时不显示福利入口
    public static String BOX_PACKAGE_NAME = "";

    public static String URL_AGREEMENT = "http://sdk-web.example/agreement.html";
    public static String URL_POLICY = "http://sdk-web.example/policy.html";
    public static String URL_GIFT = "http://sdk-web.example/gift.html";
    public static String URL_ANNOUNCEMENT = "http://sdk-web.example/announcement.html";
    public static String URL_TRADE_DETAIL = "http://sdk-web.example/trade.html";
    public static String URL_WINDOW_LOGO = "http://sdk-web.example/logo.png";

    // 当前打开的窗口，最后一个为最后打开的
    private static List<BaseWindow> windows = new ArrayList<>();

    public static String getUrlUserCenter() {
        // The current USERNAME is appended as it stands each time this is called, so before login
        // the parameter is empty.
        return "http://sdk-web.example/user/center?username=" + USERNAME;
    }

    public static void addWindow(BaseWindow window) {
        // contains compares with equals, so adding a window that is already listed leaves its
        // position unchanged.
        if (!windows.contains(window)) {
            windows.add(window);
        }
    }

    /**
     * Called by a window when its slide-out has ended: drops the last opened one.
     */
    public static void removeWindow() {
        if (!windows.isEmpty()) {
            // Pops the last entry whichever window called, so windows must close in the reverse
            // order of opening for the list to match the screen. On an empty list it does nothing.
            windows.remove(windows.size() - 1);
        }
    }

    /**
     * Closes every open window. Each one leaves the list through removeWindow when its close
     * animation ends; windows already closing (their root click listener is cleared) or already
     * removed are skipped so none is closed twice.
     */
    public static void removeAllWindows() {
        // Iterates over a copy, since closing a window may lead to removeWindow changing the list
        // during the loop.
        for (BaseWindow window : new ArrayList<>(windows)) {
            View root = window.getRootView();
            if (window.windowManager != null && root != null && root.hasOnClickListeners()) {
                window.closeWindow();
            }
        }
    }
}
