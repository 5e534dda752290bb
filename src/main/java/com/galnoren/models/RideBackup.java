/*
 * Extra data attached to a ride: an id, a minutes value stored as a String, and a Location. It is
 * parcelable so it can travel nested inside a Ride. Its writeToParcel and Parcel constructor share
 * the order id, minutes, location.
 */
package com.galnoren.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnoren.library.helpers.ParcelableUtils;
import com.galnoren.library.models.Location;

public class RideBackup implements Parcelable
{
	public static final Parcelable.Creator<RideBackup> CREATOR = new Parcelable.Creator<RideBackup>()
	{
		public RideBackup createFromParcel(Parcel in)
		{
			return new RideBackup(in);
		}

		public RideBackup[] newArray(int size)
		{
			return new RideBackup[size];
		}
	};

	public  String    Id;

	public  String    Minutes;

	public  Location  LastLocation;

	/**
	 * Minutes stays a String through the Parcel and is not parsed into a number here.
	 */
	private RideBackup(Parcel in)
	{
		Id = ParcelableUtils.readString(in);
		Minutes = ParcelableUtils.readString(in);
		LastLocation = ParcelableUtils.readParcelable(in);
	}

	public RideBackup()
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
		ParcelableUtils.write(out, Id);
		ParcelableUtils.write(out, Minutes);
		ParcelableUtils.write(out, LastLocation, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
}
