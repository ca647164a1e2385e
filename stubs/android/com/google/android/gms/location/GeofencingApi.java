// Stand-in for Google Play Services' GeofencingApi (play-services-location). Geofences are watched
// against the positions Android's LocationManager reports (GPS provider); when a position enters or
// leaves a geofence's circle, the PendingIntent given with it is sent carrying the transition and the
// request ids, for GeofencingEvent.fromIntent. A geofence stays until it expires or one with the same
// request id replaces it; if GPS is switched off, every PendingIntent gets an error and all geofences
// are dropped.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GeofencingApi {
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private static final class Watched {
        final Geofence fence;
        final PendingIntent pendingIntent;
        final boolean enterIfInside;
        final long expiresAt;
        Boolean inside;

        Watched(Geofence fence, PendingIntent pendingIntent, boolean enterIfInside, long now) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
            this.enterIfInside = enterIfInside;
            this.expiresAt = fence.expirationDuration < 0 ? Long.MAX_VALUE : now + fence.expirationDuration;
        }
    }

    private final Map<String, Watched> fences = new LinkedHashMap<>();
    private Context context;
    private LocationManager locationManager;
    private android.location.LocationListener watcher;

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                                           PendingIntent pendingIntent) {
        if (context != client.getContext().getApplicationContext()) {
            // another application (a run may start several): its geofences are not ours
            fences.clear();
            watcher = null;
            context = client.getContext().getApplicationContext();
            locationManager = FusedLocationProviderApi.locationManager(client);
        }
        // Only the GPS provider is checked here, while Play Services watches geofences through its
        // own location service and does not fail just because GPS is off.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return new PendingResult<>(new Status(GEOFENCE_NOT_AVAILABLE, "GPS is off"));
        }
        long now = SystemClock.elapsedRealtime();
        boolean enterIfInside = (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0;
        // Any number of geofences is accepted here, while Play Services refuses more than 100 per
        // app with GEOFENCE_TOO_MANY_GEOFENCES.
        for (Geofence fence : request.geofences) {
            fences.put(fence.requestId, new Watched(fence, pendingIntent, enterIfInside, now));
        }
        if (watcher == null) {
            watcher = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    check(location);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    dropAll();
                }
            };
            // Every GPS fix is checked as soon as it arrives, while Play Services may report
            // transitions late to save power.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, watcher,
                    Looper.getMainLooper());
        }
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            check(last);
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    private synchronized void check(Location location) {
        long now = SystemClock.elapsedRealtime();
        // one intent per PendingIntent and transition, naming every geofence that made it
        Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<>();
        Map<PendingIntent, ArrayList<String>> exited = new LinkedHashMap<>();
        for (Iterator<Watched> it = fences.values().iterator(); it.hasNext(); ) {
            Watched w = it.next();
            if (now > w.expiresAt) {
                it.remove();
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    w.fence.latitude, w.fence.longitude, distance);
            boolean inside = distance[0] <= w.fence.radius;
            int transition = 0;
            if (w.inside == null ? inside && w.enterIfInside : inside != w.inside) {
                transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            }
            w.inside = inside;
            if ((w.fence.transitionTypes & transition) != 0) {
                Map<PendingIntent, ArrayList<String>> byIntent =
                        transition == Geofence.GEOFENCE_TRANSITION_ENTER ? entered : exited;
                if (!byIntent.containsKey(w.pendingIntent)) {
                    byIntent.put(w.pendingIntent, new ArrayList<String>());
                }
                byIntent.get(w.pendingIntent).add(w.fence.requestId);
            }
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        send(exited, Geofence.GEOFENCE_TRANSITION_EXIT, location);
    }

    private void send(Map<PendingIntent, ArrayList<String>> byIntent, int transition, Location location) {
        for (Map.Entry<PendingIntent, ArrayList<String>> e : byIntent.entrySet()) {
            Intent event = new Intent();
            event.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            event.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, e.getValue());
            event.putExtra(GeofencingEvent.EXTRA_LOCATION, location);
            send(e.getKey(), event);
        }
    }

    private synchronized void dropAll() {
        Set<PendingIntent> told = new LinkedHashSet<>();
        for (Watched w : fences.values()) {
            told.add(w.pendingIntent);
        }
        fences.clear();
        locationManager.removeUpdates(watcher);
        watcher = null;
        for (PendingIntent pendingIntent : told) {
            send(pendingIntent, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, GEOFENCE_NOT_AVAILABLE));
        }
    }

    private void send(PendingIntent pendingIntent, Intent event) {
        try {
            pendingIntent.send(context, 0, event);
        } catch (PendingIntent.CanceledException e) {
            for (Iterator<Watched> it = fences.values().iterator(); it.hasNext(); ) {
                if (it.next().pendingIntent.equals(pendingIntent)) {
                    it.remove();
                }
            }
        }
    }
}
