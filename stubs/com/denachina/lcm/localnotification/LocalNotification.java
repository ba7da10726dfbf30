// Stand-in for the local-notification library's LocalNotification: not the library; a small working
// replacement holding what LocalNotificationManager schedules (time of day, title, text).
package com.denachina.lcm.localnotification;

import android.content.Context;

public class LocalNotification {
    final Context context;
    final int hour;
    final int minute;
    final String title;
    final String text;
    // Kept as given (the app passes 0); nothing here reads it.
    final int option;

    public LocalNotification(Context context, int hour, int minute, String title, String text, int option) {
        this.context = context;
        this.hour = hour;
        this.minute = minute;
        this.title = title;
        this.text = text;
        this.option = option;
    }
}
