/*
 * An authentication token as returned by the token endpoint, with JSON field names remapped
 * through SerializedName. Its two checks compare the expiry, converted through Util.getUTCDate,
 * with the current UTC time so callers can decide whether to refresh it or reject it.
 */
package com.galnoren.library.models;

import com.galnoren.library.helpers.Util;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@SuppressWarnings("unused")
public class Token implements Serializable {
    /**
     * The SerializedName keys are the JSON property names the server sends and Gson reads, so they
     * must not be renamed along with the fields.
     */
    @SerializedName("access_token")
    public String AccessToken;
    @SerializedName("refresh_token")
    public String RefreshToken;
    @SerializedName("user-id")
    public String UserId;
    @SerializedName(".expires")
    public Date Expires;

    @Override
    public String toString() {
        Gson gson = Util.getGson();
        return gson.toJson(this);
    }

    /**
     * A missing expiry counts as expiring; for example, an expiry three days ahead gives now plus
     * seven days after it, so the result is true.
     */
    public boolean willExpire() {
        if (Expires == null)
            return true;
        // True when the token expires within the next seven days
        DateTime expireDate = Util.getUTCDate(Expires);
        DateTime currentDate = new DateTime(DateTimeZone.UTC).plusDays(7);
        return currentDate.isAfter(expireDate);
    }

    /**
     * Also true when Expires is null, so a token without an expiry date is treated as unusable.
     */
    public boolean hasExpired() {
        if (Expires == null)
            return true;
        DateTime expireDate = Util.getUTCDate(Expires);
        DateTime currentDate = new DateTime(DateTimeZone.UTC);
        return  currentDate.isAfter(expireDate);
    }
}
