/*
 * Static helpers shared across the app, with no instances. The only shared state is the lazily
 * built Gson, guarded by a lock; the other methods work only on their arguments and keep nothing.
 * They cover manifest metadata, the network check, logging failed Volley requests and reading
 * their JSON error bodies, dates, pixels, map bounds, the freshest known location, the user's
 * country and a short double-tap guard for buttons.
 */
package com.galnoren.library.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import com.galnoren.library.listeners.Listener;
import com.galnoren.library.models.ERideRequestState;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;

/**
 * Shared helpers: the server's Gson, manifest settings, connectivity, error bodies, dates and
 * locations.
 */
public final class Util {
    /**
     * Built once in getGson and reused afterwards; all access goes through mLock.
     */
    private static Gson mGson;
    private static final Object mLock = new Object();

    private Util() {
    }

    /**
     * One Gson for every call: the server's date format, and ERideRequestState from its integer
     * key.
     */
    public static Gson getGson() {
        // The lock makes the lazy build happen at most once, even when several threads call at the
        // same time.
        synchronized (mLock) {
            if (mGson == null) {
                mGson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .registerTypeAdapter(ERideRequestState.class, new JsonDeserializer<ERideRequestState>() {
                            @Override
                            public ERideRequestState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                                // The server sends the state as an integer; for example, a JSON 2
                                // becomes ERideRequestState.fromKey(2).
                                return ERideRequestState.fromKey(json.getAsInt());
                            }
                        })
                        .create();
            }
            return mGson;
        }
    }

    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Null comes back when the app has no metadata, the key is missing or the package
            // lookup fails.
            return info.metaData != null ? info.metaData.getString(name) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network, and also when one exists but is not yet
        // connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void handleException(VolleyError error) {
        Log.e("GALNOREN", "Request failed: " + error);
    }

    /**
     * Hands the error body to the listener as a JsonObject, or null when there is no such body.
     */
    public static void handleException(VolleyError error, Listener.IError<JsonObject> errorListener) {
        handleException(error);
        // The error is logged even when no listener is given.
        if (errorListener == null) {
            return;
        }
        JsonObject body = null;
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                // The body is read as UTF-8 text. Anything that is not a JSON object, such as an
                // array, plain text or malformed JSON, leaves body null.
                JsonElement element = JsonParser.parseString(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                if (element.isJsonObject()) {
                    body = element.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                body = null;
            }
        }
        // Once a listener is given, it is called in every case, with null when there was no usable
        // body.
        errorListener.onError(body);
    }

    public static DateTime getUTCDate(Date date) {
        return new DateTime(date, DateTimeZone.UTC);
    }

    public static String getLocaleDate(Date date, DateTimeFormatter formatter) {
        // Formats in the device's time zone and default locale, unlike getUTCDate, which fixes the
        // zone to UTC.
        return formatter.withLocale(Locale.getDefault()).print(new DateTime(date));
    }

    public static int getDpAsPixels(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.625 gives
        // 26.25 + 0.5 = 26.75, which becomes 26 pixels.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The square around the centre that reaches the given number of metres to each side.
     */
    public static LatLngBounds getBounds(LatLng center, double metres) {
        // A degree of latitude is taken as 111320 metres, so 1000 metres gives about 0.00898
        // degrees.
        double latitudeDelta = metres / 111320d;
        // A degree of longitude shrinks with the cosine of the latitude: at 60 degrees the cosine
        // is 0.5, so 1000 metres gives about 0.01797 degrees.
        double longitudeDelta = metres / (111320d * Math.cos(Math.toRadians(center.latitude)));
        return new LatLngBounds(
                new LatLng(center.latitude - latitudeDelta, center.longitude - longitudeDelta),
                new LatLng(center.latitude + latitudeDelta, center.longitude + longitudeDelta));
    }

    /**
     * The newest last known location of the enabled providers; null without location permission.
     */
    public static Location getLastKnownLocation(Context context) {
        // Only fine location permission is checked; without it the method returns null before it
        // touches LocationManager.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked, and the fix with the latest time wins; null comes back
        // when no provider has a fix.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Lowercase ISO code of the SIM's country, else of the device's locale.
     */
    public static String getUserCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Falls back to the locale's country when there is no telephony service or the SIM reports
        // an empty code; for example, an empty SIM code with a US locale gives "us".
        String country = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US is used for lowercasing so the result does not depend on the device language's
        // case rules.
        return country.toLowerCase(Locale.US);
    }

    /**
     * Disables the button for a second, so a double tap acts once.
     */
    public static void tempDisableButton(final Button button) {
        button.setEnabled(false);
        // The button is enabled again after 1000 ms by a Runnable posted to the button's own
        // message queue.
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 1000);
    }
}
