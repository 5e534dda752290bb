/*
 * Builds the login call to the /Api/Token endpoint: a form-urlencoded password grant whose JSON
 * reply is parsed into a Token. It replaces the inherited Gson so date strings in the reply can be
 * parsed. Its headers carry only the language, because no token exists yet.
 */
package com.galnoren.library.requests;

import android.content.Context;

import com.galnoren.library.helpers.EUserType;
import com.galnoren.library.helpers.Util;
import com.galnoren.library.models.Token;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TokenRequest extends GsonRequest<Token> {
    private final String mEmail;
    private final String mPassword;
    private final EUserType mType;

    public TokenRequest(Context context, String tag, String email, String password, EUserType type, Response.Listener<Token> listener, Response.ErrorListener errorListener) {
        // The JSON body argument is null since getBody supplies the form body.
        super(tag, Util.getMetaData(context, "com.galnoren.BASE_URI") + "/Api/Token", Token.class, null, listener, errorListener);
        mEmail = email;
        mPassword = password;
        mType = type;

        // Replaces the inherited mGson with one that parses dates in this pattern, which the Token
        // expiry field must follow or parsing of the reply fails.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
        mGson = gsonBuilder.create();
    }

    // Escapes a value for use in a form-urlencoded body
    protected static String encode(String value) {
        // A null value becomes the literal text null in the body instead of an empty value.
        if (value == null)
            return "null";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is unsupported, the raw value is sent unescaped.
            return value;
        }
    }

    @Override
    public byte[] getBody() {
        // Email and password are escaped, but the type string from mType.getType is inserted as
        // is, and mType must not be null.
        String strBody = String.format("grant_type=password&username=%s&password=%s&type=%s", encode(mEmail), encode(mPassword), mType.getType());
        return strBody.getBytes();
    }

    @Override
    public String getBodyContentType() {
        // Tells the server the body is form data rather than JSON.
        return String.format("application/x-www-form-urlencoded; charset=%s", "utf-8");
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("Accept-Language", Locale.getDefault().getLanguage());
        return params;
    }
}
