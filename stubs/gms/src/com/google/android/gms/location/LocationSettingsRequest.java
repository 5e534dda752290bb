// Stand-in for Google Play services (LocationSettingsRequest): the location requests whose settings are checked.
package com.google.android.gms.location;

import java.util.ArrayList;

public final class LocationSettingsRequest {
    private final ArrayList<LocationRequest> mRequests;

    private LocationSettingsRequest(ArrayList<LocationRequest> requests) {
        mRequests = requests;
    }

    public static final class Builder {
        private final ArrayList<LocationRequest> mRequests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            mRequests.add(request);
            return this;
        }

        /**
         * Ignored here; in Play services it changes how the settings dialog is shown.
         */
        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(mRequests);
        }
    }
}
