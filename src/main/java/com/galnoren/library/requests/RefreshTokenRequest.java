/*
 * Requests a new token by sending the stored refresh token instead of a user's credentials.
 */
package com.galnoren.library.requests;

import android.content.Context;

import com.galnoren.library.models.Token;
import com.android.volley.Response;

public class RefreshTokenRequest extends TokenRequest {
    private final String mRefreshToken;

    public RefreshTokenRequest(Context context, String tag, String refreshToken, Response.Listener<Token> listener, Response.ErrorListener errorListener) {
        // Email, password and user type are null because getBody is overridden and only the
        // refresh token is sent.
        super(context, tag, null, null, null, listener, errorListener);
        mRefreshToken = refreshToken;
    }

    @Override
    public byte[] getBody() {
        // Produces a body such as grant_type=refresh_token&refresh_token=abc, with the token
        // URL-encoded.
        String strBody = String.format("grant_type=refresh_token&refresh_token=%s", encode(mRefreshToken));
        return strBody.getBytes();
    }

}
