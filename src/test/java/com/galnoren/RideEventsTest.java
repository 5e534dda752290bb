package com.galnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galnoren.fragments.DriverFragment;
import com.galnoren.fragments.FollowFragment;
import com.galnoren.library.singletons.AuthSingleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RideEventsTest extends AppHarness {

    private MainActivity activity;
    private String rideId;

    /**
     * The fragment now in content_frame.
     */
    private Fragment front() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Null while no dialog with this tag is shown.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Orders from the pin's address and lets the driver accept: the follow screen shows. */
    private void acceptedRide() {
        orderedRide();
        // Stub paths make the server play the driver's side of the ride.
        stub("/Stub/Driver/Accept?rideId=" + rideId);
        idleUntil(() -> front() instanceof FollowFragment);
    }

    /** Orders from the pin's address: the ride waits for its driver. */
    private void orderedRide() {
        activity = openMain();
        order();
    }

    private void order() {
        activity.findViewById(R.id.button_order_here).performClick();
        idleUntil(() -> activity.findViewById(R.id.button_confirm) != null);
        activity.findViewById(R.id.button_confirm).performClick();
        // Waiting for both the dialog and the "pending" status makes sure lastRideId gives the
        // ride just ordered.
        idleUntil(() -> dialog("dialog_searching") != null && "pending".equals(server.rideStatus(server.lastRideId("demo@example.com"))));
        rideId = server.lastRideId("demo@example.com");
    }

    private TextView noDriverText() {
        return dialog("dialog_searching").getDialog().findViewById(R.id.text_no_driver);
    }

    @Test
    public void theSearchEndsWhenTheDriverDeclinesOrNoOtherIsLeft() {
        orderedRide();
        stub("/Stub/Driver/Delay?rideId=" + rideId);
        // A delay only shows a toast and leaves the search running.
        idleUntil(() -> "Finding a driver takes longer than usual".equals(ShadowToast.getTextOfLatestToast()));
        stub("/Stub/Driver/Decline?rideId=" + rideId);
        // A decline keeps the searching dialog open and shows the no-driver text in it.
        idleUntil(() -> noDriverText().getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.driver_no_driver), noDriverText().getText().toString());
        dialog("dialog_searching").getDialog().findViewById(R.id.button_cancel_searching).performClick();
        idleUntil(() -> dialog("dialog_searching") == null);

        // Ordering again after cancelling makes a new ride, so rideId is read afresh.
        order();
        stub("/Stub/Driver/LookForOther?rideId=" + rideId);
        // Each look-for-other moves to the next driver, d2 and then d3. The third, with none left,
        // marks the ride "missed".
        idleUntil(() -> "d2".equals(server.rideDriverId(rideId)));
        stub("/Stub/Driver/LookForOther?rideId=" + rideId);
        idleUntil(() -> "d3".equals(server.rideDriverId(rideId)));
        stub("/Stub/Driver/LookForOther?rideId=" + rideId);
        idleUntil(() -> dialog("dialog_searching") != null && noDriverText().getVisibility() == View.VISIBLE);
        assertEquals("missed", server.rideStatus(rideId));
    }

    @Test
    public void theDriverCancels() {
        acceptedRide();
        stub("/Stub/Driver/Cancel?rideId=" + rideId);
        // The fragment is found before its dialog is built, so getDialog is awaited as well.
        idleUntil(() -> dialog("dialog_message") != null && dialog("dialog_message").getDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(activity.getString(R.string.driver_cancel_ride_cancel),
                ((TextView) dialog("dialog_message").getDialog().findViewById(android.R.id.message)).getText().toString());
        idleUntil(() -> !(front() instanceof FollowFragment));
    }

    @Test
    public void theDriverLooksForAnotherOne() {
        acceptedRide();
        stub("/Stub/Driver/LookForOther?rideId=" + rideId);
        idleUntil(() -> dialog("dialog_searching") != null && dialog("dialog_searching").getDialog() != null);
        Dialog searching = dialog("dialog_searching").getDialog();
        assertEquals(activity.getString(R.string.driver_cancel_look_new), ((TextView) searching.findViewById(R.id.text_message)).getText().toString());
        // The cancel button is awaited rather than asserted, since it may start out disabled.
        idleUntil(() -> searching.findViewById(R.id.button_cancel_searching).isEnabled());
        assertEquals("pending", server.rideStatus(rideId));
        assertEquals("d2", server.rideDriverId(rideId));
    }

    @Test
    public void theDriverEndsTheRideWithRating() {
        acceptedRide();
        stub("/Stub/Driver/End?rating=true&rideId=" + rideId);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RideDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(rideId, intent.getStringExtra("rate_ride_id"));
    }

    /**
     * reason and subReason are passed as ids to RadioGroup.check. Reason 1 with sub 1 cancels with
     * "ps_oc", and reason 0 ends the ride.
     */
    private void chooseReason(int reason, int subReason) {
        activity.findViewById(R.id.follow_button).performClick();
        idleUntil(() -> front() instanceof DriverFragment);
        activity.findViewById(R.id.button_cancel_ride).performClick();
        idleUntil(() -> dialog("dialog_cancel_reason") != null && dialog("dialog_cancel_reason").getDialog() != null);
        Dialog reasons = dialog("dialog_cancel_reason").getDialog();
        ((RadioGroup) reasons.findViewById(R.id.cancel_reasons)).check(reason);
        // Sub reasons show only for reason 1. A sub reason is still checked when they are hidden.
        assertEquals(reason == 1 ? View.VISIBLE : View.GONE, reasons.findViewById(R.id.sub_cancel_reasons).getVisibility());
        ((RadioGroup) reasons.findViewById(R.id.sub_cancel_reasons)).check(subReason);
        reasons.findViewById(R.id.button_submit).performClick();
    }

    @Test
    public void thePassengerCancelsWithAReason() {
        acceptedRide();
        chooseReason(1, 1);
        idleUntil(() -> "canceled".equals(server.rideStatus(rideId)));
        assertEquals("ps_oc", server.rideCancelReason(rideId));
    }

    @Test
    public void thePassengerEndsTheRide() {
        acceptedRide();
        chooseReason(0, 0);
        idleUntil(() -> "ended".equals(server.rideStatus(rideId)));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(RideDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutIsRefusedDuringARideOnly() {
        acceptedRide();
        // Drawer item 4 logs out. During a ride it is refused with error_logout, and the token is
        // kept.
        selectInDrawer(activity, 4);
        assertEquals(activity.getString(R.string.error_logout), ShadowToast.getTextOfLatestToast());
        assertNotNull(AuthSingleton.getInstance(app).getToken());

        stub("/Stub/Driver/End?rating=false&rideId=" + rideId);
        idleUntil(() -> !(front() instanceof FollowFragment));
        selectInDrawer(activity, 4);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, AuthSingleton.getInstance(app).getToken());

        // Destroying the service must return within a second. The SignalR thread ends only
        // afterwards, so it is polled.
        long start = System.currentTimeMillis();
        service.destroy();
        assertTrue(System.currentTimeMillis() - start < 1000);
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("SignalR")));
    }
}
