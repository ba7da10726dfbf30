/*
 * Lazily creates one shared instance that holds the application context of whichever context first
 * calls getInstance.
 */
package cn.op.qicheng.util;

import android.content.Context;

/**
 * Single instance kept by AppActivity; holds the application context.
 */
public class ResourceManager {
    private static ResourceManager instance;
    private final Context context;

    private ResourceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ResourceManager getInstance(Context context) {
        // Later calls return the first instance and ignore their context argument.
        if (instance == null) {
            instance = new ResourceManager(context);
        }
        return instance;
    }
}
