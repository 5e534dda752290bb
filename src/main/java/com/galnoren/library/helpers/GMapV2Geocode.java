/*
 * Looks up the coordinates for an address text, or the address for a location, through the
 * geocoding web service. The service's base address is read from manifest metadata. Both lookups
 * build a GET through newRequest, tag it with this instance's tag and add it to the shared Volley
 * queue. The JSON answer goes to the caller's listener, which can pass it to getAddress. A failed
 * request is only logged, so the listener is not called then; GMapV2Direction also uses newRequest
 * for its route requests.
 */
package com.galnoren.library.helpers;

import android.content.Context;
import android.net.Uri;

import com.galnoren.library.listeners.Listener;
import com.galnoren.library.models.Address;
import com.galnoren.library.singletons.VolleyQueueSingleton;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the geocoding web service, at the address of the manifest's com.galnoren.MAPS_URI, for an
 * address's coordinates or a location's address, and reads its answer into an Address.
 */
public class GMapV2Geocode {
    /**
     * The tag is random for each instance, so cancelRequests drops only this helper's requests.
     */
    private final String VOLLEY_TAG = UUID.randomUUID().toString();
    private final Context mContext;

    public GMapV2Geocode(Context context) {
        mContext = context;
    }

    public void getJSONObject(String address, Listener.ISuccess<JSONObject> successListener) {
        // The address is URL-encoded; for example, "Main St 1" becomes "Main%20St%201".
        request("address=" + Uri.encode(address), successListener);
    }

    public void getJSONObject(android.location.Location location, Listener.ISuccess<JSONObject> successListener) {
        // The coordinates are numbers and need no encoding; the query reads like
        // "latlng=52.1,4.3".
        request("latlng=" + location.getLatitude() + "," + location.getLongitude(), successListener);
    }

    private void request(String query, Listener.ISuccess<JSONObject> successListener) {
        JsonObjectRequest request = newRequest(mContext, "/maps/api/geocode/json?" + query, successListener);
        request.setTag(VOLLEY_TAG);
        VolleyQueueSingleton.getInstance(mContext).addToRequestQueue(request);
    }

    /**
     * A GET of the maps web services at the given path, its answer handed to the listener.
     */
    static JsonObjectRequest newRequest(Context context, String path, final Listener.ISuccess<JSONObject> successListener) {
        String url = Util.getMetaData(context, "com.galnoren.MAPS_URI") + path;
        return new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                successListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is only logged, and the success listener is not called.
                Util.handleException(error);
            }
        });
    }

    /**
     * The first result as an Address, or null when nothing was found.
     */
    public Address getAddress(JSONObject json) {
        try {
            JSONArray results = json.getJSONArray("results");
            // results is read first, so an answer without it ends in the catch and returns null. A
            // status other than "OK", or an empty results list, also returns null.
            if (!"OK".equals(json.optString("status")) || results.length() == 0)
                return null;
            JSONObject result = results.getJSONObject(0);
            Address address = new Address();
            address.EnteredAddress = result.getString("formatted_address");
            JSONArray components = result.getJSONArray("address_components");
            for (int i = 0; i < components.length(); i++) {
                JSONObject component = components.getJSONObject(i);
                // Only the first type of each component is checked, so a component whose first
                // type is not one of the five below is skipped. Fields with no matching component
                // stay unset. Country keeps the short name; the others keep the long name.
                String type = component.getJSONArray("types").getString(0);
                if (type.equals("street_number")) address.HouseNumber = component.getString("long_name");
                else if (type.equals("route")) address.StreetName = component.getString("long_name");
                else if (type.equals("postal_code")) address.PostalCode = component.getString("long_name");
                else if (type.equals("locality")) address.City = component.getString("long_name");
                else if (type.equals("country")) address.CountryCode = component.getString("short_name");
            }
            // A missing geometry or location key also ends in the catch, which returns null and
            // discards the fields read so far.
            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
            address.Latitude = location.getDouble("lat");
            address.Longitude = location.getDouble("lng");
            return address;
        } catch (JSONException e) {
            return null;
        }
    }

    public void cancelRequests() {
        VolleyQueueSingleton.getInstance(mContext).cancelAllRequests(VOLLEY_TAG);
    }
}
