package com.galnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationHandlerTest extends AppHarness {

    private Notification push(String type, String message, String rideId) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", type).putExtra("message", message).putExtra("rideId", rideId);
        app.sendBroadcast(intent);
        idleFor(50);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1474);
    }

    @Test
    public void aPushIsShownAndTheEndOfARideOpensTheRating() {
        openMain();

        Notification message = push("message", "Your driver is nearby", null);
        assertEquals("Your driver is nearby", shadowOf(message).getContentText().toString());

        String rideId = server.lastRideId("demo@example.com");
        Notification endRide = push("end_ride", null, rideId);
        assertEquals(app.getString(R.string.notification_end_ride), shadowOf(endRide).getContentText().toString());
        Intent open = shadowOf(endRide.contentIntent).getSavedIntent();
        assertEquals(rideId, open.getStringExtra("rate_ride_id"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent rating = shadowOf(main).getNextStartedActivity();
        assertEquals(RideDetailActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals(rideId, rating.getStringExtra("rate_ride_id"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNull(notifications.getNotification(1474));
    }
}
