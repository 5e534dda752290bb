// Stand-in for Google Play services (PendingResult): a result computed when it is awaited; a callback gets it on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R> {

    public abstract R await();

    public R await(long time, TimeUnit unit) {
        return await();
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        // Computed at once on the calling thread, so this blocks, unlike the real one.
        final R result = await();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
