/*
 * Holds the five registration strings, parcels them in a fixed order, and prints itself as JSON
 * using the shared Gson from Util.
 */
package com.galnoren.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnoren.library.helpers.ParcelableUtils;
import com.galnoren.library.helpers.Util;
import com.google.gson.Gson;

/**
 * A new passenger's account, gathered over the registration steps and sent in one request.
 */
public class Register implements Parcelable
{
	public static final Parcelable.Creator<Register> CREATOR = new Parcelable.Creator<Register>()
	{
		public Register createFromParcel(Parcel in)
		{
			return new Register(in);
		}

		public Register[] newArray(int size)
		{
			return new Register[size];
		}
	};

	public String Name;
	public String Email;
	public String PhoneNumber;
	public String Password;
	public String ConfirmPassword;

	/**
	 * Read order mirrors writeToParcel.
	 */
	private Register(Parcel in)
	{
		Name = ParcelableUtils.readString(in);
		Email = ParcelableUtils.readString(in);
		PhoneNumber = ParcelableUtils.readString(in);
		Password = ParcelableUtils.readString(in);
		ConfirmPassword = ParcelableUtils.readString(in);
	}

	public Register()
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
		// The write order must match the Parcel constructor field for field. If it drifts, values
		// land in the wrong fields, for example Password ending up in ConfirmPassword.
		ParcelableUtils.write(out, Name);
		ParcelableUtils.write(out, Email);
		ParcelableUtils.write(out, PhoneNumber);
		ParcelableUtils.write(out, Password);
		ParcelableUtils.write(out, ConfirmPassword);
	}

	@Override
	public String toString()
	{
		// Returns the JSON form that the shared Gson gives this object.
		Gson gson = Util.getGson();
		return gson.toJson(this);
	}
}
