/*
 * Rating data for one ride (ride id, rating, driver id and name, address, request date and
 * favourite flag), parcelable and printable as JSON. writeToParcel and the Parcel constructor use
 * the same field order, and ParcelableUtils supplies the read and write for each field type.
 */
package com.galnoren.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnoren.library.helpers.ParcelableUtils;
import com.galnoren.library.helpers.Util;
import com.google.gson.Gson;

import java.util.Date;

public class RateRide implements Parcelable
{
    public static final Parcelable.Creator<RateRide> CREATOR = new Parcelable.Creator<RateRide>()
    {
        public RateRide createFromParcel(Parcel in)
        {
            return new RateRide(in);
        }

        public RateRide[] newArray(int size)
        {
            return new RateRide[size];
        }
    };

    public  String  RideId;
    public  Float   Rating;
	public  String  DriverId;
	public  String  DriverName;
    public  String  Address;
    public  Date    RequestDate;
    public  Boolean IsFavoriteDriver;

    /**
     * Parcels are read in sequence, so this order must match writeToParcel exactly: ride id,
     * rating, driver id, driver name, address, date, favourite flag. A swapped pair would shift
     * every later read.
     */
    private RateRide(Parcel in)
    {
        RideId = ParcelableUtils.readString(in);
        Rating = ParcelableUtils.readFloat(in);
		DriverId = ParcelableUtils.readString(in);
		DriverName = ParcelableUtils.readString(in);
        Address = ParcelableUtils.readString(in);
        RequestDate = ParcelableUtils.readDate(in);
        IsFavoriteDriver = ParcelableUtils.readBoolean(in);
    }

    public RateRide()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        ParcelableUtils.write(out, RideId);
        ParcelableUtils.write(out, Rating);
		ParcelableUtils.write(out, DriverId);
		ParcelableUtils.write(out, DriverName);
        ParcelableUtils.write(out, Address);
        ParcelableUtils.write(out, RequestDate);
        ParcelableUtils.write(out, IsFavoriteDriver);
    }

    @Override
    public String toString()
    {
        Gson gson = Util.getGson();
        return gson.toJson(this);
    }
}
