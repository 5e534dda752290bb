/*
 * Turns each incoming push bundle into a notification on the "rides" channel, and tapping it opens
 * MainActivity. For type END_RIDE the intent also carries the ride id as "rate_ride_id", and a
 * missing message is replaced by a fixed string. Other types show the "message" text exactly as
 * sent.
 */
package com.galnoren.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnoren.MainActivity;
import com.galnoren.R;
import com.galnoren.models.ENotificationType;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

/**
 * Shows a push as the app's notification (id 1474): a "message" shows its text, an "end_ride" opens
 * MainActivity with the ride to rate.
 */
public class NotificationHandler extends NotificationsHandler {

    @Override
    public void onReceive(Context context, Bundle bundle) {
        String type = bundle.getString("type");
        String message = bundle.getString("message");

        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP brings an
        // existing MainActivity to the front and closes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (ENotificationType.END_RIDE.toString().equals(type)) {
            intent.putExtra("rate_ride_id", bundle.getString("rideId"));
            if (message == null) {
                message = context.getString(R.string.notification_end_ride);
            }
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means each push updates the same pending intent,
        // so its extras are always those of the latest push.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second channel, so this runs
        // on every push.
        notificationManager.createNotificationChannel(new NotificationChannel("rides", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, "rides")
                .setSmallIcon(R.drawable.ic_menu_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // Because the id is fixed, each new push replaces the notification shown before rather
        // than adding another one.
        notificationManager.notify(1474, notification);
    }
}
