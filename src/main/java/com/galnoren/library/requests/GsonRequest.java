/*
 * Wraps a Volley request around Gson. The optional JsonElement body is sent as UTF-8 JSON. The
 * answer's bytes are decoded with the charset named in its headers, falling back to UTF-8, and
 * turned into an instance of the given class. A decoding or syntax failure goes to the error
 * listener as a ParseError.
 */
package com.galnoren.library.requests;

import com.galnoren.library.helpers.Util;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Sends a JSON body and parses the answer into T with Gson; an empty answer gives null. The tag
 * lets cancelAllRequests reach it.
 */
public class GsonRequest<T> extends Request<T> {
    protected Gson mGson = Util.getGson();
    private final Class<T> mClazz;
    private final JsonElement mBody;
    private final Response.Listener<T> mListener;

    public GsonRequest(String tag, String url, Class<T> clazz, JsonElement body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Shorthand that always uses POST.
        this(tag, Method.POST, url, clazz, body, listener, errorListener);
    }

    public GsonRequest(String tag, int method, String url, Class<T> clazz, JsonElement body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        setTag(tag);
        mClazz = clazz;
        mBody = body;
        mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // With no body, nothing is sent. Otherwise the shared Gson renders the element and it is
        // encoded as UTF-8, matching the declared content type.
        return mBody == null ? null : mGson.toJson(mBody).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // Because of trim(), an answer of only whitespace also counts as empty, so listeners
            // must handle null.
            T result = json.trim().isEmpty() ? null : mGson.fromJson(json, mClazz);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
