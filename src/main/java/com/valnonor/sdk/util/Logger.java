/*
 * Static wrappers over android.util.Log that write under one fixed tag. String.valueOf turns a
 * null message into the text "null" instead of passing null to Log.
 */
package com.valnonor.sdk.util;

import android.util.Log;

/**
 * SDK 日志输出
 */
public class Logger {
    public static final String TAG = "ValnonorSDK";

    public static void msg(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }
}
