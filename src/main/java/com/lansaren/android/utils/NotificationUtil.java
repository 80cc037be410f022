/*
 * Posts a local notification that opens a given activity when tapped. Each call builds the
 * notification, makes sure its channel exists on Android O and later, then posts it under a fresh
 * id taken from a static counter, so each call adds a notification instead of replacing the
 * previous one.
 */
package com.lansaren.android.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationUtil {
    /**
     * It is incremented before each post, so the first id is 1; it is shared by all callers and
     * counts up for the life of the process.
     */
    public static int notificationId = 0;
    public static void showNotification(Context context, int largeIconId, int smallIconId, String ticker, String title, String text, Class clz) {
        // The builder starts with the channel id "aaaa"; on O and later it is replaced below by
        // the created channel, and older platforms ignore channels entirely.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "aaaa")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId))
                .setSmallIcon(smallIconId)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(PendingIntent.getActivity(context, 1, new Intent(context, clz), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Request code 1 with FLAG_UPDATE_CURRENT makes calls that target the same class share one
        // PendingIntent, and FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.lansaren.dimensionplus.localnotification", "com.lansaren.dimensionplus.localnotification", NotificationManager.IMPORTANCE_HIGH);
            // Creating a channel that already exists keeps the importance set the first time, so
            // changing IMPORTANCE_HIGH here does not affect installs where the channel was already
            // created.
            manager.createNotificationChannel(channel);
            builder.setChannelId("com.lansaren.dimensionplus.localnotification");
        }
        Notification notification = builder.build();
        try {
            // A failure to post is printed and swallowed; the id counter has already moved on.
            manager.notify(++notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
