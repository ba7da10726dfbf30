// Stand-in for the FMOD audio library's Java side (org.fmod.FMOD): not the library; lets the app's code run under Robolectric.
package org.fmod;

import android.content.Context;
import android.util.Log;

public class FMOD {
    private static final String TAG = "FMOD";

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void close() {
        Log.d(TAG, "close");
    }
}
