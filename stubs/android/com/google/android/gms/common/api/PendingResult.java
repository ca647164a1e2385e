// Stand-in for Google Play Services' PendingResult (play-services-base): the answer of a call,
// worked out once, either awaited on the calling thread or handed to a callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
    private Callable<R> work;
    private R result;

    /** An answer worked out when it is first asked for. */
    public PendingResult(Callable<R> work) {
        this.work = work;
    }

    /** An answer already known. */
    public PendingResult(R result) {
        this.result = result;
    }

    public synchronized R await() {
        if (work != null) {
            try {
                result = work.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            work = null;
        }
        return result;
    }

    /** The work runs on the calling thread; the services it asks keep their own time limits. */
    public R await(long time, TimeUnit unit) {
        return await();
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(await());
            }
        });
    }
}
