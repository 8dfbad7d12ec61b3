/*
 * onMessageReceived first checks the push switch that ManageNotifications stores. It then takes
 * the title and body from the message's notification part, falling back to the "message" data
 * field for the body, and posts a notification on the "messages" channel whose tap opens
 * SplashActivity. setBadge is a separate static helper that any code with a Context can call.
 */
package com.daltalor.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.daltalor.R;
import com.daltalor.activities.ManageNotifications;
import com.daltalor.activities.SplashActivity;

/**
 * Turns each push message into a system notification that opens the app, unless the user has
 * switched push notifications off.
 */
public class FireMsgService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "messages";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // false selects the push setting, not the SMS one.
        if (!ManageNotifications.isEnabled(this, false)) {
            return;
        }
        String title = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitle() : null;
        String body = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;
        // Data-only messages carry no notification part, so the body is read from the data map. It
        // can still be null there.
        if (body == null) {
            body = remoteMessage.getData().get("message");
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8.0 on. Creating one that already exists only updates its
        // name, so calling this for every message creates no duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with the same intent means every notification shares one PendingIntent.
        // FLAG_IMMUTABLE keeps receivers from changing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title != null ? title : getString(R.string.app_name))
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The millisecond clock, cast to int, serves as the notification id, so each message gets
        // its own notification unless two arrive within the same millisecond.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * Sets the number on the app's launcher icon, through the badge broadcast that launchers
     * listen to; 0 clears it.
     */
    public static void setBadge(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", SplashActivity.class.getName());
        context.sendBroadcast(intent);
    }
}
