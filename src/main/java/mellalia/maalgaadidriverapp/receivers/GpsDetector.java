/*
 * Watches location-provider changes while the driver is not logged out and tells one static
 * listener whether location is on or off. It records a GPS-off timestamp in preferences as it does
 * so. getLocationMode reads the system location mode, from the secure setting on KitKat and later
 * or from the allowed-providers list on older versions.
 */
package mellalia.maalgaadidriverapp.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import mellalia.maalgaadidriverapp.utils.AppPreference;

public class GpsDetector extends BroadcastReceiver {

    /**
     * Text for the provider mix, set only when location is on; if no provider matches, the
     * previous text stays.
     */
    String locationMode;
    boolean isGPSEnabled = false;
    /**
     * Static, so one listener is shared by every instance of this receiver; it is set through
     * setGpsChangeListener.
     */
    static GpsListener gpsChangeListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // matches() treats the action string as a regular expression that must match the whole
        // action.
        if(intent.getAction().matches("android.location.PROVIDERS_CHANGED") && !AppPreference.getDriverStatus(context).equals("logout")){

            // Zero is LOCATION_MODE_OFF, so any other mode counts as location on.
            if(getLocationMode(context)==0)
            {
                //Location is turned off
                if(gpsChangeListener!=null) {
                    // The flag and the off-time are updated only when a listener is set; with no
                    // listener this branch does nothing.
                    isGPSEnabled = false;
                    AppPreference.setGpsOffTime(context, System.currentTimeMillis());
                    gpsChangeListener.onGpsChanged(isGPSEnabled);
                }
            }
            else{
                if(gpsChangeListener!=null) {
                    isGPSEnabled = true;
                    // Stores double the current time, a value that lies ahead of any real current
                    // time, in place of an off-time.
                    AppPreference.setGpsOffTime(context, 2*System.currentTimeMillis());
                    gpsChangeListener.onGpsChanged(isGPSEnabled);
                }
                LocationManager locationManager = (LocationManager)context. getSystemService(Context.LOCATION_SERVICE);
                // Both providers are checked first so the combined case wins over the
                // single-provider cases.
                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                    locationMode = "High accuracy. Uses GPS, Wi-Fi, and mobile networks to determine location";
                }else if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    locationMode = "Device only. Uses GPS to determine location";
                }else if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                    locationMode = "Battery saving. Uses Wi-Fi and mobile networks to determine location";
                }
            }


        }
    }

    /**
     * Returns LOCATION_MODE_OFF whenever the mode cannot be read: a missing setting on KitKat and
     * later, or an empty or null providers list on older versions.
     */
    @SuppressLint("NewApi")
    public int getLocationMode(Context context){
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

        }else{
            // The older setting is a text list of allowed providers; for example "gps,network"
            // contains both names and maps to HIGH_ACCURACY.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!TextUtils.isEmpty(locationProviders)) {
                if(locationProviders.contains(LocationManager.GPS_PROVIDER) && locationProviders.contains(LocationManager.NETWORK_PROVIDER)){
                    locationMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                }else if(locationProviders.contains(LocationManager.GPS_PROVIDER)){
                    locationMode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
                }else if(locationProviders.contains(LocationManager.NETWORK_PROVIDER)){
                    locationMode = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
                }else{
                    locationMode = Settings.Secure.LOCATION_MODE_OFF;
                }
            }
        }
        return locationMode;
    }

    public interface GpsListener {
        void onGpsChanged(boolean isGpsEnabled);
    }

    /**
     * Replaces any earlier listener; passing null stops callbacks and also the off-time writes in
     * onReceive.
     */
    public static void setGpsChangeListener(GpsListener listener){
        gpsChangeListener = listener;
    }
}
