// Stand-in for the HTProtect anti-cheat SDK: not the SDK; init always answers code 200 (success),
// calls are logged, so the app's code runs under Robolectric.
package com.netease.htprotect;

import android.content.Context;
import android.util.Log;

public class HTProtect {
    private static final String TAG = "HTProtect";

    public static void init(Context context, String appId, String gameKey, int option, HTPCallback callback) {
        Log.d(TAG, "init appId=" + appId + " option=" + option);
        callback.onReceive(200, "init success");
    }

    public static void setRoleInfo(String roleId, String roleName, String roleLevel, String serverId, int option, String serverName) {
        Log.d(TAG, "setRoleInfo roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel
                + " serverId=" + serverId + " option=" + option + " serverName=" + serverName);
    }
}
