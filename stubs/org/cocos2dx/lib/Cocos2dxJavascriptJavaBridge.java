// Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge: not the engine; there is no
// JavaScript runtime here, the script is logged so a run shows it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.d(TAG, "evalString: " + value);
    }
}
