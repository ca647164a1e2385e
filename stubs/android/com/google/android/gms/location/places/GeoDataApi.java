// Stand-in for Google Play Services' GeoDataApi (play-services-places, the old Geo Data API): hands
// on to Android's Geocoder. Autocomplete looks the typed text up by name, the places inside the
// bias box first; a place id is the place's "latitude,longitude", which getPlaceById looks up again.
// Both ask the one Geocoder of the application, geocoder(context), whose answers a run sets
// (Robolectric's ShadowGeocoder).
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GeoDataApi {
    private static final int MAX_PREDICTIONS = 5;
    private static final Status SUCCESS = new Status(CommonStatusCodes.SUCCESS);

    private Context application;
    private Geocoder geocoder;

    /** The Geocoder the lookups ask, one per application. */
    public synchronized Geocoder geocoder(Context context) {
        if (geocoder == null || application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            geocoder = new Geocoder(application);
        }
        return geocoder;
    }

    /**
     * The filter argument is never read here, while the Places API narrows predictions by the
     * filter's place types; the client is used only for its context.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            final GoogleApiClient client, final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
        return new PendingResult<AutocompletePredictionBuffer>(new Callable<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer call() {
                List<AutocompletePrediction> inside = new ArrayList<>(), outside = new ArrayList<>();
                try {
                    for (Address a : byName(geocoder(client.getContext()), query, MAX_PREDICTIONS)) {
                        if (!a.hasLatitude() || !a.hasLongitude()) {
                            continue;
                        }
                        LatLng at = new LatLng(a.getLatitude(), a.getLongitude());
                        // The Places API gives opaque Google place IDs, but this stub builds each
                        // id from the coordinates instead.
                        AutocompletePrediction p = new AutocompletePrediction(at.latitude + "," + at.longitude, describe(a), query);
                        (bounds == null || bounds.contains(at) ? inside : outside).add(p);
                    }
                } catch (IOException e) {
                    return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.ERROR, e.getMessage()),
                            Collections.<AutocompletePrediction>emptyList());
                }
                inside.addAll(outside);
                return new AutocompletePredictionBuffer(SUCCESS, inside);
            }
        });
    }

    /**
     * The Places API takes any number of place ids and returns a place for each; this stub takes
     * exactly one.
     */
    public PendingResult<PlaceBuffer> getPlaceById(final GoogleApiClient client, final String placeId) {
        return new PendingResult<PlaceBuffer>(new Callable<PlaceBuffer>() {
            @Override
            public PlaceBuffer call() {
                List<Place> found = new ArrayList<>();
                try {
                    String[] parts = placeId.split(",");
                    LatLng at = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                    // Places returns the place's own record, but here the address is whatever the
                    // Geocoder reports at those coordinates.
                    List<Address> addresses = geocoder(client.getContext()).getFromLocation(at.latitude, at.longitude, 1);
                    if (addresses == null || addresses.isEmpty()) {
                        return new PlaceBuffer(new Status(CommonStatusCodes.ERROR, "No place at " + placeId), found);
                    }
                    found.add(new Place(placeId, describe(addresses.get(0)), at));
                    return new PlaceBuffer(SUCCESS, found);
                } catch (RuntimeException | IOException e) {
                    return new PlaceBuffer(new Status(CommonStatusCodes.ERROR, "Place " + placeId + ": " + e), found);
                }
            }
        });
    }

    private static String describe(Address a) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            text.append(i == 0 ? "" : ", ").append(a.getAddressLine(i));
        }
        return text.length() > 0 ? text.toString() : a.getFeatureName();
    }

    /** Android 13 asks a name through a listener; older ones answer at once. */
    private static List<Address> byName(Geocoder geocoder, String name, int max) throws IOException {
        if (Build.VERSION.SDK_INT < 33) {
            return geocoder.getFromLocationName(name, max);
        }
        final List<List<Address>> answer = new ArrayList<>();
        final String[] error = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        geocoder.getFromLocationName(name, max, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                answer.add(addresses);
                done.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                error[0] = errorMessage;
                done.countDown();
            }
        });
        try {
            if (!done.await(60, TimeUnit.SECONDS)) {
                throw new IOException("Geocoder gave no answer");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (error[0] != null) {
            throw new IOException(error[0]);
        }
        return answer.get(0);
    }
}
