// Stand-in for Google Play services (maps BitmapDescriptor): the drawable resource of a marker's icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
