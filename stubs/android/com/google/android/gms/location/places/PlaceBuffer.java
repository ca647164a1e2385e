// Stand-in for Google Play Services' PlaceBuffer (play-services-places): the places of a lookup
// and its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class PlaceBuffer {
    private final Status status;
    private final List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = new ArrayList<>(places);
    }

    public Status getStatus() {
        return status;
    }

    public Place get(int position) {
        return places.get(position);
    }

    /** Addresses come from the device's Geocoder, which asks for no attribution. */
    public CharSequence getAttributions() {
        return null;
    }

    /** Lets go of the buffer's places once the caller is done with them. */
    public void release() {
        places.clear();
    }
}
