// Stand-in for the HTProtect anti-cheat SDK's callback interface: not the SDK; lets the app's code run under Robolectric.
package com.netease.htprotect;

public interface HTPCallback {
    void onReceive(int code, String message);
}
