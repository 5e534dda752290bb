/*
 * Exercises the ride history list, its paging and error recovery, and the rating of a past ride.
 * openHistory opens HistoryActivity through the main screen's drawer and keeps the activity and
 * its controller in fields, so tests can pause, stop and restart the screen while a request is in
 * flight. Failures are forced by setting the token expiry to the epoch, and the returned old value
 * is used to restore it. whenQueued hooks run a step at the moment a named request is queued.
 * Tapping a list row starts RideDetailActivity with that ride's id.
 */
package com.galnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galnoren.fragments.HistoryFragment;
import com.galnoren.fragments.RideDetailFragment;
import com.galnoren.models.History;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

public class HistoryAndRatingTest extends AppHarness {

    private HistoryActivity history;
    /**
     * Kept next to history so the lifecycle can be driven (pause, stop, start, resume) after the
     * screen is built.
     */
    private ActivityController<HistoryActivity> historyScreen;

    private HistoryFragment openHistory() {
        MainActivity main = openMain();
        selectInDrawer(main, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        historyScreen = Robolectric.buildActivity(HistoryActivity.class, intent).setup();
        history = historyScreen.get();
        HistoryFragment fragment = (HistoryFragment) history.getSupportFragmentManager().findFragmentByTag("HistoryFragment");
        // The list and its adapter are filled asynchronously; a non-empty adapter means the first
        // page has arrived.
        idleUntil(() -> fragment.getListView() != null && fragment.getListView().getAdapter() != null
                && fragment.getListView().getAdapter().getCount() > 0);
        return fragment;
    }

    @Test
    public void pastRidesArePagedNewestFirst() {
        HistoryFragment fragment = openHistory();
        ListView list = fragment.getListView();
        // The first page holds 20 rides; the loop checks that each date is not after the one above
        // it, so equal dates still pass.
        assertEquals(20, list.getAdapter().getCount());
        Date previous = null;
        for (int i = 0; i < 20; i++) {
            Date date = ((History) list.getAdapter().getItem(i)).RequestDate;
            assertTrue(previous == null || !date.after(previous));
            previous = date;
        }

        // The touch-scroll state is sent before the scroll events, in the order a finger drag
        // produces them.
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible row 10, 10 rows visible, 20 in total: 10 + 10 = 20 puts the last row on
        // screen, and the list must grow to 25.
        fragment.onScroll(list, 10, 10, 20);
        idleUntil(() -> list.getAdapter().getCount() == 25);
        // Now 20 + 5 again reaches the end of the 25 rows, yet after 300 ms the count must still
        // be 25, so nothing is fetched past the last ride.
        fragment.onScroll(list, 20, 5, 25);
        idleFor(300);
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void aPageThatFailedOrWasCutOffByAStopIsAskedForAgain() {
        HistoryFragment fragment = openHistory();
        ListView list = fragment.getListView();
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // The real expiry is kept so it can be restored once the failure has shown its dialog.
        Date expires = setTokenExpiry(new Date(0));
        fragment.onScroll(list, 10, 10, 20);
        idleUntil(() -> history.getSupportFragmentManager().findFragmentByTag("dialog_action") != null);
        setTokenExpiry(expires);

        boolean[] stopped = {false};
        // The stop lands exactly when the repeated page request is queued, so that request is cut
        // off by the stop rather than by an error.
        whenQueued("GetRideHistory", () -> {
            historyScreen.pause().stop();
            stopped[0] = true;
        });
        fragment.onScroll(list, 10, 10, 20);
        idleUntil(() -> stopped[0]);
        // Gives any late answer time to arrive while the screen is stopped.
        idleFor(300);
        historyScreen.start().resume();
        // After the restart, the same scroll must ask for the page again and bring the list to 25,
        // showing that neither the failure nor the stop left paging stuck.
        fragment.onScroll(list, 10, 10, 20);
        idleUntil(() -> list.getAdapter().getCount() == 25);
    }

    @Test
    public void aFailedLoadOffersRetry() {
        signIn("demo@example.com", "secret1");
        Date expires = setTokenExpiry(new Date(0));
        // Built directly, without the drawer, so the very first page is the one that fails.
        history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        idleUntil(() -> history.getSupportFragmentManager().findFragmentByTag("dialog_action") != null
                && ((DialogFragment) history.getSupportFragmentManager().findFragmentByTag("dialog_action")).getDialog() != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) history.getSupportFragmentManager().findFragmentByTag("dialog_action")).getDialog();

        setTokenExpiry(expires);
        // The positive button retries; with the expiry restored, the first page of 20 arrives.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HistoryFragment fragment = (HistoryFragment) history.getSupportFragmentManager().findFragmentByTag("HistoryFragment");
        idleUntil(() -> fragment.getListView().getAdapter().getCount() == 20);
    }

    @Test
    public void aRideIsRatedWithStarsAndACommentAndItsDriverAddedToTheFavourites() {
        HistoryFragment fragment = openHistory();
        ListView list = fragment.getListView();
        History first = (History) list.getAdapter().getItem(0);
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(RideDetailActivity.class.getName(), intent.getComponent().getClassName());
        // rate_ride_id carries the tapped ride to the detail screen.
        assertEquals(first.RideId, intent.getStringExtra("rate_ride_id"));

        ActivityController<RideDetailActivity> detailScreen = Robolectric.buildActivity(RideDetailActivity.class, intent).setup();
        RideDetailActivity detail = detailScreen.get();
        idleUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("RideDetailFragment") instanceof RideDetailFragment
                && detail.findViewById(R.id.rating) != null);
        assertEquals(first.User, ((TextView) detail.findViewById(R.id.name)).getText().toString());

        ((RatingBar) detail.findViewById(R.id.rating)).setRating(4f);
        detail.findViewById(R.id.text_comment).performClick();
        idleUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("dialog_comment") != null
                && ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog_comment")).getDialog() != null);
        AlertDialog comment = (AlertDialog) ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog_comment")).getDialog();
        ((EditText) comment.findViewById(R.id.input_comment)).setText("A calm driver");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
        assertEquals("A calm driver", ((TextView) detail.findViewById(R.id.text_comment)).getText().toString());

        CheckBox favourite = detail.findViewById(R.id.add_driver);
        assertFalse(favourite.isChecked());
        favourite.setChecked(true);
        // Maps the driver's name on the first ride to the driver id; any name that does not start
        // with Anna or Bram falls to d3.
        String driverId = first.User.startsWith("Anna") ? "d1" : first.User.startsWith("Bram") ? "d2" : "d3";
        idleUntil(() -> server.isFavourite("demo@example.com", driverId));

        // The screen closes, and stops, before the rating has gone out: it is sent all the same.
        whenQueued("RateRide", () -> detailScreen.pause().stop());
        detail.findViewById(R.id.button_comment).performClick();
        // The server's description of the ride must end with the rating and the comment joined by
        // a bar, here 4.0 and the typed text.
        idleUntil(() -> server.describe("demo@example.com", first.RideId).endsWith("4.0|A calm driver"));
        assertTrue(detail.isFinishing());
        idleFor(50);
        // The history list underneath must show the new rating on its first item.
        assertEquals(4.0, ((History) list.getAdapter().getItem(0)).Rating, 0.001);
    }

    @Test
    public void aFailedFavouriteChangeIsUndoneWithoutTheOppositeRequest() {
        HistoryFragment fragment = openHistory();
        shadowOf(fragment.getListView()).performItemClick(0);
        RideDetailActivity detail = Robolectric.buildActivity(RideDetailActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        idleUntil(() -> detail.findViewById(R.id.add_driver) != null);
        boolean[] removed = {false};
        // Flags any removal request, which would be the opposite of the failed add.
        whenQueued("RemoveDriverFromFavorites", () -> removed[0] = true);
        // With the token expired the add fails, and the checkbox must go back to unchecked on its
        // own.
        setTokenExpiry(new Date(0));
        CheckBox favourite = detail.findViewById(R.id.add_driver);
        favourite.setChecked(true);
        idleUntil(() -> !favourite.isChecked());
        // The pause gives any follow-up request caused by the unchecking time to go out before
        // removed is checked.
        idleFor(300);
        assertFalse(favourite.isChecked());
        assertFalse(removed[0]);
    }
}
