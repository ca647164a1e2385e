// Stand-in for Google Play Services' GoogleApiAvailability (play-services-base): the version of
// the Play Services this stand-in plays.
package com.google.android.gms.common;

public class GoogleApiAvailability {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 15000000;
}
