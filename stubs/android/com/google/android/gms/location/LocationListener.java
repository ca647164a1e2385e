// Stand-in for Google Play Services' location LocationListener (play-services-location): receives
// the positions FusedLocationProviderApi hands on.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
