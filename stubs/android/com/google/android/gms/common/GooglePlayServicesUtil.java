// Stand-in for Google Play Services' GooglePlayServicesUtil (play-services-base). The stand-ins
// under stubs/ are the Play Services here, so they are always present and up to date.
package com.google.android.gms.common;

import android.content.Context;
import android.util.Log;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Missing, outdated or disabled services are what the user can mend by installing or enabling. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    public static void showErrorNotification(int errorCode, Context context) {
        Log.w("GooglePlayServicesUtil", "Google Play services error " + errorCode);
    }
}
