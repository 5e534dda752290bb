/*
 * Follows a ride order from the main screen through the driver search to a driver, and each way a
 * search can end. order and confirm type a pickup, open the order fragment and confirm it.
 * searching finds the dialog_searching fragment, pending asks the stub server whether the
 * passenger's latest ride is pending, and front reads what fills the content frame. Driver answers
 * are forced by stub calls keyed on the ride id, so tests wait for pending before sending them.
 * Each test sets the activity field from openMain.
 */
package com.galnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.galnoren.fragments.DriverFragment;
import com.galnoren.fragments.FollowFragment;
import com.galnoren.fragments.OrderConfirmFragment;

import com.galnoren.models.Request;
import com.galnoren.sinlgetons.ApiSingleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderRideTest extends AppHarness {

    private MainActivity activity;

    /** Types the pickup, orders and confirms; returns the searching dialog. */
    private Dialog order(String pickup) {
        confirm(pickup);
        idleUntil(() -> searching() != null && searching().getDialog() != null);
        return searching().getDialog();
    }

    private void confirm(String pickup) {
        EditText address = activity.findViewById(R.id.edit_location);
        address.setText(pickup);
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The done action starts the address lookup; the 300 ms idle lets it finish before
        // ordering.
        idleFor(300);
        activity.findViewById(R.id.button_order_here).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("order_fragment") != null);
        activity.findViewById(R.id.button_confirm).performClick();
    }

    private DialogFragment searching() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_searching");
    }

    private boolean pending() {
        String rideId = server.lastRideId("demo@example.com");
        // lastRideId is null before any ride exists, so this is false until the first ride is
        // created.
        return rideId != null && "pending".equals(server.rideStatus(rideId));
    }

    private Fragment front() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void anAcceptedRideIsFollowedUntilTheDriverScreen() {
        activity = openMain();
        // Ordering without typing uses the address already under the pin.
        activity.findViewById(R.id.button_order_here).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("order_fragment") instanceof OrderConfirmFragment);
        assertEquals("Damrak 1, 1012 LG Amsterdam, NL", ((TextView) activity.findViewById(R.id.text_pickup_address)).getText().toString());
        activity.findViewById(R.id.button_confirm).performClick();
        idleUntil(() -> searching() != null && searching().getDialog() != null);
        idleUntil(this::pending);
        String rideId = server.lastRideId("demo@example.com");
        // The stub accepts the ride as the driver; the front fragment must then become
        // FollowFragment and the search dialog must be gone.
        stub("/Stub/Driver/Accept?rideId=" + rideId);
        idleUntil(() -> front() instanceof FollowFragment);
        assertTrue(searching() == null);
        TextView timer = (TextView) ((android.widget.TextSwitcher) activity.findViewById(R.id.timer)).getCurrentView();
        // The countdown must read as minutes and seconds under one minute: 00, a colon, then 00 to
        // 59.
        idleUntil(() -> timer.getText().toString().matches("00:[0-5]\\d"));

        activity.findViewById(R.id.follow_button).performClick();
        idleUntil(() -> front() instanceof DriverFragment);
        assertTrue(((TextView) activity.findViewById(R.id.text_pick_up)).getText().toString().startsWith("Anna de Vries"));
        // Moving on to the driver screen must leave the ride ongoing on the server.
        assertEquals("ongoing", server.rideStatus(rideId));
    }

    @Test
    public void noCountdownStartsOnceTheScreenHasStopped() {
        activity = openMain();
        activity.findViewById(R.id.button_order_here).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("order_fragment") instanceof OrderConfirmFragment);
        activity.findViewById(R.id.button_confirm).performClick();
        idleUntil(this::pending);
        boolean[] stopped = {false};
        // The stop lands when a directions request is queued after the acceptance.
        whenQueued("/directions/", () -> {
            main.pause().stop();
            stopped[0] = true;
        });
        stub("/Stub/Driver/Accept?rideId=" + server.lastRideId("demo@example.com"));
        idleUntil(() -> stopped[0]);
        // After three seconds, neither child of the switcher may show a time with a colon.
        idleFor(3000);
        TextSwitcher timer = activity.findViewById(R.id.timer);
        for (int i = 0; i < timer.getChildCount(); i++) {
            assertFalse(((TextView) timer.getChildAt(i)).getText().toString().contains(":"));
        }
    }

    @Test
    public void theSearchingDialogShowsEachRefusal() {
        activity = openMain();
        // This pickup gets a literal server message rather than a string resource as its refusal.
        Dialog dialog = order("Grote Markt Antwerpen");
        TextView noDriver = dialog.findViewById(R.id.text_no_driver);
        idleUntil(() -> noDriver.getVisibility() == View.VISIBLE);
        assertEquals("We do not drive in this country yet", noDriver.getText().toString());
        dialog.findViewById(R.id.button_cancel_searching).performClick();
        idleUntil(() -> searching() == null);

        // Three searches in Maastricht each end with no driver and are then cancelled by hand.
        for (int i = 0; i < 3; i++) {
            Dialog none = order("Markt 1 Maastricht");
            TextView text = none.findViewById(R.id.text_no_driver);
            idleUntil(() -> text.getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.driver_no_driver), text.getText().toString());
            none.findViewById(R.id.button_cancel_searching).performClick();
            idleUntil(() -> searching() == null);
        }

        confirm("Markt 1 Maastricht");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // After those searches, confirming again gives a toast instead of a dialog; it must equal
        // the error_too_much_rides plural formatted for a count of 10.
        assertEquals(activity.getResources().getQuantityString(R.plurals.error_too_much_rides, 10, 10), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSearchCanBeCanceledOrEndWithoutAnAnswer() throws InterruptedException {
        activity = openMain();
        confirm("Damrak 1");
        // The ride is created, and RideCreated sent, before the main thread runs again.
        long end = System.currentTimeMillis() + 10000;
        // Polls the server in real time, every 10 ms for at most 10 s, without running the main
        // looper.
        while (!pending() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        idleUntil(() -> searching() != null && searching().getDialog() != null);
        Dialog dialog = searching().getDialog();
        // Waited for because a click on a disabled button has no effect.
        idleUntil(() -> dialog.findViewById(R.id.button_cancel_searching).isEnabled());
        String rideId = server.lastRideId("demo@example.com");
        dialog.findViewById(R.id.button_cancel_searching).performClick();
        idleUntil(() -> "canceled".equals(server.rideStatus(rideId)));
        // Cancelling while the search is running records the cancel_reason_looking text as the
        // reason.
        assertEquals(activity.getString(R.string.cancel_reason_looking), server.rideCancelReason(rideId));
        idleUntil(() -> searching() == null);

        Dialog again = order("Damrak 1");
        idleUntil(this::pending);
        // The stub makes the driver give no answer, which the dialog must show as
        // driver_no_response.
        stub("/Stub/Driver/NoResponse?rideId=" + server.lastRideId("demo@example.com"));
        TextView noDriver = again.findViewById(R.id.text_no_driver);
        idleUntil(() -> noDriver.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.driver_no_response), noDriver.getText().toString());
        again.findViewById(R.id.button_cancel_searching).performClick();
        idleUntil(() -> searching() == null);

        order("Damrak 1");
        idleUntil(this::pending);
        // An empty Request is passed straight in while a ride is pending, and the ongoing-ride
        // toast must result.
        activity.onConfirmRide(new Request());
        idleUntil(() -> activity.getString(R.string.error_ongoing_ride).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFavouriteDriverIsAsked() {
        activity = openMain();
        // Adds d2 to the favourites through the API directly, with an empty success listener and
        // no error listener; the wait confirms that the server has it.
        ApiSingleton.getInstance(app).addDriverToFavorites("test", "d2", response -> { }, null);
        idleUntil(() -> server.isFavourite("demo@example.com", "d2"));

        activity.findViewById(R.id.button_order_here).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("order_fragment") != null);
        activity.findViewById(R.id.button_my_driver).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_my_driver") != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_my_driver")).getDialog() != null);
        Dialog myDriver = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_my_driver")).getDialog();
        idleUntil(() -> myDriver.findViewById(android.R.id.list) != null
                && ((ListView) myDriver.findViewById(android.R.id.list)).getAdapter() != null);
        ListView drivers = myDriver.findViewById(android.R.id.list);
        // Exactly one favourite driver is listed, and it is Bram Jansen.
        assertEquals(1, drivers.getAdapter().getCount());
        assertTrue(drivers.getAdapter().getItem(0).toString().startsWith("Bram Jansen"));
        shadowOf(drivers).performItemClick(0);

        idleUntil(() -> searching() != null && pending());
        // Picking the favourite must send the ride to d2 and close the driver list dialog.
        assertEquals("d2", server.rideDriverId(server.lastRideId("demo@example.com")));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_my_driver"));
    }
}
