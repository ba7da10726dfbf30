// Stand-in for the local-notification library's LocalNotificationManager: not the library; a small
// working replacement that schedules and cancels AlarmManager alarms which LocalNotificationReceiver
// turns into notifications. The request code of each alarm is the id; scheduled ids are kept in
// SharedPreferences so removeAllNotification can cancel them all.
package com.denachina.lcm.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class LocalNotificationManager {
    private static final String TAG = "LocalNotification";
    private static final String PREFS = "local_notification";
    private static final String KEY_IDS = "ids";

    public static void setRepeatingEveryDay(Context context, int id, LocalNotification notification) {
        setRepeatingEveryDay(context, id, notification, 0);
    }

    public static void setRepeatingEveryDay(Context context, int id, LocalNotification notification, int delaySec) {
        long triggerAt = nextTime(notification, -1) + delaySec * 1000L;
        alarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, AlarmManager.INTERVAL_DAY,
                pendingIntent(context, id, notification));
        saveId(context, id);
        Log.d(TAG, "every day id=" + id + " at " + triggerAt);
    }

    // dayOfWeek is a Calendar.DAY_OF_WEEK value (1 = Sunday ... 7 = Saturday).
    public static void setRepeatingDayOfWeek(Context context, int dayOfWeek, int id, LocalNotification notification) {
        long triggerAt = nextTime(notification, dayOfWeek);
        alarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, AlarmManager.INTERVAL_DAY * 7,
                pendingIntent(context, id, notification));
        saveId(context, id);
        Log.d(TAG, "day of week " + dayOfWeek + " id=" + id + " at " + triggerAt);
    }

    public static void setOnce(Context context, int id, LocalNotification notification) {
        long triggerAt = nextTime(notification, -1);
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent(context, id, notification));
        saveId(context, id);
        Log.d(TAG, "once id=" + id + " at " + triggerAt);
    }

    public static void removeLocalNotification(Context context, int reqCode) {
        cancel(context, reqCode);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> ids = new HashSet<>(prefs.getStringSet(KEY_IDS, new HashSet<String>()));
        ids.remove(String.valueOf(reqCode));
        prefs.edit().putStringSet(KEY_IDS, ids).apply();
    }

    public static void removeAllNotification(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String id : prefs.getStringSet(KEY_IDS, new HashSet<String>())) {
            cancel(context, Integer.parseInt(id));
        }
        prefs.edit().remove(KEY_IDS).apply();
    }

    // The next moment at hour:minute that is still to come; on the given day of week when dayOfWeek > 0.
    private static long nextTime(LocalNotification notification, int dayOfWeek) {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, notification.hour);
        next.set(Calendar.MINUTE, notification.minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (dayOfWeek > 0) {
            next.add(Calendar.DAY_OF_MONTH, (dayOfWeek - next.get(Calendar.DAY_OF_WEEK) + 7) % 7);
            if (!next.after(now)) {
                next.add(Calendar.DAY_OF_MONTH, 7);
            }
        } else if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis();
    }

    private static PendingIntent pendingIntent(Context context, int id, LocalNotification notification) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra("id", id);
        intent.putExtra("title", notification.title);
        intent.putExtra("text", notification.text);
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void cancel(Context context, int id) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
                new Intent(context, LocalNotificationReceiver.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarmManager(context).cancel(pendingIntent);
            pendingIntent.cancel();
        }
        Log.d(TAG, "removed id=" + id);
    }

    private static void saveId(Context context, int id) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> ids = new HashSet<>(prefs.getStringSet(KEY_IDS, new HashSet<String>()));
        ids.add(String.valueOf(id));
        prefs.edit().putStringSet(KEY_IDS, ids).apply();
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
