// Stand-in for Google Play Services' ResultCallback (play-services-base): receives a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
