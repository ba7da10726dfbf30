/*
 * Resolves resource ids and colours at run time from a type and a name, using
 * Resources.getIdentifier against the calling context's own package name.
 */
package com.valnonor.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so SDK code needs no R class.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource of that type and name exists, so a misspelt
        // name gives 0 here rather than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getViewId(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    // 返回颜色值，而不是资源id
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getIdByName(context, "color", name), context.getTheme());
    }
}
