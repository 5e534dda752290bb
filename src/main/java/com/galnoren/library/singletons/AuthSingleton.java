/*
 * Keeps the login state of the app: it sends login and refresh requests through the shared Volley
 * queue and stores the resulting token in SessionSingleton under the key token. Every token read
 * and write goes through that session entry, so AuthRequest, isAuthenticated and logout all see
 * the same stored value. A single instance holds the application context in static fields.
 */
package com.galnoren.library.singletons;

import android.content.Context;

import com.galnoren.library.helpers.EUserType;
import com.galnoren.library.helpers.Util;
import com.galnoren.library.listeners.Listener;
import com.galnoren.library.models.Token;
import com.galnoren.library.requests.RefreshTokenRequest;
import com.galnoren.library.requests.TokenRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

public final class AuthSingleton {
    /**
     * Both fields are static and set once, when the first instance is created.
     */
    private static AuthSingleton mInstance;
    private static Context mAppContext;
    private static final Object mLock = new Object();

    private AuthSingleton(Context context) {
        mAppContext = context;
    }

    /**
     * Only the first caller's context is used, and it is reduced to the application context so no
     * Activity is kept alive.
     */
    public static synchronized AuthSingleton getInstance(Context context) {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new AuthSingleton(context.getApplicationContext());
            }
            return mInstance;
        }
    }

    /**
     * The success callback always gets null, because the token is stored rather than passed on;
     * errors are handed to Util.handleException with the caller's listener.
     */
    public void attemptLogin(String tag, String email, String password, EUserType type, final Listener.ISuccess<Object> successListener, final Listener.IError<JsonObject> errorListener) {
        TokenRequest tokenRequest = new TokenRequest(mAppContext, tag, email, password, type, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token token) {
                // The token is saved before the callback runs, so code reacting to success can
                // already read it.
                setToken(token);
                if (successListener != null)
                    successListener.onSuccess(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.handleException(error, errorListener);
            }
        });

        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(tokenRequest);
    }

    /**
     * The cast selects the String overload, and Android's putString with null removes the key, so
     * getToken then returns null.
     */
    public void attemptLogout() {
        SessionSingleton.getInstance(mAppContext).addToSession("token", (String) null);
    }

    public void setToken(Token token) {
        SessionSingleton.getInstance(mAppContext).addToSession("token", token);
    }

    public Token getToken() {
        return SessionSingleton.getInstance(mAppContext).getObjFromSession("token", Token.class);
    }

    /**
     * True only when a token is stored and its expiry is in the future.
     */
    public boolean isAuthenticated() {
        Token token = getToken();
        return token != null && !token.hasExpired();
    }

    /**
     * The token must not be null, because its RefreshToken is read at once; the new token replaces
     * the stored one when the reply arrives.
     */
    public void refreshToken(String tag, Token token, final Listener.ISuccess<Object> successListener, final Listener.IError<JsonObject> errorListener) {
        RefreshTokenRequest tokenRequest = new RefreshTokenRequest(mAppContext, tag, token.RefreshToken, new Response.Listener<Token>() {
            @Override
            public void onResponse(Token response) {
                SessionSingleton.getInstance(mAppContext).addToSession("token", response);
                if (successListener != null)
                    successListener.onSuccess(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.handleException(error, errorListener);
            }
        });

        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(tokenRequest);
    }
}
