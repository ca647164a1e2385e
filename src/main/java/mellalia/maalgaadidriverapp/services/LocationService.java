/*
 * Runs a self-rescheduling heartbeat that reports location, battery, status and trip data to the
 * server while the driver is not logged out. It ticks every 60 seconds, or every 90 seconds when
 * the driver is free. The tick runnable and its handler are static, so the static stopHandler and
 * autoLogout can cancel the loop without a service instance. checkHandler throttles sends through
 * a timestamp kept in preferences. Near 23:56 each day a free driver is logged out by two chained
 * requests: sendDriversFreeDistance posts the free distance, and only its success response calls
 * logoutDriver. While offline, reports for a non-free driver are queued in a shared list and
 * stored as one pending request.
 */
package mellalia.maalgaadidriverapp.services;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.activities.AlertActivity;
import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.activities.LoginActivity;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.PendingRequestList;
import mellalia.maalgaadidriverapp.model.PendingRequests;
import mellalia.maalgaadidriverapp.network.APIRequests;
import mellalia.maalgaadidriverapp.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.CleanupUtils;
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
import mellalia.maalgaadidriverapp.utils.FusedLocationService;
import mellalia.maalgaadidriverapp.utils.MyHandler;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocationService extends Service {

    /**
     * Set to the service itself in onCreate; the runnable reads and writes preferences through it.
     */
    Context context;
    /**
     * Static so that the static stopHandler can remove the queued tick; each start command
     * replaces it with a new runnable.
     */
    static Runnable runnable;
    static Handler handler;
    /**
     * Refers to the shared static list in PendingRequestList, not a copy, so entries queued while
     * offline pile up across ticks and service instances.
     */
    ArrayList<Map<String, String>> pendingList_1 = PendingRequestList.pendingList_1;


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {

        Log.e("MyStatus Service", "On Start");

        handler = MyHandler.getInstance();

        // Each run performs one tick and then posts itself again, which is what keeps the loop
        // going.
        runnable = new Runnable() {

            @Override
            public void run() {

                Date date = new Date();

                // FIXME: Date Deprecated

                Date auto_logout_time = new Date(date.getYear(), date.getMonth(), date.getDate(), 23, 56, 0);
                Log.e("DAte", auto_logout_time.toString() + " " + auto_logout_time.getTime() + " " + date.getTime());

                // True within 90 seconds either side of 23:56:00; a tick at 23:54:45 is 75,000 ms
                // away and matches, one at 23:54:00 is 120,000 ms away and does not.
                boolean TimeEquals = Math.abs(auto_logout_time.getTime() - date.getTime()) < 90 * 1000; // 90 Sec

                if (TimeEquals) {
                    Log.e("TimeCheck", Math.abs(auto_logout_time.getTime() - date.getTime()) + "");
                }

                // autoLogout re-tests the time window and the free status itself, so this
                // condition only decides whether it is called.
                if (TimeEquals ||
                        (AppPreference.getSessionToken(LocationService.this).equalsIgnoreCase("") && AppPreference.getDriverStatus(LocationService.this).equals("free"))) {

                    autoLogout(LocationService.this, TimeEquals);
                }

                // For a logged-out driver any queued copy of the tick is removed and no report is
                // built.
                if (AppPreference.getDriverStatus(context).equals("logout")) {

                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                        Log.e("LocationService", "Handler has stopped");
                    }

                } else {

                    getApplicationContext().sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
                    getApplicationContext().sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));


                    // The connect request is issued on every tick, before any coordinates are read
                    // from preferences.
                    UtilityMethods.connectFusedLocation(context);

                    // Shows the location alert once the stored GPS-off timestamp is more than
                    // 60,000 ms old, for example 75,000 ms after it was saved.
                    if (System.currentTimeMillis() - AppPreference.getGpsOffTime(LocationService.this) > 60 * 1000) {

                        Log.e("Location Detection", "****************************************************************  " + (System.currentTimeMillis() - AppPreference.getGpsOffTime(LocationService.this)));

                        Log.e("Location Popup", "LocationService 1");
                        // The catch keeps a failed alert launch from escaping run(), which would
                        // skip the repost at the end and stop the loop.
                        try {
                            AlertActivity.getInstance(context, context.getResources().getString(R.string.string_activity_location_alert_alert_text_value), true, false, false, false, false);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }

                    // A false result skips this tick's work and reposts the tick for the next
                    // interval, so the loop keeps running.
                    if (!checkHandler(context)) {
                        stopHandler();
                        handler.postDelayed(runnable, AppPreference.getDriverStatus(context).equals("free") ? 90 * 1000 : 60 * 1000);
                        return;
                    }

                    // When the home screen exists, it runs its own server connectivity check on
                    // each sending tick.
                    if (HomeActivity.noBookingActivityInstance != null)
                        HomeActivity.noBookingActivityInstance.checkConnectivityFromServer();

                    Log.e("MyStatus Service", "hahahaha");

                    // The cast binds before the additions, so this gives a four-digit string from
                    // 1000 to 9999; Math.random() of 0.25 gives 2250 + 1000 = "3250".
                    AppConstants.sentRandomCode = (int) (Math.random() * 9000) + 1000 + "";

                    Map<String, String> parameters = new HashMap<>(3);

                    parameters.put("lat", AppPreference.getLatitude(context) + "");
                    parameters.put("lng", AppPreference.getLongitude(context) + "");
                    parameters.put("accuracy", AppPreference.getAccuracy(context) + "");
                    parameters.put("token", AppPreference.getSessionToken(context));
                    parameters.put("time", System.currentTimeMillis() + "");
                    parameters.put("battery_status", UtilityMethods.batteryLevel + "");
                    parameters.put("driver_status", AppPreference.getDriverStatus(context));
                    parameters.put("random", AppConstants.sentRandomCode);

                    // Trip distance is sent only while on a trip, and only once
                    // FusedLocationService has a nonzero value.
                    if (AppPreference.getDriverStatus(LocationService.this).equals("on-trip") && FusedLocationService.tripDistance != 0) {
                        parameters.put("trip_distance", FusedLocationService.tripDistance + "");
                    }

                    // The booking id is attached for every status except free, logout and ringing,
                    // for example on-trip.
                    if (!(AppPreference.getDriverStatus(LocationService.this).equals("free") || AppPreference.getDriverStatus(LocationService.this).equals("logout")
                            || AppPreference.getDriverStatus(LocationService.this).equals("ringing"))) {
                        parameters.put("booking_id", AppPreference.getBookingID(LocationService.this));
                    }
                    Log.e("parameters", parameters.toString());
                    if (ConnectionDetector.isConnectingToInternet(context)) {

                        // Coordinates of exactly 0 are taken as no fix yet: nothing is sent, and
                        // the location alert is shown instead.
                        if (AppPreference.getLatitude(context) != 0 && AppPreference.getLongitude(context) != 0) {

                            APIRequests.updateDriverStatus(parameters);

                        } else {

                            Log.e("Location Popup", "LocationService 1");
                            try {
                                AlertActivity.getInstance(context, context.getResources().getString(R.string.string_activity_location_alert_alert_text_value), true, false, false, false, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (HomeActivity.noBookingActivityInstance != null)
                                HomeActivity.noBookingActivityInstance.checkConnectivityFromServer();

                        }


                        if (!AppPreference.getSyncStatus(context)) {
                            new CleanupUtils(context);
                        }

                    } else {

                        // Offline reports of a free driver are dropped; reports for any other
                        // status are queued for later.
                        if (!AppPreference.getDriverStatus(context).equals("free")) {

                            pendingList_1.add(parameters);

                            Log.e("JSON...", new Gson().toJson(pendingList_1));

                            // The whole accumulated list, not just this tick's entry, is
                            // serialized into one pending request with id 1 for the
                            // setDriverRegularData endpoint, so each offline tick writes a longer
                            // JSON array.
                            new DataBaseHelper(context).setPendingRequest(new PendingRequests(1, AppConstants.BASE_URL + "api/v1/driverMobile/setDriverRegularData",
                                    new Gson().toJson(pendingList_1), null));

                        }

                    }
                }

                // The interval comes from the status at this moment: 90,000 ms when free, 60,000
                // ms for anything else.
                handler.postDelayed(runnable, AppPreference.getDriverStatus(context).equals("free") ? 90 * 1000 : 60 * 1000);

                // Records when the loop last finished a full tick; the early return above skips
                // this stamp.
                AppPreference.setServiceOnTime(LocationService.this, System.currentTimeMillis());

            }

        };

        // The first tick runs one second after the start command.
        handler.postDelayed(runnable, 1000);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Allows at most one send per interval, using the stored last-update time. For a free driver,
     * 100 s since the last update is over 90 s, so the time is stamped and true is returned. At 70
     * s it returns false and leaves the stamp unchanged. For other statuses the limit is 60 s.
     */
    private boolean checkHandler(Context context) {

        if (System.currentTimeMillis() - AppPreference.getLastStatusUpdateTime(context) > (AppPreference.getDriverStatus(context).equals("free") ? 90 * 1000 : 60 * 1000)) {

            Log.e("CheckHandler..", (System.currentTimeMillis() - AppPreference.getLastStatusUpdateTime(context)) + "");

            // The stamp is set before the send, so a skipped or failed request still counts as
            // this interval's update.
            AppPreference.setLastStatusUpdateTime(context, System.currentTimeMillis());

            return true;

        } else {

            Log.e("CheckHandler", (System.currentTimeMillis() - AppPreference.getLastStatusUpdateTime(context)) + "");

            return false;

        }

    }

    @Override
    public void onDestroy() {

        // Removes only the current runnable; the static fields stay set after destruction.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);

        }

        super.onDestroy();
    }

    /**
     * Does nothing until a start command has set both static fields.
     */
    public static void stopHandler() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            Log.e("LocationService", "Handler has stopped");
        }
    }

    /**
     * Acts only for a free driver inside the 23:56 window. When online, it sends the free distance
     * kept in the local database; when offline, it only cancels the queued tick.
     */
    public static void autoLogout(final Context context, boolean TimeEquals) {

        Log.e("Current Time", (new SimpleDateFormat("hh:mm:ss a").format(new Date())));

        if (TimeEquals &&
                AppPreference.getDriverStatus(context).equals("free")) {

            if (ConnectionDetector.isConnectingToInternet(context)) {

                String distance_free;

                // Any exception while reading the stored distance makes the request send "0"
                // instead.
                try {
                    distance_free = new DataBaseHelper(context).getDistance().getDistanceFree() + "";
                } catch (Exception e) {
                    distance_free = "0";
                }

                final Map<String, String> parameters = new HashMap<>(2);
                parameters.put("driver_id", AppPreference.getDriverID(context) + "");
                parameters.put("distance_free", distance_free);

                sendDriversFreeDistance(parameters, context);

            } else {

                stopHandler();

            }

        }
    }

    public static void sendDriversFreeDistance(final Map<String, String> parameters, final Context context) {

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                AppConstants.BASE_URL + "api/v1/driverMobile/getDriverFreeDistance", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("Logout Service", "Volley Logout Distance Update Response : " + response);

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // Success means a "success" key is present, whatever its value; only then is
                    // the local distance record deleted and the logout request sent.
                    if (jsonObject.has("success")) {

                        new DataBaseHelper(context).deleteDistance();

                        Map<String, String> parameters = new HashMap<>(4);
                        parameters.put("lat", FusedLocationService.mCurrentLocation.getLatitude() + "");
                        parameters.put("lng", FusedLocationService.mCurrentLocation.getLongitude() + "");
                        parameters.put("driver_id", AppPreference.getDriverID(context) + "");
                        parameters.put("token", AppPreference.getSessionToken(context));
                        parameters.put("status", "logout");

                        logoutDriver(parameters, context);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Logout Service", "Volley Logout Distance Update Error" + error.toString());

                // Class names are compared, so only an exact TimeoutError triggers a resend. The
                // resend reuses the same parameters and has no attempt limit of its own beyond
                // Volley's retries.
                if (error.getClass().getName().equals(TimeoutError.class.getName())) {
                    sendDriversFreeDistance(parameters, context);
                }

            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form body of the POST.
                return parameters;
            }

            @Override
            public com.android.volley.Request.Priority getPriority() {
                // HIGH priority lets the queue dispatch this request before waiting
                // normal-priority ones.
                return com.android.volley.Request.Priority.HIGH;
            }
        };

        // First timeout 3000 ms, three retries, backoff multiplier 2: Volley raises the timeout to
        // 9000, 27000 and then 81000 ms, so there are four attempts before the error listener sees
        // a timeout.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 2f));

        MaalGaadi.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * On success, clears local state, marks the driver as logged out and shows a dialog with an OK
     * button only, on the home screen: a dialog needs an activity's window, which a service has
     * not. An error message of "Not Data Found" clears only the session token.
     */
    public static void logoutDriver(final Map<String, String> parameters, final Context context) {

        final StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                AppConstants.BASE_URL + "api/v1/driverMobile/driverLogout", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("Logout Service", "Volley Logout Response : " + response);

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("success")) {

                        // Stores the day of the month one minute from now; the Date constructor
                        // rolls 60 minutes into the next hour, so a logout at 23:59 stores the
                        // next day's date.
                        AppPreference.setAutoLogoutDate(context, new Date(new Date().getYear(), new Date().getMonth(), new Date().getDate(), new Date().getHours(), new Date().getMinutes() + 1).getDate());

                        CleanupUtils.cleanupOnLogout(context);

                        AppPreference.setDriverStatus(context, "logout");
                        AppPreference.setSessionToken(context, "");

                        // Stops the shared location client that the heartbeat asks to connect on
                        // its ticks.
                        FusedLocationService.mGoogleApiClient.disconnect();

                        // Uses the home screen instance when one exists, otherwise the given
                        // context.
                        final Dialog dialog = new Dialog(HomeActivity.noBookingActivityInstance != null ? HomeActivity.noBookingActivityInstance : context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.popup_mobile_number);

                        TextView title = (TextView) dialog.findViewById(R.id.title_popup);
                        ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel_popup);
                        TextView text = (TextView) dialog.findViewById(R.id.message_popup);
                        TextView YesButton = (TextView) dialog.findViewById(R.id.yes_popup);
                        TextView NoButton = (TextView) dialog.findViewById(R.id.no_popup);

                        title.setText(context.getResources().getString(R.string.logout));
                        text.setText(context.getResources().getString(R.string.logout_msg));
                        YesButton.setVisibility(View.GONE);
                        NoButton.setText(context.getResources().getString(R.string.ok));

                        NoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The login screen starts one second after the tap, while the
                                // dialog is dismissed at once. CLEAR_TOP and the "Exit me" extra
                                // go with it, and it is started through the dismissed dialog's
                                // context.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        Intent intent = new Intent(context, LoginActivity.class);
                                        intent.putExtra("Exit me", true);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        dialog.getContext().startActivity(intent);

                                    }
                                }, 1000);

                                dialog.dismiss();

                            }
                        });

                        cancel.setVisibility(View.INVISIBLE);

                        dialog.show();

                        // Made non-cancelable after being shown, so back presses and outside taps
                        // cannot close it and OK is the only way out.
                        dialog.setCancelable(false);

                    } else if (jsonObject.has("error")) {

                        if (jsonObject.getJSONObject("error").optString("message").equals("Not Data Found")) {
                            // Clears the token through the application instance, not through the
                            // context passed in.
                            AppPreference.setSessionToken(MaalGaadi.mInstance, "");
                        }
                    }


                } catch (Exception e) {
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors are only logged; apart from Volley's own retries, nothing resends the
                // logout.
                Log.e("Logout Service", "Volley Logout Error" + error.toString());

            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                return parameters;
            }

            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.HIGH;
            }
        };

        // Same 3000 ms start and multiplier as the distance request, but with two retries:
        // timeouts of 3000, 9000 and 27000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2f));

        MaalGaadi.getInstance().addToRequestQueue(jsObjRequest);

    }

}
