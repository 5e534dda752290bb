// Stand-in for Google Play services (maps Marker): a marker on a map's list until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mMap;
    private final LatLng mPosition;

    public Marker(List<Marker> map, MarkerOptions options) {
        mMap = map;
        mPosition = options.mPosition;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        mMap.remove(this);
    }
}
