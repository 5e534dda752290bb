/*
 * Keeps one started RequestQueue, backed by a disk cache in the app's cache directory and
 * HttpURLConnection networking, plus an ImageLoader on that queue. getInstance builds both on its
 * first call and every later caller shares them.
 */
package com.galnoren.library.singletons;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * The one request queue of the app, with an image loader that keeps recent images in memory.
 */
public final class VolleyQueueSingleton {
    private static VolleyQueueSingleton mInstance;
    private static final Object mLock = new Object();
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private VolleyQueueSingleton(Context context) {
        // Built by hand: Volley.newRequestQueue also refers to the legacy Apache HTTP client.
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        // The queue dispatches nothing until it is started, so it is started here once rather than
        // by callers.
        mRequestQueue.start();
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so the limit of 20 counts bitmaps, not bytes.
            private final LruCache<String, Bitmap> mCache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleyQueueSingleton getInstance(Context context) {
        synchronized (mLock) {
            if (mInstance == null) {
                // The application context is kept, so the singleton never holds on to the activity
                // that first asked for it.
                mInstance = new VolleyQueueSingleton(context.getApplicationContext());
            }
            return mInstance;
        }
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public void cancelAllRequests(String tag) {
        // Volley matches tags with ==, so pass the same String instance that was given to setTag.
        mRequestQueue.cancelAll(tag);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
