/*
 * Runs on each alarm broadcast and reports the driver's stored position, battery level and a fresh
 * random code to the server, marking the driver "free". It reads everything from saved preferences
 * and shared static fields, not from a live location fix.
 */
package mellalia.maalgaadidriverapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import mellalia.maalgaadidriverapp.network.APIRequests;
import mellalia.maalgaadidriverapp.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;

import java.util.HashMap;
import java.util.Map;

public class AlarmReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("AlarmReciver", "AlarmReciver");
        // Math.random() * 9000 gives 0 to just under 9000, the cast truncates to 0..8999, and
        // adding 1000 yields a four-digit code from 1000 to 9999 (0.5 gives 5500).
        int randomPIN = (int) (Math.random() * 9000) + 1000;
        // The code is kept in a shared static field as well as sent, so other code can compare it
        // later.
        AppConstants.sentRandomCode = "" + randomPIN;
        Map<String,String> locationMaps = new HashMap<String, String>();
        locationMaps.put("lat",  "" +AppPreference.getLatitude(context));
        locationMaps.put("lng",  "" +AppPreference.getLongitude(context));
        locationMaps.put("token", AppPreference.getSessionToken(context));
        locationMaps.put("time", "" +System.currentTimeMillis());
        locationMaps.put("battery_status", ""+UtilityMethods.batteryLevel);
        locationMaps.put("driver_status", "free");
        locationMaps.put("random", AppConstants.sentRandomCode);

        // The map is always built, but it is sent only when a connection exists, the saved status
        // is not "logout", and neither saved coordinate is exactly zero.
        if (ConnectionDetector.isConnectingToInternet(context) && !AppPreference.getDriverStatus(context).equalsIgnoreCase( "logout")
                && AppPreference.getLatitude(context) != 0.0 && AppPreference.getLongitude(context)!=0) {

            Log.d("AlarmReciver", "updateDriverStatus");
            APIRequests.updateDriverStatus(locationMaps);
        }

    }
}
