/*
 * Handles geofence events and turns each triggering geofence with a known request ID into a local
 * DRIVER_REACHED broadcast. The broadcast carries whether the driver entered or left and which
 * geofence fired. Events that report an error stop before any broadcast is sent.
 */
package mellalia.maalgaadidriverapp.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class GeofenceTransitionsIntentService extends IntentService {

    public static final int ENTER_GEOFENCE_REGION ;
    private static final String TAG = "GeofenceTransitions";
    public static final String GEOFENCE_TYPE = "geofence_type";
    public static final String IS_ENTER = "is_enter";
    public static final String DRIVER_REACHED = "driver_reached";
    public static final String DRIVER_CANCEL = "driver_cancel";

    private LocalBroadcastManager broadcaster;

    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    static {
        // Set in the static initializer instead of at the declaration, so the value is assigned
        // once when the class loads.
        ENTER_GEOFENCE_REGION = 1;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.e(TAG,"onHandleIntent");
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Check if there was an error.
        if (geofencingEvent.hasError()) {
            Log.e(TAG, "Goefencing Error " + geofencingEvent.getErrorCode());
            return;
        }
        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        List<Geofence> gfList = geofencingEvent.getTriggeringGeofences();
        // An empty triggering list sends nothing.
        int numberOfGeofence = gfList.size();
        if (numberOfGeofence != 0) {
            for (int i = 0; i < gfList.size(); i++) {

                // The transition value is the same for all geofences in one event; only the
                // request ID changes from one to the next.
                Log.e(TAG, "geofenceTransition = " + geofenceTransition + " Enter : 1"+"Exit : 2");

                // Request IDs are compared ignoring case. Both known IDs share the DRIVER_REACHED
                // action, so receivers tell them apart by GEOFENCE_TYPE.
                if (gfList.get(i).getRequestId().equalsIgnoreCase("geofence_customer_location")) {
                    // Transition codes follow the Geofence constants: 1 is enter and 4 is dwell,
                    // and both are reported as IS_ENTER true.
                    if (geofenceTransition == 1 || geofenceTransition == 4) {

                        Log.e(TAG, "Showing Notification." + "enter geofence customer location");

                        broadcaster = LocalBroadcastManager.getInstance(this);
                        Intent intent1 = new Intent(DRIVER_REACHED);
                        intent1.putExtra(IS_ENTER, true);
                        intent1.putExtra(GEOFENCE_TYPE, "geofence_customer_location");
                        broadcaster.sendBroadcast(intent1);

                    } else if (geofenceTransition == 2) {
                        Log.e(TAG, "Showing Notification "+"exit.geofence customer location..");
                        broadcaster = LocalBroadcastManager.getInstance(this);
                        Intent intent2 = new Intent(DRIVER_REACHED);
                        intent2.putExtra(IS_ENTER, false);
                        intent2.putExtra(GEOFENCE_TYPE, "geofence_customer_location");
                        broadcaster.sendBroadcast(intent2);
                    }
                } else if (gfList.get(i).getRequestId().equalsIgnoreCase("geofence_customer_call")) {
                    // Same enter, dwell and exit mapping as the customer-location geofence, but
                    // with the "geofence_customer_call" type.
                    if (geofenceTransition == 1 || geofenceTransition == 4) {
                        Log.e(TAG, "Showing Notification. "+ "geofence customer call");
                        broadcaster = LocalBroadcastManager.getInstance(this);
                        Intent intent3 = new Intent(DRIVER_REACHED);
                        intent3.putExtra(IS_ENTER, true);
                        intent3.putExtra(GEOFENCE_TYPE, "geofence_customer_call");
                        broadcaster.sendBroadcast(intent3);
                    } else if (geofenceTransition == 2) {
                        Log.e(TAG, "Showing Notification. "+"exit..geofence customer call");

                        broadcaster = LocalBroadcastManager.getInstance(this);
                        Intent intent3 = new Intent(DRIVER_REACHED);
                        intent3.putExtra(IS_ENTER, false);
                        intent3.putExtra(GEOFENCE_TYPE, "geofence_customer_call");
                        broadcaster.sendBroadcast(intent3);

                    }
                } else {
                    // Geofences with any other request ID are only logged.
                    Log.e(TAG, "Error ");
                }
            }
        }
    }
}
