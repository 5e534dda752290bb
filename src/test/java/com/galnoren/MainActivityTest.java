package com.galnoren;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppHarness {

    @Test
    public void loadsThePassengerAndTheAddressUnderThePin() {
        setLocation(52.3766, 4.8976);
        signIn("demo@example.com", "secret1");
        ActivityController<MainActivity> controller = startMain("demo@example.com");
        MainActivity activity = controller.get();
        TextView address = (TextView) activity.findViewById(R.id.edit_location);
        idleUntil(() -> address.getText().length() > 0);
        assertEquals("Damrak 1, 1012 LG Amsterdam, NL", address.getText().toString());
        assertEquals("Demo Passenger", ((TextView) activity.findViewById(R.id.text_user_name)).getText().toString());
    }
}
