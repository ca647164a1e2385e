// Stand-in for Fabric (io.fabric.sdk.android), which starts Crashlytics: it notes that it was
// started and logs through android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private static volatile boolean initialized;

    public static void with(Context context, Crashlytics... kits) {
        initialized = true;
        Log.i("Fabric", "Initialized with " + kits.length + " kit(s)");
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
