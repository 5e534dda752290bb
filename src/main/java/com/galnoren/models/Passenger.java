/*
 * Holds the passenger's profile fields, parcels them in a fixed order, and prints itself as JSON
 * using the shared Gson from Util.
 */
package com.galnoren.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnoren.library.helpers.ParcelableUtils;
import com.galnoren.library.helpers.Util;
import com.google.gson.Gson;

/**
 * The signed-in passenger's profile, as loaded and as sent back to be updated.
 */
public class Passenger implements Parcelable
{
	public static final Parcelable.Creator<Passenger> CREATOR = new Parcelable.Creator<Passenger>()
	{
		public Passenger createFromParcel(Parcel in)
		{
			return new Passenger(in);
		}

		public Passenger[] newArray(int size)
		{
			return new Passenger[size];
		}
	};

	public String  Name;
	public String  Email;
	public String  PhoneNumber;
	public String  PhotoUrl;
	/**
	 * Boxed, so it can be absent rather than only true or false.
	 */
	public Boolean IsBlocked;

	/**
	 * Read order mirrors writeToParcel.
	 */
	private Passenger(Parcel in)
	{
		Name = ParcelableUtils.readString(in);
		Email = ParcelableUtils.readString(in);
		PhoneNumber = ParcelableUtils.readString(in);
		PhotoUrl = ParcelableUtils.readString(in);
		IsBlocked = ParcelableUtils.readBoolean(in);
	}

	public Passenger()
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
		// Writes the same five fields in the same order as the Parcel constructor reads them. A
		// field added to one must be added at the same place in the other.
		ParcelableUtils.write(out, Name);
		ParcelableUtils.write(out, Email);
		ParcelableUtils.write(out, PhoneNumber);
		ParcelableUtils.write(out, PhotoUrl);
		ParcelableUtils.write(out, IsBlocked);
	}

	@Override
	public String toString()
	{
		// Returns the JSON form that the shared Gson gives this object.
		Gson gson = Util.getGson();
		return gson.toJson(this);
	}
}
