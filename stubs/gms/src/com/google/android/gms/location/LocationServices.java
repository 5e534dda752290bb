// Stand-in for Google Play services (LocationServices): settings and the last location are answered from the device's
// LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final Settings SettingsApi = new Settings();
    public static final FusedLocation FusedLocationApi = new FusedLocation();

    private LocationServices() {
    }

    public static final class Settings {
        /** SUCCESS while a location provider is on, RESOLUTION_REQUIRED when none is. */
        public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client, LocationSettingsRequest request) {
            // The request's location requests are ignored here and only whether the GPS or network
            // provider is on decides the status, whereas Play services checks the settings against
            // the requests.
            return new PendingResult<LocationSettingsResult>() {
                @Override
                public LocationSettingsResult await() {
                    LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
                    boolean on = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    return new LocationSettingsResult(new Status(on ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED));
                }
            };
        }
    }

    public static final class FusedLocation {
        /** The newest last known location of any provider, or null without one or without permission. */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            try {
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            } catch (SecurityException e) {
                return null;
            }
            return best;
        }
    }
}
