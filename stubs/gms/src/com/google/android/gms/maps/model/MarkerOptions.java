// Stand-in for Google Play services (maps MarkerOptions).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng mPosition;
    float mRotation;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    /**
     * The rotation and the icon are stored, but no marker here reads or draws them.
     */
    public MarkerOptions rotation(float rotation) {
        mRotation = rotation;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }
}
