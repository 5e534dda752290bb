/*
 * Carries a rating for a ride, made up of a ride id, a numeric score and a comment, and can be
 * passed as a Parcelable. The Parcel constructor reads the three values in the same order that
 * writeToParcel writes them.
 */
package com.galnoren.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnoren.library.helpers.ParcelableUtils;
import com.galnoren.library.helpers.Util;
import com.google.gson.Gson;

public class RideRating implements Parcelable {

    public String RideId;
    public Float Rating;
    public String Comment;

    @Override
    public String toString() {
        Gson gson = Util.getGson();
        return gson.toJson(this);
    }

    /**
     * Lets callers create an empty rating and fill the public fields directly.
     */
    public RideRating() {

    }

    private RideRating(Parcel in) {
        RideId = ParcelableUtils.readString(in);
        // Rating is a boxed Float, so the read helper must match the float written for it.
        Rating = ParcelableUtils.readFloat(in);
        Comment = ParcelableUtils.readString(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelableUtils.write(out, RideId);
        ParcelableUtils.write(out, Rating);
        ParcelableUtils.write(out, Comment);
    }

    public static final Parcelable.Creator<RideRating> CREATOR = new Parcelable.Creator<RideRating>() {
        public RideRating createFromParcel(Parcel in) {
            return new RideRating(in);
        }

        public RideRating[] newArray(int size) {
            return new RideRating[size];
        }
    };
}
