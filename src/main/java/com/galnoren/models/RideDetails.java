/*
 * Models the details of one finished or past ride on top of the fields inherited from History, and
 * lets it travel between Android components as a Parcelable. The private constructor rebuilds an
 * object from a Parcel by reading values in exactly the order that writeToParcel writes them, and
 * CREATOR exposes that constructor to the framework. toString renders the object as JSON through
 * the shared Gson instance.
 */
package com.galnoren.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnoren.library.helpers.ParcelableUtils;
import com.galnoren.library.helpers.Util;
import com.google.gson.Gson;

import java.util.Date;

public class RideDetails extends History implements Parcelable {

    public final Date EndRideDate;
    public final String DestinationAddress;
    public final String PhotoUrl;
    public final String DriverId;
    /**
     * The only field of this class that stays mutable after construction, so a rating comment can
     * be set later.
     */
    public String RatingComment;
    public final String RideComment;
    public final Date RatingDate;
    public final Boolean IsFavoriteDriver;

    @Override
    public String toString() {
        // Gson serializes fields reflectively, so the JSON also includes the fields inherited from
        // History.
        Gson gson = Util.getGson();
        return gson.toJson(this);
    }

    /**
     * Reads must match writeToParcel one for one; swapping any two reads of the same type would
     * silently put values in the wrong fields rather than fail.
     */
    private RideDetails(Parcel in) {
        EndRideDate = ParcelableUtils.readDate(in);
        DestinationAddress = ParcelableUtils.readString(in);
        PhotoUrl = ParcelableUtils.readString(in);
        RatingComment = ParcelableUtils.readString(in);
        RideComment = ParcelableUtils.readString(in);
        RatingDate = ParcelableUtils.readDate(in);

        // These fields belong to History and are filled here because History takes no part in the
        // parcel.
        RideId = ParcelableUtils.readString(in);
        RequestDate = ParcelableUtils.readDate(in);
        PickupAddress = ParcelableUtils.readString(in);
        User = ParcelableUtils.readString(in);

        // Rating is written as a double, so the writer and reader must agree on that type.
        Rating = ParcelableUtils.readDouble(in);

        // IsFavoriteDriver comes before DriverId here, matching the write order rather than the
        // field declaration order.
        IsFavoriteDriver = ParcelableUtils.readBoolean(in);
        DriverId = ParcelableUtils.readString(in);

        IsAccepted = ParcelableUtils.readBoolean(in);
        IsBackup = ParcelableUtils.readBoolean(in);
        IsCanceled = ParcelableUtils.readBoolean(in);
        HasEnded = ParcelableUtils.readBoolean(in);
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelableUtils.write(out, EndRideDate);
        ParcelableUtils.write(out, DestinationAddress);
        ParcelableUtils.write(out, PhotoUrl);
        ParcelableUtils.write(out, RatingComment);
        ParcelableUtils.write(out, RideComment);
        ParcelableUtils.write(out, RatingDate);

        ParcelableUtils.write(out, RideId);
        ParcelableUtils.write(out, RequestDate);
        ParcelableUtils.write(out, PickupAddress);
        ParcelableUtils.write(out, User);

        ParcelableUtils.write(out, Rating);
        ParcelableUtils.write(out, IsFavoriteDriver);
        ParcelableUtils.write(out, DriverId);

        ParcelableUtils.write(out, IsAccepted);
        ParcelableUtils.write(out, IsBackup);
        ParcelableUtils.write(out, IsCanceled);
        ParcelableUtils.write(out, HasEnded);
    }

    /**
     * Android finds this static field by name when it unparcels a RideDetails, so it must stay
     * public and named CREATOR.
     */
    public static final Parcelable.Creator<RideDetails> CREATOR = new Parcelable.Creator<RideDetails>() {
        public RideDetails createFromParcel(Parcel in) {
            return new RideDetails(in);
        }

        public RideDetails[] newArray(int size) {
            return new RideDetails[size];
        }
    };
}
