/*
 * A street address with coordinates that can be sent through an Android Parcel and printed as
 * JSON. The Parcel constructor and writeToParcel go through ParcelableUtils field by field in one
 * fixed order, and CREATOR rebuilds instances from that stream.
 */
package com.galnoren.library.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnoren.library.helpers.ParcelableUtils;
import com.galnoren.library.helpers.Util;
import com.google.gson.Gson;

@SuppressWarnings("unused")
public class Address implements Parcelable {
    public String EnteredAddress;
    public String StreetName;
    public String PostalCode;
    public String City;
    public String CountryCode;
    public String HouseNumber;
    public Double Latitude;
    public Double Longitude;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering a field must be done in both methods or every later field is read from the wrong
     * position.
     */
    protected Address(Parcel in) {
        EnteredAddress = ParcelableUtils.readString(in);
        StreetName = ParcelableUtils.readString(in);
        PostalCode = ParcelableUtils.readString(in);
        City = ParcelableUtils.readString(in);
        CountryCode = ParcelableUtils.readString(in);
        HouseNumber = ParcelableUtils.readString(in);
        Latitude = ParcelableUtils.readDouble(in);
        Longitude = ParcelableUtils.readDouble(in);
    }

    public Address() {

    }

    /**
     * Serialises the public fields with the shared Gson from Util, so the text is JSON rather than
     * a readable sentence.
     */
    @Override
    public String toString() {
        Gson gson = Util.getGson();
        return gson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored; strings come first, then Latitude and Longitude as the last
     * two entries.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtils.write(dest, EnteredAddress);
        ParcelableUtils.write(dest, StreetName);
        ParcelableUtils.write(dest, PostalCode);
        ParcelableUtils.write(dest, City);
        ParcelableUtils.write(dest, CountryCode);
        ParcelableUtils.write(dest, HouseNumber);
        ParcelableUtils.write(dest, Latitude);
        ParcelableUtils.write(dest, Longitude);
    }

    /**
     * Android uses this static field to rebuild an Address from a Parcel and to create typed
     * arrays.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
