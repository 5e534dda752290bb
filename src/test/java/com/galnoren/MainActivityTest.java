/*
 * Checks the main screen's pickup address field and the passenger shown on it. type enters text,
 * sends the done action as the keyboard would, and idles 300 ms so the lookup can finish. A found
 * address opens the order confirmation with that pickup. An unknown address sets an error and
 * disables ordering, and an empty one is refused before any fragment is added. The last test
 * closes the screen while its current-ride check fails.
 */
package com.galnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galnoren.fragments.OrderConfirmFragment;

import org.junit.Test;

import java.util.Date;

public class MainActivityTest extends AppHarness {

    private MainActivity activity;
    private EditText address;

    private void open() {
        activity = openMain();
        address = activity.findViewById(R.id.edit_location);
    }

    private void type(String text) {
        address.setText(text);
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idleFor(300);
    }

    @Test
    public void loadsThePassengerAndTheAddressUnderThePin() {
        open();
        // Filled in from the location under the pin without any typing.
        assertEquals("Damrak 1, 1012 LG Amsterdam, NL", address.getText().toString());
        assertEquals("Demo Passenger", ((TextView) activity.findViewById(R.id.text_user_name)).getText().toString());
    }

    @Test
    public void aTypedAddressIsFoundAndOrderedFrom() {
        open();
        type("Leidseplein 12");
        activity.findViewById(R.id.button_order_here).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("order_fragment") instanceof OrderConfirmFragment);
        assertEquals("Leidseplein 12", ((TextView) activity.findViewById(R.id.text_pickup_address)).getText().toString());
    }

    @Test
    public void anUnknownOrEmptyPickupIsRefused() {
        open();
        type("Nowhere Street 99");
        idleUntil(() -> address.getError() != null);
        assertEquals(activity.getString(R.string.error_address_not_found), address.getError().toString());
        assertFalse(activity.findViewById(R.id.button_order_here).isEnabled());

        address.setText("");
        activity.findViewById(R.id.button_order_here).performClick();
        // The required-field error appears at once, without idling, and 300 ms later still no
        // order fragment has been added.
        assertEquals(activity.getString(R.string.error_field_required), address.getError().toString());
        idleFor(300);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("order_fragment"));
    }

    @Test
    public void aRideCheckThatFailsAfterTheScreenIsClosedIsDropped() {
        setLocation(52.3766, 4.8976);
        signIn("demo@example.com", "secret1");
        boolean[] closed = {false};
        // The hook runs when the current-ride check is queued: expiring the token makes that check
        // fail, and the screen is destroyed before the answer returns.
        whenQueued("GetCurrentRide", () -> {
            setTokenExpiry(new Date(0));
            main.pause().stop().destroy();
            closed[0] = true;
        });
        startMain("demo@example.com");
        idleUntil(() -> closed[0]);
        // The failed check's answer would reach the closed screen's map here, and crash.
        idleFor(500);
    }
}
