// Stand-in for Crashlytics (crash reporting, com.crashlytics.sdk.android): reports only go to the
// device log through android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal: " + throwable, throwable);
    }
}
