/*
 * Public nullable fields for one history entry; toString returns the JSON that the Gson from
 * Util.getGson produces for them.
 */
package com.galnoren.models;

import com.galnoren.library.helpers.Util;
import com.google.gson.Gson;

import java.util.Date;

public class History
{
    public String RideId;
    public String PickupAddress;
    public Date RequestDate;
    public Double Price;
    public Double Rating;
    public Boolean HasEnded;
    public Boolean IsCanceled;
    public Boolean IsBackup;
    public String User;
    public Boolean IsAccepted;


    @Override
    public String toString()
    {
        Gson gson = Util.getGson();
        return gson.toJson(this);
    }
}
