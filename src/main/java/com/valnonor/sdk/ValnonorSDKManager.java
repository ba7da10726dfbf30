/*
 * Single facade the game calls. init records the host activity and device data, then either starts
 * the SDK or shows the privacy dialog. login and pay open SDK screens whose outcome comes back
 * through the listener fields stored here. Each listener must therefore be set before its flow
 * finishes, and init must run before logout or showFloatView.
 */
package com.valnonor.sdk;

import android.app.Activity;
import android.content.Intent;

import com.valnonor.sdk.domain.OnInitListener;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.OnPayListener;
import com.valnonor.sdk.domain.OrderInfo;
import com.valnonor.sdk.domain.RoleInfo;
import com.valnonor.sdk.ui.LoginActivity;
import com.valnonor.sdk.ui.PayActivity;
import com.valnonor.sdk.ui.PrivacyPolicyDialog;
import com.valnonor.sdk.util.DeviceUtils;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.NetworkManager;
import com.valnonor.sdk.util.UConstants;
import com.valnonor.sdk.window.FloatWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for the game: init, login, logout, pay and role report. The activity given to
 * init hosts the float icon.
 */
public class ValnonorSDKManager {
    private static ValnonorSDKManager instance;

    /**
     * Set only by init; logout and showFloatView use it, not the activity passed to login or pay.
     */
    public Activity activity;
    public OnLoginListener loginListener;
    public OnLogoutListener logoutListener;
    public OnPayListener payListener;

    /**
     * Checks once without the lock and again inside it, so concurrent first calls still create a
     * single manager.
     */
    public static ValnonorSDKManager getInstance() {
        if (instance == null) {
            synchronized (ValnonorSDKManager.class) {
                if (instance == null) {
                    instance = new ValnonorSDKManager();
                }
            }
        }
        return instance;
    }

    /**
     * Until the privacy dialog has been accepted once ("first" = "1"), the dialog runs the SDK
     * init and initSuccess itself when the user agrees.
     */
    public static ValnonorSDKManager init(Activity activity, OnInitListener initListener) {
        ValnonorSDKManager manager = getInstance();
        manager.activity = activity;
        UConstants.DEVICE_INFO = DeviceUtils.getDeviceInfo(activity);
        // True only when the stored auto value is exactly "1"; a missing or any other value gives
        // false.
        UConstants.AUTO_LOGIN = "1".equals(DeviceUtils.getSharedPreferenceString(activity, "auto"));
        // A missing first preference also counts as not accepted, so a fresh install always sees
        // the dialog.
        if (!"1".equals(DeviceUtils.getSharedPreferenceString(activity, "first"))) {
            new PrivacyPolicyDialog(activity, initListener).show();
        } else {
            NetworkManager.getInstance().initializeSdk();
            initListener.initSuccess();
        }
        return manager;
    }

    /**
     * Returns this so the game can chain setter calls after init.
     */
    public ValnonorSDKManager setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
        return this;
    }

    public ValnonorSDKManager setLogoutListener(OnLogoutListener logoutListener) {
        this.logoutListener = logoutListener;
        return this;
    }

    public OnLoginListener getLoginListener() {
        return loginListener;
    }

    public OnPayListener getPayListener() {
        return payListener;
    }

    /**
     * Only opens the screen; the outcome reaches the game through loginListener, not a return
     * value.
     */
    public void login(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * The logout record is sent with the next login (see NetworkManager.performLogin).
     */
    public void logout() {
        try {
            JSONObject json = new JSONObject();
            json.put("username", UConstants.USERNAME);
            // Stored in seconds: 1234567 ms becomes 1234.
            json.put("time", System.currentTimeMillis() / 1000);
            DeviceUtils.savePreference(activity, "logout_time", json.toString());
        } catch (JSONException e) {
            Logger.error("保存登出时间失败", e);
        }
        if (FloatWindow.instance != null) {
            FloatWindow.instance.destroyFloatWindow();
        }
        UConstants.removeAllWindows();
        // Cleared only after the record is saved, because the record needs the old name.
        UConstants.USERNAME = "";
        // Called after the local state is cleared, so logoutListener must have been set before
        // logout.
        logoutListener.logoutSuccess();
    }

    public void pay(Activity activity, OrderInfo orderInfo, OnPayListener payListener) {
        // Kept so the pay outcome can be delivered later through getPayListener.
        this.payListener = payListener;
        Intent intent = new Intent(activity, PayActivity.class);
        // OrderInfo is Serializable, so it travels in the intent under the key data.
        intent.putExtra("data", orderInfo);
        activity.startActivity(intent);
    }

    /**
     * userId, zoneId and zoneName end up in RoleInfo's id, serverId and serverName.
     */
    public void reportRole(String userId, String roleName, String roleLevel, String zoneId, String zoneName, JSONObject ext) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setId(userId);
        roleInfo.setName(roleName);
        roleInfo.setLevel(roleLevel);
        roleInfo.setServerId(zoneId);
        roleInfo.setServerName(zoneName);
        roleInfo.setExt(ext);
        NetworkManager.getInstance().reportRoleInfo(roleInfo);
    }

    public void showFloatView() {
        FloatWindow.getInstance(activity).showFloatWindow();
    }
}
