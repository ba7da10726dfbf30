package com.valnonor.sdk.util;

import android.content.Context;
import android.content.Intent;

import com.valnonor.sdk.ui.WebActivity;

/**
 * Utility class for opening the SDK's web pages.
 */
public class OperationUtils {

    /**
     * Opens a web page based on the specified operation type.
     *
     * @param context       The context to use for starting the activity
     * @param operationType The type of operation
     */
    public static void executeOperation(Context context, int operationType) {
        // A null context returns silently without opening anything.
        if (context == null) {
            return;
        }

        // Only types 1, 2, 6, 7 and 10 open a page. Any other value, for example 3, does nothing.
        switch (operationType) {
            case 1:
                openWebPage(context, "User Agreement", UConstants.URL_AGREEMENT);
                break;
            case 2:
                openWebPage(context, "Privacy Policy", UConstants.URL_POLICY);
                break;
            case 6:
                openWebPage(context, "Gifts", UConstants.URL_GIFT);
                break;
            case 7:
                openWebPage(context, "Notice", UConstants.URL_ANNOUNCEMENT);
                break;
            case 10:
                openWebPage(context, "Trade Details", UConstants.URL_TRADE_DETAIL);
                break;
            default:
                // Unknown operation type, do nothing
                break;
        }
    }

    /**
     * Opens a WebActivity with the specified title and URL.
     *
     * @param context The context to use for starting the activity
     * @param title   The title passed to the activity
     * @param url     The URL passed to the activity
     */
    private static void openWebPage(Context context, String title, String url) {
        // If the UConstants URL for the chosen type is null or empty, no activity is started.
        if (context == null || url == null || url.isEmpty()) {
            return;
        }

        // No FLAG_ACTIVITY_NEW_TASK is set, so the context should be an Activity. Starting an
        // activity from a non-Activity context without that flag can throw.
        Intent intent = new Intent(context, WebActivity.class);
        // "title" and "url" are the extra keys the receiving activity has to read.
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
