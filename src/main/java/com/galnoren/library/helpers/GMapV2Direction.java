package com.galnoren.library.helpers;

import android.content.Context;

import com.galnoren.library.listeners.Listener;
import com.galnoren.library.singletons.VolleyQueueSingleton;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Asks the directions web service, at the address of the manifest's com.galnoren.MAPS_URI, for a
 * route and reads its travel time.
 */
public class GMapV2Direction {
    private final String VOLLEY_TAG = UUID.randomUUID().toString();
    private final Context mContext;

    public GMapV2Direction(Context context) {
        mContext = context;
    }

    public void getJSONObject(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude, Listener.ISuccess<JSONObject> successListener) {
        // Coordinates are joined with commas, e.g. origin=52.37,4.89. They need no encoding,
        // unlike the free-text address in GMapV2Geocode.
        JsonObjectRequest request = GMapV2Geocode.newRequest(mContext, "/maps/api/directions/json?origin="
                + fromLatitude + "," + fromLongitude + "&destination=" + toLatitude + "," + toLongitude, successListener);
        // Not cached, so every call asks the service again.
        request.setShouldCache(false);
        request.setTag(VOLLEY_TAG);
        VolleyQueueSingleton.getInstance(mContext).addToRequestQueue(request);
    }

    public void cancelRequests() {
        VolleyQueueSingleton.getInstance(mContext).cancelAllRequests(VOLLEY_TAG);
    }

    /**
     * The first route's travel time in seconds, 0 when the answer has none.
     */
    public int getDurationValue(JSONObject json) {
        try {
            // Only the first route's first leg is read. No route, or any missing field, throws
            // JSONException and yields 0, which callers cannot tell from a zero duration.
            return json.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0)
                    .getJSONObject("duration").getInt("value");
        } catch (JSONException e) {
            return 0;
        }
    }
}
