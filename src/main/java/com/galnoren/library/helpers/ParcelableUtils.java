/*
 * Writes boxed values to a Parcel so that null survives the round trip, and reads them back. Each
 * nullable number, boolean or date is written as a presence byte (0 for null, 1 otherwise),
 * followed by the value only when it is present. The read methods check that byte first, so reads
 * must come in the same order and with the same types as the writes.
 */
package com.galnoren.library.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Writes and reads boxed values with a presence byte first, so null comes back as null.
 */
public final class ParcelableUtils {

    private ParcelableUtils() {
    }

    public static void write(Parcel dest, String value) {
        // writeString already handles null itself, so no presence byte is written here and
        // readString must be used to read the value back.
        dest.writeString(value);
    }

    public static void write(Parcel dest, Double value) {
        if (writePresence(dest, value)) dest.writeDouble(value);
    }

    public static void write(Parcel dest, Float value) {
        if (writePresence(dest, value)) dest.writeFloat(value);
    }

    public static void write(Parcel dest, Integer value) {
        if (writePresence(dest, value)) dest.writeInt(value);
    }

    public static void write(Parcel dest, Boolean value) {
        // For example, Boolean.TRUE writes the bytes 1 then 1, and null writes a single 0.
        if (writePresence(dest, value)) dest.writeByte((byte) (value ? 1 : 0));
    }

    public static void write(Parcel dest, Date value) {
        // The date is stored as milliseconds since the epoch, and readDate rebuilds it from them.
        if (writePresence(dest, value)) dest.writeLong(value.getTime());
    }

    public static void write(Parcel dest, Parcelable value, int flags) {
        dest.writeParcelable(value, flags);
    }

    private static boolean writePresence(Parcel dest, Object value) {
        dest.writeByte((byte) (value != null ? 1 : 0));
        return value != null;
    }

    public static String readString(Parcel in) {
        return in.readString();
    }

    public static Double readDouble(Parcel in) {
        return in.readByte() == 0 ? null : in.readDouble();
    }

    public static Float readFloat(Parcel in) {
        return in.readByte() == 0 ? null : in.readFloat();
    }

    public static Integer readInteger(Parcel in) {
        return in.readByte() == 0 ? null : in.readInt();
    }

    public static Boolean readBoolean(Parcel in) {
        return in.readByte() == 0 ? null : in.readByte() == 1;
    }

    public static Date readDate(Parcel in) {
        return in.readByte() == 0 ? null : new Date(in.readLong());
    }

    public static <T extends Parcelable> T readParcelable(Parcel in) {
        // This class's class loader is used to find the Parcelable's creator.
        return in.readParcelable(ParcelableUtils.class.getClassLoader());
    }
}
