// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: not the engine; each native call is logged
// (tag "Cocos2dxHelper") so a run shows it, and the app's code runs under Robolectric.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";

    public static void nativeGotoLaunchScene() {
        Log.d(TAG, "nativeGotoLaunchScene");
    }

    public static void nativeMobageLoginComplete() {
        Log.d(TAG, "nativeMobageLoginComplete");
    }

    public static void nativeMobageLogout() {
        Log.d(TAG, "nativeMobageLogout");
    }

    public static void nativeMobageUpdateExtraData() {
        Log.d(TAG, "nativeMobageUpdateExtraData");
    }

    public static void nativeLCMPurchaseSuccess() {
        Log.d(TAG, "nativeLCMPurchaseSuccess");
    }

    public static void nativeLCMPurchaseError() {
        Log.d(TAG, "nativeLCMPurchaseError");
    }

    public static void nativeSetViewSafeAreaInsets(float top, float left, float right, float bottom) {
        Log.d(TAG, "nativeSetViewSafeAreaInsets(" + top + ", " + left + ", " + right + ", " + bottom + ")");
    }

    // There is no GL thread here: the task runs at once on the calling thread.
    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }

    public static void end() {
        Log.d(TAG, "end");
    }
}
