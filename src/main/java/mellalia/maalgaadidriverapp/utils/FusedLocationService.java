/*
 * Tracks the driver's position through a Google Play services location client and filters the
 * fixes. It adds the distance driven to static totals, one for each driver status, and saves them
 * through DataBaseHelper. The constructor builds a high-accuracy request and connects, and
 * onConnected then registers for location updates and for activity updates delivered to
 * ActivityRecognizedService. Each onLocationChanged call buffers three fixes and keeps the most
 * accurate one. It rejects jumps faster than MAX_SPEED, and when checkConditions passes it adds
 * the leg from mPreviousLocation to the current status's total. A ten-slot history of processed
 * fixes detects a stuck position and forces a reconnect; stopFusedLocation removes both
 * registrations.
 */
package mellalia.maalgaadidriverapp.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import mellalia.maalgaadidriverapp.Logs;
import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.AlertActivity;
import mellalia.maalgaadidriverapp.activities.PickupDetailsActivity;
import mellalia.maalgaadidriverapp.activities.TripActivity;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.DistanceTravelled;
import mellalia.maalgaadidriverapp.services.ActivityRecognizedService;
import mellalia.maalgaadidriverapp.services.LocationService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Date;

public class FusedLocationService implements LocationListener,
        ConnectionCallbacks, OnConnectionFailedListener {
    /**
     * Update interval in milliseconds; the fastest rate accepted from other requesters is one
     * update per second.
     */
    private static final long INTERVAL = 2000;
    private static final long FASTEST_INTERVAL = 1000;
    /**
     * Fifteen minutes: repeated identical fixes raise the location alert only if the last movement
     * time is within this window.
     */
    public static final long MAX_MOVEMENT_TIME = 15 * 60 * 1000;
    private static final float MAX_SPEED = 25.0f;    //Maximum allowed speed of vehicles in (m/s)::90kmph
    private static final float MIN_SPEED = 0.224f;    //Minimum allowed speed of vehicles in (m/s)
    private final String TAG = "FusedLocationService";
    /**
     * Static so that other classes can read them; mPreviousLocation is the end point of the last
     * counted leg, the place the next leg is measured from.
     */
    public static Location mCurrentLocation, mPreviousLocation;
    Context context;
    /**
     * Running totals in metres, restored from the database when the object is built and written
     * back after each counted leg.
     */
    public static double freeDistance = 0.0, toCustomerDistance = 0.0, tripDistance = 0.0, totalDistance = 0.0;
    /**
     * Static, so the instance built last owns this field; stopFusedLocation and the delayed
     * reconnect act on whichever client it holds at that moment.
     */
    public static GoogleApiClient mGoogleApiClient;
    private FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;
    private LocationRequest mLocationRequest;
    private DistanceTravelled distanceTravelled;
    /**
     * Two-step history of processed fixes for the jump check: this one is the latest, and
     * mImmediatePreviousLatLng1 is the one before it.
     */
    private Location mImmediatePreviousLatLng = null;
    private Location mImmediatePreviousLatLng1 = null;
    /**
     * Set in onLocationChanged before checkConditions is called, which reads this field rather
     * than taking a parameter.
     */
    private double distanceBW2Points = 0.0;                //distance between two locations
    /**
     * Snapshot of the status taken once per processed fix; its starting value "Devon" is one of
     * the four statuses checkConditions accepts.
     */
    private String driverStatus = "Devon";
    private DataBaseHelper dataBaseHelper;

    private int accuracy = 10;//Accuracy of location

    /**
     * Newest-first history of the last ten processed fixes, filled by saveLocation and scanned for
     * repeated positions and zero speeds.
     */
    private Location locationArray[] = new Location[10];
    /**
     * Holds fixes until three have arrived; only then is one of them processed.
     */
    private ArrayList<Location> bestLocations = new ArrayList<>();
    private int count = 0, countZeroSpeed = 0;

    /**
     * Builds a high-accuracy request with a 10 m smallest displacement, restores saved totals if a
     * row exists, and starts connecting; location work begins only in onConnected.
     */
    public FusedLocationService(Context context) {
        this.context = context;
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(10);

        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        dataBaseHelper = new DataBaseHelper(context);
        DistanceTravelled distanceTravelled = dataBaseHelper.getDistance();
        // When no row is stored, the static totals keep whatever values they already hold.
        if (distanceTravelled != null) {

            freeDistance = distanceTravelled.getDistanceFree();
            toCustomerDistance = distanceTravelled.getDistanceToCustomer();
            tripDistance = distanceTravelled.getDistanceTrip();
            totalDistance = distanceTravelled.getDistanceTotal();
        }
        //Google Client Connect Method
        if (mGoogleApiClient != null) {
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
                Log.e(TAG, "Fused location service is started ..............");
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e(TAG, "Fused location service is connected ..............");

        // The last known fix is stored in preferences before the permission check, so the saved
        // position can update even when updates are never requested.
        mCurrentLocation = fusedLocationProviderApi.getLastLocation(mGoogleApiClient);


        if (mCurrentLocation != null) {
            AppPreference.setLatLong(context, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mCurrentLocation.getAccuracy());
        }
        // Without fine or coarse location permission, neither location nor activity updates are
        // registered, so onLocationChanged is never called.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationProviderApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        Intent i = new Intent(context, ActivityRecognizedService.class);
        // Request code 0 and the same target service let stopFusedLocation rebuild an equal
        // PendingIntent, which the removal call needs in order to match this registration.
        PendingIntent mActivityRecognitionPendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // Asks for activity updates every 10000 ms; the movement and still times read in
        // checkConditions come from preferences.
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient, 10000, mActivityRecognitionPendingIntent);


    }

    public void stopFusedLocation() {
        // Any exception, such as one thrown for a client that is not connected, is caught and only
        // logged.
        try {
            Intent intent = new Intent(context, ActivityRecognizedService.class);
            PendingIntent mActivityRecognitionPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(FusedLocationService.mGoogleApiClient, mActivityRecognitionPendingIntent);
            mGoogleApiClient.disconnect();
            Log.e("FusedLocation", "Stopped");
        } catch (Exception e) {
            Log.e("FusedLocation", "Google API Client is already disconnected");
        }
    }

    @Override
    public void onLocationChanged(final Location location) {

        Log.e(TAG, "Location changed.... " + location.hasSpeed());
        if (mGoogleApiClient.isConnected() && !AppPreference.getDriverStatus(context).equals("logout")) {
            // Once the service has been on for more than 135000 ms, every fix during a working
            // status tries to start LocationService again; any failure to start it is ignored.
            if (System.currentTimeMillis() - AppPreference.getServiceOnTime(context) > 135000) {
                String driverStatus = AppPreference.getDriverStatus(context);
                if ((driverStatus.equals("free")) || (driverStatus.equals("ringing")) || (driverStatus.equals("to-customer")) || (driverStatus.equals("loading")) || (driverStatus.equals("unloading")) || (driverStatus.equals("on-trip")) || (driverStatus.equals("billing")) || (driverStatus.equals("rating")) || (driverStatus.equals("uploading-pod"))) {
                    Intent intent = new Intent(context, LocationService.class);
                    try {
                        context.startService(intent);
                    } catch (Exception e) {
                    }
                }
            }
        }

        if (AppPreference.getDriverStatus(context).equals("logout")) {
            // Logout stops the app-wide instance, which need not be this object, and then drops
            // the fix.
            MaalGaadi.getFusedLocationServiceInstance().stopFusedLocation();
            return;
        }
        //Filter for the valid longitude and latitude
        if (!(location.getLatitude() != 0.0 && location.getLongitude() != 0.0))
            return;
        // The first valid fix seeds every reference point and is never counted as distance.
        if (mPreviousLocation == null) {
            mCurrentLocation = location;
            mPreviousLocation = mCurrentLocation;
            mImmediatePreviousLatLng1 = mCurrentLocation;
            mImmediatePreviousLatLng = mCurrentLocation;
            AppPreference.setLatLong(context, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mCurrentLocation.getAccuracy());
            return;
        } else {
            saveBestLocation(location);
        }
        // The first two buffered fixes return early, so with fixes about 2 s apart one fix is
        // evaluated roughly every 6 s.
        if (bestLocations.size() == 3) {

        } else {
            //collects best three location based on GPS Accuracy
            return;
        }

        // Keeps the smallest accuracy radius, and a tie goes to the later fix because of >=; radii
        // of 12, 8 and 8 select the third fix.
        for (int i = 0; i < bestLocations.size(); i++) {
            if (i == 0) {
                mCurrentLocation = bestLocations.get(i);
                continue;
            }
            if (mCurrentLocation.getAccuracy() >= bestLocations.get(i).getAccuracy()) {
                mCurrentLocation = bestLocations.get(i);
            }
        }
        bestLocations.clear();
        if (AppPreference.getDriverStatus(context).equalsIgnoreCase("on-trip") || AppPreference.getDriverStatus(context).equalsIgnoreCase("to-customer")) {
            // Route points are logged to the database only while going to the customer or on a
            // trip.
            dataBaseHelper.setLocation(AppPreference.getBookingID(context), "" + mCurrentLocation.getLatitude(), "" + mCurrentLocation.getLongitude(), AppPreference.getDriverStatus(context), System.currentTimeMillis() + "");
        }
        count = 0;
        countZeroSpeed = 0;
        // Counts how many of the last ten processed fixes match the chosen one exactly and how
        // many reported a speed of zero.
        for (Location l : locationArray) {
            if (l != null) {
                if (l.getLatitude() == mCurrentLocation.getLatitude() && l.getLongitude() == mCurrentLocation.getLongitude()) {
                    count++;
                }

                if (l.getSpeed() == 0.0) {
                    countZeroSpeed++;
                }
            }
        }
        Log.e("PopUp 1", "" + count);
        // More than 8 exact repeats out of 10, with movement seen in the last 15 minutes, shows
        // the location alert.
        if (count > 8 && (System.currentTimeMillis() - AppPreference.getLastMovementTime(context)) <= MAX_MOVEMENT_TIME) {
            try {

                Log.e("PopUp", "" + count);
                AlertActivity.getInstance(context, context.getResources().getString(R.string.string_activity_location_alert_alert_text_value), true, false, false, false, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // More than 2 repeats or more than 8 zero speeds stops updates, clears the history and
        // reconnects after 2000 ms; onConnected then registers again. The current fix is still
        // processed below.
        if (count > 2 || countZeroSpeed > 8) {
            if (mGoogleApiClient.isConnected()) {
                fusedLocationProviderApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
            Log.e(TAG, "Locations are same");
            for (int i = 0; i < 10; i++) {
                locationArray[i] = null;
            }


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mGoogleApiClient.isConnected())
                        mGoogleApiClient.connect();
                }
            }, 2000);
        }
        driverStatus = AppPreference.getDriverStatus(context);
        distanceBW2Points = 0.0;
        // The leg runs from the last counted point, so during free, to-customer and on-trip, fixes
        // that fail checkConditions leave that point in place and the leg keeps growing until it
        // qualifies.
        distanceBW2Points = mPreviousLocation.distanceTo(mCurrentLocation);
//distance between 2 points
        Log.d(TAG, timeDiff(mCurrentLocation, mImmediatePreviousLatLng) + " 0");
        Log.d(TAG, timeDiff(mImmediatePreviousLatLng, mImmediatePreviousLatLng1) + " 1");
        // The speed limit is applied to the gap in whole seconds; fixes 4 s apart are rejected if
        // more than 100 m apart, and fixes under a second apart are rejected for any movement at
        // all.
        if (mCurrentLocation.distanceTo(mImmediatePreviousLatLng) > timeDiff(mCurrentLocation, mImmediatePreviousLatLng) * MAX_SPEED) {
            Logs.setLog("F_Location", "returnF_location " + (mCurrentLocation.distanceTo(mImmediatePreviousLatLng)));
            // The rejected fix still becomes the reference for the next jump check, but it is not
            // added to the ten-slot history.
            sinkLocations();
            return;
        } else if (mImmediatePreviousLatLng.distanceTo(mImmediatePreviousLatLng1) > timeDiff(mImmediatePreviousLatLng, mImmediatePreviousLatLng1) * MAX_SPEED) {
            Logs.setLog("F_Location", "returnF_location_1 " + (mImmediatePreviousLatLng.distanceTo(mImmediatePreviousLatLng1)));
            sinkLocations();
            return;
        }
        Logs.setLog("Without Conditions ->", " cLat : " + mCurrentLocation.getLatitude() + " cLng : " + mCurrentLocation.getLongitude() + " pLat : " + mPreviousLocation.getLatitude() + " pLng : " + mPreviousLocation.getLongitude() + " DB2P : " + distanceBW2Points + " cStatus : " + AppPreference.getDriverStatus(context) + " pStatus : " + driverStatus + "" + " Accuracy : " + mCurrentLocation.getAccuracy() + " hasSpeed : " + mCurrentLocation.hasSpeed() + " hasMovement : " + ((AppPreference.getLastMovementTime(context) > AppPreference.getLastStillTime(context))) + " Speed : " + mCurrentLocation.getSpeed() + " Time : " + new Date(mCurrentLocation.getTime()));
        if (checkConditions(mCurrentLocation, mImmediatePreviousLatLng, driverStatus)) {

            AppPreference.setLatLong(context, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mCurrentLocation.getAccuracy());
            Log.e(TAG, "Distance between two points " + distanceBW2Points);
            // The status is read again here and may differ from the snapshot; any status other
            // than these three, such as "Devon", adds nothing but still saves and advances the
            // start point.
            switch (AppPreference.getDriverStatus(context)) {
                case "free":
                    freeDistance += distanceBW2Points;
                    break;

                case "to-customer":
                    //Collect total distance to customer
                    toCustomerDistance += distanceBW2Points;
                    if (PickupDetailsActivity.textViewDistanceToCustomer != null) {
                        PickupDetailsActivity.textViewDistanceToCustomer.setText(UtilityMethods.roundOneDecimalsForDistance(toCustomerDistance) + " मी.");
                    }
                    break;

                case "on-trip":
                    //collect total trip distance
                    tripDistance += distanceBW2Points;
                    if (TripActivity.textViewCurrentDistance != null) {
                        TripActivity.textViewCurrentDistance.setText(String.valueOf(UtilityMethods.roundOneDecimalsForDistance(tripDistance)) + " मी.");
                    }
                    break;
            }
            Logs.setLog("With Conditions ->", " cLat : " + mCurrentLocation.getLatitude() + " cLng : " + mCurrentLocation.getLongitude() + " pLat : " + mPreviousLocation.getLatitude() + " pLng : " + mPreviousLocation.getLongitude() + " DB2P : " + distanceBW2Points + " cStatus : " + AppPreference.getDriverStatus(context) + " pStatus : " + driverStatus + "" + " Accuracy : " + mCurrentLocation.getAccuracy() + " hasSpeed : " + mCurrentLocation.hasSpeed() + " Speed : " + mCurrentLocation.getSpeed() + " Time : " + new Date(mCurrentLocation.getTime()) + " disF : " + freeDistance + " disTC : " + toCustomerDistance + " disTP : " + tripDistance);
            // Row id 1 is written each time, with the total as the sum of the three buckets; the
            // static totalDistance is not changed here.
            distanceTravelled = new DistanceTravelled(1, driverStatus, freeDistance + toCustomerDistance + tripDistance, freeDistance, toCustomerDistance, tripDistance, AppPreference.getBookingID(context));
            dataBaseHelper.setDistance(distanceTravelled);
            mPreviousLocation = mCurrentLocation;
        } else {
            // In non-driving statuses the start point moves to the current fix, so distance
            // covered while loading or billing is never carried into a later leg.
            if (driverStatus.equals("ringing") || driverStatus.equals("loading") || driverStatus.equals("unloading") || driverStatus.equals("billing") || driverStatus.equals("rating") || driverStatus.equals("uploading-pod") || driverStatus.equals("completed") || driverStatus.equals("logout")) {
                if (mPreviousLocation.getLatitude() == mCurrentLocation.getLatitude()) {
                    if (mGoogleApiClient.isConnected()) {
                        fusedLocationProviderApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                    }
                }
                mPreviousLocation = mCurrentLocation;
                AppPreference.setLatLong(context, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), mCurrentLocation.getAccuracy());
            }
        }
        // Shifts the jump-check history and records the fix in the ten-slot array; a fix rejected
        // by the jump check returns before this point.
        mImmediatePreviousLatLng1 = mImmediatePreviousLatLng;
        mImmediatePreviousLatLng = mCurrentLocation;
        saveLocation(mImmediatePreviousLatLng);
    }

    /**
     * Performs the same shift as the end of onLocationChanged but skips saveLocation, so rejected
     * fixes never count toward the stuck-position checks.
     */
    private void sinkLocations() {
        mImmediatePreviousLatLng1 = mImmediatePreviousLatLng;
        mImmediatePreviousLatLng = mCurrentLocation;
    }

    /**
     * Requires recent movement from activity recognition: movement later than the last still time,
     * or movement within 5 s. The fix must also show speed above MIN_SPEED, taken from the fix
     * itself or from calculateSpeed, meet a distance rule, and have one of four statuses. Example
     * of the long-jump rule: 20 s and 300 m since the last counted point gives a limit of 460 m,
     * so the leg is accepted.
     */
    private boolean checkConditions(Location mCurrentLocation, Location lastLocation,
                                    String driverStatus) {
        Log.i("CheckConditions : ", "Speed:" + mCurrentLocation.hasSpeed());
        if ((AppPreference.getLastMovementTime(context) > AppPreference.getLastStillTime(context))
                || (System.currentTimeMillis() - AppPreference.getLastMovementTime(context)
                < 5000)) {

            if (mCurrentLocation.hasSpeed() ? (mCurrentLocation.getSpeed() > MIN_SPEED) : calculateSpeed(mCurrentLocation, lastLocation)) {
                // Accept either an accurate jump of at least 50 m, or a plausible long jump against the last counted location
                if ((distanceBW2Points >= 50 && mCurrentLocation.getAccuracy() <= 30 && mCurrentLocation.getAccuracy() != 0.0f)
                        || (timeDiff(mCurrentLocation, mPreviousLocation) >= 10.0f
                        && distanceBW2Points >= 230
                        && distanceBW2Points <= timeDiff(mCurrentLocation, mPreviousLocation) * 23.0f)) {
                    if (driverStatus.equals("free")
                            || driverStatus.equals("to-customer")
                            || driverStatus.equals("on-trip")
                            || driverStatus.equals("Devon")) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }


    /**
     * Truncates the gap to whole seconds through long division: 2900 ms gives 2, and the result is
     * negative when the first fix is older.
     */
    private float timeDiff(Location mCurrentLocation,
                           Location mPreviousLocation) {
        long diffTime;
        diffTime = (mCurrentLocation.getTime() - mPreviousLocation.getTime()) / 1000;
        return diffTime;
    }

    /**
     * Average speed in m/s between two fixes. It returns true only if the last movement was within
     * 30 s, that movement is later than the last still time or under 20 s old, and the speed is in
     * (0.224, 25]. For example, 30 m in 3 s gives 10 m/s and passes. A zero time gap gives an
     * infinite or NaN speed, which fails the range check.
     */
    private boolean calculateSpeed(Location location1, Location location2) {

        float calculatedSpeed;
        float time = timeDiff(location1, location2);
        float distance = location1.distanceTo(location2);
        calculatedSpeed = distance / time;
        Log.i("Time : ", time + " sec");
        Log.i("Distance : ", distance + " m");
        Log.i("Calculated Speed : ", String.valueOf(calculatedSpeed) + " m/s" + location1.getSpeed());
        Log.i("Time diff : ", "" + (System.currentTimeMillis() - AppPreference.getLastStillTime(context)));
        Log.i("Time diff : ", ((AppPreference.getLastMovementTime(context) > AppPreference.getLastStillTime(context))) + " " + (AppPreference.getLastMovementTime(context) - AppPreference.getLastStillTime(context)) + "");
        if (((System.currentTimeMillis() - AppPreference.getLastMovementTime(context)) <= 30000)
                && ((AppPreference.getLastMovementTime(context) > AppPreference.getLastStillTime(context)) ||
                (System.currentTimeMillis() - AppPreference.getLastMovementTime(context) < 20000))
                && (calculatedSpeed > MIN_SPEED)
                && (calculatedSpeed <= MAX_SPEED)) {
            Log.i("Calculated Speed 1: ", String.valueOf(calculatedSpeed) + " m/s");
            // A passing check also stamps the popup time, at most once every five minutes.
            if ((System.currentTimeMillis() - AppPreference.getLocationPopupTime(context)) > (5 * 60 * 1000)) {
                AppPreference.setLocationPopupTime(context, System.currentTimeMillis());
            }
            return true;
        }
        return false;
    }

    private void saveBestLocation(Location location) {

        bestLocations.add(location);
    }

    /**
     * Shifts every slot one place toward the end, dropping the oldest fix, and stores the new fix
     * at index 0.
     */
    private void saveLocation(Location location) {
        for (int i = locationArray.length - 1; i >= 0; i--) {
            if (i != 0) {
                locationArray[i] = locationArray[i - 1];
            } else {
                locationArray[0] = location;
            }
        }
    }


    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Fused location client is reconnecting");
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "Fused location client is retrying to connect");
        mGoogleApiClient.connect();
    }

}
