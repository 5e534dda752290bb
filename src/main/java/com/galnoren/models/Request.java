/*
 * A ride request: driver id, departure address, passenger coordinates, comment, capacity and four
 * option flags, all boxed or object types that can be null. It travels between components as a
 * Parcel and toString renders it as JSON through Util's Gson. The Parcel constructor and
 * writeToParcel must keep one shared field order.
 */
package com.galnoren.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnoren.library.helpers.ParcelableUtils;
import com.galnoren.library.helpers.Util;
import com.galnoren.library.models.Address;
import com.google.gson.Gson;

public class Request implements Parcelable
{
	public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>()
	{
		public Request createFromParcel(Parcel in)
		{
			return new Request(in);
		}

		public Request[] newArray(int size)
		{
			return new Request[size];
		}
	};

	public          String  DriverId;
	public          Address DepartureAddress;
	public          Double  PassengerLatitude;
	public          Double  PassengerLongitude;
	public          String  Comment;
	public          Integer Capacity;
	public          Boolean PetsAllowed;
	public          Boolean DisabledFriendly;
	public          Boolean IsLux;
	public          Boolean IsGreen;

	/**
	 * Read order, mirroring writeToParcel: driver id, address, latitude, longitude, comment,
	 * capacity, then the pets, disabled, lux and green flags.
	 */
	private Request(Parcel in)
	{
		DriverId = ParcelableUtils.readString(in);
		DepartureAddress = ParcelableUtils.readParcelable(in);
		PassengerLatitude = ParcelableUtils.readDouble(in);
		PassengerLongitude = ParcelableUtils.readDouble(in);
		Comment = ParcelableUtils.readString(in);
		Capacity = ParcelableUtils.readInteger(in);
		PetsAllowed = ParcelableUtils.readBoolean(in);
		DisabledFriendly = ParcelableUtils.readBoolean(in);
		IsLux = ParcelableUtils.readBoolean(in);
		IsGreen = ParcelableUtils.readBoolean(in);
	}

	public Request()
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
		ParcelableUtils.write(out, DriverId);
		// The nested Address is written as a Parcelable with the constant
		// PARCELABLE_WRITE_RETURN_VALUE flag rather than this method's flags argument, and it is
		// read back with readParcelable.
		ParcelableUtils.write(out, DepartureAddress, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		ParcelableUtils.write(out, PassengerLatitude);
		ParcelableUtils.write(out, PassengerLongitude);
		ParcelableUtils.write(out, Comment);
		ParcelableUtils.write(out, Capacity);
		ParcelableUtils.write(out, PetsAllowed);
		ParcelableUtils.write(out, DisabledFriendly);
		ParcelableUtils.write(out, IsLux);
		ParcelableUtils.write(out, IsGreen);
	}

	@Override
	public String toString()
	{
		Gson gson = Util.getGson();
		return gson.toJson(this);
	}
}
