/*
 * Posts the game's local notifications and schedules delayed ones. showNotification turns the
 * game's JSON into an Intent aimed at this receiver and either posts it at once or sets an alarm;
 * when the alarm fires, onReceive posts the same Intent. Ids of alarmed notifications are stored
 * through SpHelper so that cleanAll can rebuild matching PendingIntents and cancel them.
 */
package com.tortatix.pwim.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import sdk.base.lib.AppContextProvider;
import sdk.base.lib.util.SpHelper;

/**
 * The game's local notifications. The game sends
 * {"id":1,"title":"...","content":"...","delay":3600}: the notification shows after delay seconds
 * (at once when 0 or absent). cleanAll cancels the scheduled ones and clears the shown ones.
 */
public class NotificationService extends BroadcastReceiver {

    private static final String CHANNEL_ID = "game_notification";
    private static final String KEY_SCHEDULED = "pwim_notification_ids";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";

    public static void showNotification(String paramJson) {
        Context context = AppContextProvider.getContext();
        try {
            // Unparseable JSON is only printed; nothing is shown or scheduled.
            JSONObject json = new JSONObject(paramJson);
            Intent intent = new Intent(context, NotificationService.class)
                    .putExtra(EXTRA_ID, json.optInt("id"))
                    .putExtra(EXTRA_TITLE, json.optString("title"))
                    .putExtra(EXTRA_CONTENT, json.optString("content"));
            // optLong yields 0 for a missing delay, so a missing, zero or negative delay posts at
            // once.
            long delay = json.optLong("delay");
            if (delay <= 0) {
                post(context, intent);
                return;
            }
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // delay is in seconds, so 3600 sets an alarm one hour from now; RTC_WAKEUP fires it
            // even if the device is asleep.
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L, pending(context, intent));
            // The stored set is copied and the copy is written back; the set that was read is not
            // changed in place.
            Set<String> ids = new HashSet<>(scheduledIds());
            // Scheduling the same id twice keeps one entry in the set, and the later alarm
            // replaces the earlier one because pending uses the id as its request code.
            ids.add(String.valueOf(json.optInt("id")));
            SpHelper.putStringSet(KEY_SCHEDULED, ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void cleanAll() {
        Context context = AppContextProvider.getContext();
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String id : scheduledIds()) {
            // Only the id extra is set. The cancel still matches because PendingIntent matching
            // ignores extras, so the component plus the id as request code identify the alarm.
            Intent intent = new Intent(context, NotificationService.class).putExtra(EXTRA_ID, Integer.parseInt(id));
            alarm.cancel(pending(context, intent));
        }
        // Emptying the stored ids keeps a later cleanAll from cancelling alarms that are already
        // gone.
        SpHelper.putStringSet(KEY_SCHEDULED, new HashSet<String>());
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** A scheduled notification is due. */
    @Override
    public void onReceive(Context context, Intent intent) {
        post(context, intent);
    }

    private static void post(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is required from Android O on; creating it again on every post is allowed,
            // and the app's label serves as its visible name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Apps without an icon fall back to the platform's default app icon, because a
        // notification must have a small icon.
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_CONTENT))
                .setAutoCancel(true);
        if (launch != null) {
            // Every notification uses request code 0 here, which is fine because they all open the
            // same launcher Intent.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // Posting with an id already on screen replaces that notification; a missing id extra
        // gives 0.
        manager.notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
    }

    private static PendingIntent pending(Context context, Intent intent) {
        // With the notification id as request code, each id gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT lets a reused id update the extras of the earlier one.
        return PendingIntent.getBroadcast(context, intent.getIntExtra(EXTRA_ID, 0), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static Set<String> scheduledIds() {
        Set<String> ids = SpHelper.getStringSet(KEY_SCHEDULED);
        // Before anything has been stored, an empty set is returned so callers never see null.
        return ids == null ? new HashSet<String>() : ids;
    }
}
