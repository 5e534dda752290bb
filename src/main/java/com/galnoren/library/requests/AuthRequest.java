/*
 * A Gson request to the API that adds a bearer token taken from AuthSingleton to every call. Its
 * headers step reads the stored token, rejects the request if the token is absent or expired, and
 * starts a background refresh when expiry is within seven days.
 */
package com.galnoren.library.requests;

import android.content.Context;

import com.galnoren.library.helpers.Util;
import com.galnoren.library.models.Token;
import com.galnoren.library.singletons.AuthSingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AuthRequest<T> extends GsonRequest<T> {
    private final String mTag;
    private final Context mContext;

    /**
     * Convenience form that always uses POST.
     */
    public AuthRequest(Context context, String tag, String method, Class<T> clazz, JsonElement request, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(context, tag, Request.Method.POST, method, clazz, request, listener, errorListener);
    }

    public AuthRequest(Context context, String tag, int methodType, String method, Class<T> clazz, JsonElement request, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The full URL is the value Util.getMetaData returns for the key com.galnoren.BASE_URI
        // with the method path appended, for example that value followed by a path such as
        // /Api/Rides.
        super(tag, methodType, Util.getMetaData(context, "com.galnoren.BASE_URI") + method, clazz, request, listener, errorListener);
        mContext = context;
        mTag = tag;
    }

    /**
     * Called when the request is sent, so the token is read then, not when the request was built.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("Accept-Language", Locale.getDefault().getLanguage());

        Token token = AuthSingleton.getInstance(mContext).getToken();
        // Throwing AuthFailureError here fails the request before it is sent and reaches the error
        // listener.
        if (token == null)
            throw new AuthFailureError("User is not authenticated");

        if (token.hasExpired())
            throw new AuthFailureError("Token has expired");

        // The refresh runs as a separate request with no listeners, while this request still
        // carries the current, not yet expired token.
        if (token.willExpire())
            AuthSingleton.getInstance(mContext).refreshToken(mTag, token, null, null);

        params.put("Authorization", String.format("Bearer %s", token.AccessToken));
        return params;
    }
}
