/*
 * A ride record: ride, driver and photo strings, pickup address text and Location, request date,
 * capacity and option flags, and a nested RideBackup. It travels as a Parcel and prints as JSON
 * through Util's Gson. The Parcel order does not follow the declaration order: Address is declared
 * first but written after AddressLocation, and IsGreen is written before IsLux.
 */
package com.galnoren.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnoren.library.helpers.ParcelableUtils;
import com.galnoren.library.helpers.Util;
import com.galnoren.library.models.Location;
import com.google.gson.Gson;

import java.util.Date;

public class Ride implements Parcelable
{
	public static final Parcelable.Creator<Ride> CREATOR = new Parcelable.Creator<Ride>()
	{
		public Ride createFromParcel(Parcel in)
		{
			return new Ride(in);
		}

		public Ride[] newArray(int size)
		{
			return new Ride[size];
		}
	};

	public  String Address;

	public  String RideId;

	public  String DriverId;

	public  String DriverName;

	public  String PhotoUrl;

	public  Date         RequestDate;

	public  Location     AddressLocation;

	public  Boolean      DisabledFriendly;

	public  Boolean      PetsAllowed;

	public  Integer      Capacity;

	public  Boolean      IsLux;

	public  Boolean      IsGreen;

	public  RideBackup   Backup;

	/**
	 * Read order, which must match writeToParcel exactly: ride id, driver id, driver name, photo
	 * URL, location, address, date, backup, capacity, disabled, pets, green, lux.
	 */
	private Ride(Parcel in)
	{
		RideId = ParcelableUtils.readString(in);
		DriverId = ParcelableUtils.readString(in);
		DriverName = ParcelableUtils.readString(in);
		PhotoUrl = ParcelableUtils.readString(in);
		AddressLocation = ParcelableUtils.readParcelable(in);
		Address = ParcelableUtils.readString(in);
		RequestDate = ParcelableUtils.readDate(in);
		Backup = ParcelableUtils.readParcelable(in);
		Capacity = ParcelableUtils.readInteger(in);
		DisabledFriendly = ParcelableUtils.readBoolean(in);
		PetsAllowed = ParcelableUtils.readBoolean(in);
		IsGreen = ParcelableUtils.readBoolean(in);
		IsLux = ParcelableUtils.readBoolean(in);
	}

	public Ride()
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
		ParcelableUtils.write(out, DriverId);
		ParcelableUtils.write(out, DriverName);
		ParcelableUtils.write(out, PhotoUrl);
		ParcelableUtils.write(out, AddressLocation, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		ParcelableUtils.write(out, Address);
		ParcelableUtils.write(out, RequestDate);
		// Backup is written inline as a nested Parcelable, so RideBackup's own write and read
		// order must also stay in step for Ride to read back correctly.
		ParcelableUtils.write(out, Backup, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		ParcelableUtils.write(out, Capacity);
		ParcelableUtils.write(out, DisabledFriendly);
		ParcelableUtils.write(out, PetsAllowed);
		ParcelableUtils.write(out, IsGreen);
		ParcelableUtils.write(out, IsLux);
	}

	@Override
	public String toString()
	{
		Gson gson = Util.getGson();
		return gson.toJson(this);
	}
}
