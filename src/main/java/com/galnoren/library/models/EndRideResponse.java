/*
 * Response data from ending a ride: the ride id and a rating-prompt flag, printable as JSON.
 */
package com.galnoren.library.models;

import com.galnoren.library.helpers.Util;
import com.google.gson.Gson;

@SuppressWarnings("unused")
public class EndRideResponse {
    public String RideId;
    public Boolean ShowRating;

    @Override
    public String toString() {
        Gson gson = Util.getGson();
        return gson.toJson(this);
    }
}
