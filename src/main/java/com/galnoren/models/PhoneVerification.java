/*
 * A user id, phone number and verification code that can travel in a Parcel and prints as JSON.
 * writeToParcel and the private Parcel constructor both go through ParcelableUtils in the same
 * field order, and CREATOR relies on that order to rebuild the object.
 */
package com.galnoren.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnoren.library.helpers.ParcelableUtils;
import com.galnoren.library.helpers.Util;
import com.google.gson.Gson;

public class PhoneVerification implements Parcelable
{
	public static final Parcelable.Creator<PhoneVerification> CREATOR = new Parcelable.Creator<PhoneVerification>()
	{
		public PhoneVerification createFromParcel(Parcel in)
		{
			return new PhoneVerification(in);
		}

		public PhoneVerification[] newArray(int size)
		{
			return new PhoneVerification[size];
		}
	};

	public  String UserId;
    public  String PhoneNumber;
    public  String VerificationCode;

    /**
     * Reads follow writeToParcel exactly: user id, phone number, code. A new field must be added
     * at the same position in both methods.
     */
    private PhoneVerification(Parcel in)
    {
		UserId = ParcelableUtils.readString(in);
        PhoneNumber = ParcelableUtils.readString(in);
        VerificationCode = ParcelableUtils.readString(in);
    }

    public PhoneVerification()
    {
    }

    @Override
    public int describeContents()
    {
        // Zero means the Parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
	public void writeToParcel(Parcel out, int flags)
    {
		ParcelableUtils.write(out, UserId);
        ParcelableUtils.write(out, PhoneNumber);
        ParcelableUtils.write(out, VerificationCode);
	}

    @Override
    public String toString()
    {
        Gson gson = Util.getGson();
        return gson.toJson(this);
    }
}
