// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView: not the engine; a plain view that starts
// no GL thread, so the app's code runs under Robolectric.
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class Cocos2dxGLSurfaceView extends FrameLayout {
    private static final String TAG = "Cocos2dxGLSurfaceView";

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    /**
     * Only logged here; a real GLSurfaceView chooses its EGL config from these sizes.
     */
    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
        Log.d(TAG, "setEGLConfigChooser(" + redSize + ", " + greenSize + ", " + blueSize + ", " + alphaSize
                + ", " + depthSize + ", " + stencilSize + ")");
    }

    public void setMultipleTouchEnabled(boolean enabled) {
        setMotionEventSplittingEnabled(enabled);
    }
}
