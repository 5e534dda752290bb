/*
 * A wrapper around one private SharedPreferences file named session that offers typed getters with
 * defaults and addToSession overloads. Objects are stored as JSON strings built with the shared
 * Gson and rebuilt by getObjFromSession. All instances share a single backing file through a
 * lazily created singleton.
 */
package com.galnoren.library.singletons;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galnoren.library.helpers.Util;
import com.google.gson.Gson;

public final class SessionSingleton {
    private final SharedPreferences mSharedPreferences;
    private static SessionSingleton mInstance;
    private static final Object mLock = new Object();

    private SessionSingleton(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        mSharedPreferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * Uses the application context, so the preferences stay valid after the calling Activity ends.
     */
    public static synchronized SessionSingleton getInstance(Context context) {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new SessionSingleton(context.getApplicationContext());
            }
            return mInstance;
        }
    }

    /**
     * A missing key yields 0, which cannot be told apart from a stored 0.
     */
    public int getIntFromSession(String name) {
        return mSharedPreferences.getInt(name, 0);
    }

    public int getIntFromSession(String name, int standardValue) {
        return mSharedPreferences.getInt(name, standardValue);
    }

    public String getStringFromSession(String name) {
        return mSharedPreferences.getString(name, null);
    }

    public long getLongFromSession(String name) {
        return mSharedPreferences.getLong(name, 0);
    }

    public float getFloatFromSession(String name, float standardValue) {
        return mSharedPreferences.getFloat(name, standardValue);
    }

    /**
     * A missing or empty entry returns null; a stored JSON value that no longer matches the class
     * makes Gson throw.
     */
    public <T> T getObjFromSession(String name, Class<T> clazz) {
        T obj = null;
        String strJson = mSharedPreferences.getString(name, null);
        if (!TextUtils.isEmpty(strJson)) {
            Gson gson = Util.getGson();
            obj = gson.fromJson(strJson, clazz);
        }
        return obj;
    }

    public boolean getBoolFromSession(String name) {
        return mSharedPreferences.getBoolean(name, false);
    }

    /**
     * apply writes to disk in the background, but later reads in the same process see the new
     * value at once.
     */
    public void addToSession(String name, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(name, value);
        editor.apply();
    }

    public void addToSession(String name, long value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(name, value);
        editor.apply();
    }

    public void addToSession(String name, int value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(name, value);
        editor.apply();
    }

    public void addToSession(String name, float value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putFloat(name, value);
        editor.apply();
    }

    /**
     * Primitive and String values pick the more specific overloads; any other object, such as a
     * Token, is stored as its JSON text.
     */
    public <T> void addToSession(String name, T obj) {
        Gson gson = Util.getGson();
        String strJson = gson.toJson(obj);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(name, strJson);
        editor.apply();
    }

    public void addToSession(String name, boolean value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }
}
