// Stand-in for the Cocos2d-x engine's Cocos2dxEngineDataManager: not the engine; lets the app's code run under Robolectric.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxEngineDataManager {
    private static final String TAG = "Cocos2dxEngineDataManager";

    public static void disable() {
        Log.d(TAG, "disable");
    }
}
