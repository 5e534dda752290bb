/*
 * Checks that pushes become notifications and that tapping the ride-end notification opens the
 * rating once. push broadcasts a receive intent carrying type, message and rideId extras, idles,
 * and reads back the notification posted under id 1474. The test registers NotificationHandler
 * with NotificationsManager and then clears that class's non-final static fields. It then follows
 * the end_ride notification's content intent into the running main screen and back again.
 */
package com.galnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.galnoren.helpers.NotificationHandler;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class NotificationHandlerTest extends AppHarness {

    private Notification push(String type, String message, String rideId) {
        // The action is the platform's receive intent, and the three extras are what the shown
        // notification and its tap intent are built from.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", type).putExtra("message", message).putExtra("rideId", rideId);
        app.sendBroadcast(intent);
        idleFor(50);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1474);
    }

    @Test
    public void aPushIsShownAndItsTapOnTheMainScreenOpensTheRatingOnce() throws Exception {
        // An earlier run of the main screen registered the handler; this process has not run it.
        NotificationsManager.handleNotifications(app, "YOUR_GCM_SENDER_ID", NotificationHandler.class);
        // Only non-final static fields are reset, because reflection cannot set a static final
        // field.
        for (Field field : NotificationsManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        Notification message = push("message", "Your driver is nearby", null);
        assertEquals("Your driver is nearby", shadowOf(message).getContentText().toString());

        setLocation(52.3766, 4.8976);
        signIn("demo@example.com", "secret1");
        ActivityController<MainActivity> running = startMain("demo@example.com");
        String rideId = server.lastRideId("demo@example.com");
        // end_ride carries no message; its text must come from the notification_end_ride string
        // instead.
        Notification endRide = push("end_ride", null, rideId);
        assertEquals(app.getString(R.string.notification_end_ride), shadowOf(endRide).getContentText().toString());
        // getSavedIntent returns the intent inside the PendingIntent, and it must carry the ride
        // id to rate.
        Intent open = shadowOf(endRide.contentIntent).getSavedIntent();
        assertEquals(rideId, open.getStringExtra("rate_ride_id"));

        // The tap, as the system hands it to the running main screen: a single-top intent goes to
        // onNewIntent, any other one finishes the screen and makes it again.
        ActivityController<MainActivity> tapped = running;
        if ((open.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            running.newIntent(open);
        } else {
            running.pause().stop().destroy();
            tapped = Robolectric.buildActivity(MainActivity.class, open).setup();
        }
        MainActivity main = tapped.get();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent rating = shadowOf(main).getNextStartedActivity();
        assertEquals(RideDetailActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals(rideId, rating.getStringExtra("rate_ride_id"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Opening the rating removes the ride-end notification.
        assertNull(notifications.getNotification(1474));

        // Back from the rating: the passenger is loaded again, and the rating does not reopen.
        Fragment map = main.getSupportFragmentManager().findFragmentByTag("MapFragment");
        tapped.pause().stop().restart().resume();
        // A new MapFragment instance marks that the passenger was loaded again after the restart.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("MapFragment") != map);
        // The ride id must be gone from the screen's intent, and 300 ms later no second start may
        // have appeared.
        assertNull(main.getIntent().getStringExtra("rate_ride_id"));
        idleFor(300);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
