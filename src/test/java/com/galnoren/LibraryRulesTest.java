/*
 * Checks shared library pieces under Robolectric's own runner rather than the app harness. A
 * RideDetails parsed with the library's Gson must survive a Parcel round trip with its null fields
 * still null. Util.handleException must pass a parsed JSON error body to its listener, or null
 * when there is none. A ButtonAlphaView must accept a null background.
 */
package com.galnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.galnoren.library.helpers.Util;
import com.galnoren.library.views.ButtonAlphaView;
import com.galnoren.models.RideDetails;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    @Test
    public void rideDetailsGoThroughAParcelWithTheirNullsKept() {
        RideDetails details = Util.getGson().fromJson("{\"RideId\":\"r1\",\"PickupAddress\":\"Dam 20\",\"RequestDate\":\"2026-05-01T10:20:30\","
                + "\"Rating\":3.5,\"IsCanceled\":false,\"DriverId\":\"d1\",\"IsFavoriteDriver\":true,\"RatingComment\":null,\"PhotoUrl\":null}", RideDetails.class);
        Parcel parcel = Parcel.obtain();
        details.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        RideDetails copy = RideDetails.CREATOR.createFromParcel(parcel);

        assertEquals("r1", copy.RideId);
        assertEquals("Dam 20", copy.PickupAddress);
        assertEquals(details.RequestDate, copy.RequestDate);
        assertEquals(3.5, copy.Rating, 0);
        assertEquals(Boolean.FALSE, copy.IsCanceled);
        assertEquals(Boolean.TRUE, copy.IsFavoriteDriver);
        assertEquals("d1", copy.DriverId);
        assertNull(copy.RatingComment);
        assertNull(copy.PhotoUrl);
        // EndRideDate, HasEnded and IsBackup were absent from the JSON, so they too must come back
        // null rather than as a default.
        assertNull(copy.EndRideDate);
        assertNull(copy.HasEnded);
        assertNull(copy.IsBackup);
    }

    @Test
    public void anErrorBodyReachesItsListenerAndOtherwiseNull() {
        AtomicReference<JsonObject> body = new AtomicReference<>();
        byte[] data = "{\"error_uri\":\"email\",\"error_description\":\"Unknown\"}".getBytes(StandardCharsets.UTF_8);
        // A 400 response whose body is JSON hands the parsed object to the listener.
        Util.handleException(new VolleyError(new NetworkResponse(400, data, false, 0, null)), body::set);
        assertEquals("email", body.get().get("error_uri").getAsString());

        // Set to a non-null object first, so the null assertion shows the listener really was
        // called with null.
        body.set(new JsonObject());
        // A body that is not JSON gives null.
        Util.handleException(new VolleyError(new NetworkResponse(500, "<html>".getBytes(StandardCharsets.UTF_8), false, 0, null)), body::set);
        assertNull(body.get());

        body.set(new JsonObject());
        // An error with no network response at all also gives null.
        Util.handleException(new VolleyError(), body::set);
        assertNull(body.get());
    }

    @Test
    public void aButtonAlphaViewsBackgroundCanBeRemoved() {
        ButtonAlphaView button = new ButtonAlphaView(RuntimeEnvironment.getApplication());
        button.setBackground(new ColorDrawable(Color.BLUE));
        button.setBackground(null);
        assertNull(button.getBackground());
    }
}
