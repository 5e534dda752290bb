/*
 * Carries a latitude and longitude pair that Android can parcel, with one field read back for each
 * field written.
 */
package com.galnoren.library.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnoren.library.helpers.ParcelableUtils;

/**
 * A point as the server sends it; fields are read in the order writeToParcel writes them.
 */
public class Location implements Parcelable {
    public Double Latitude;
    public Double Longitude;

    public Location() {
    }

    /**
     * Reads Latitude and then Longitude. Swapping the order here or in writeToParcel would put
     * each value into the other field.
     */
    protected Location(Parcel in) {
        Latitude = ParcelableUtils.readDouble(in);
        Longitude = ParcelableUtils.readDouble(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtils.write(dest, Latitude);
        ParcelableUtils.write(dest, Longitude);
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
