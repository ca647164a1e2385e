/*
 * Runs the driver's trip stage from accepting a booking until reaching the pickup point. It loads
 * the booking from the launch intent, saved state or the local database, shows its details, and
 * runs a countdown that turns into a count-up of lateness once the allotted time is used up. Each
 * resume connects a Google API client and registers two geofences around the pickup point; their
 * transitions come back as local driver_reached broadcasts that unlock the reached button and the
 * customer call button. Reaching the customer goes through a 4-digit OTP checked by the server, or
 * skips it for an exclusive driver; both paths click the reached button, whose confirmation
 * records status, queues the route and opens LoadingActivity. The time left and a timestamp are
 * saved to AppPreference on every tick, so a relaunch can subtract the time spent away.
 */
package mellalia.maalgaadidriverapp.activities;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mellalia.maalgaadidriverapp.FirebaseNotification.MyFirebaseMessagingService;
import mellalia.maalgaadidriverapp.MaalGaadi;
import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.adapters.DropPointsAdapter;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.model.ActivityNames;
import mellalia.maalgaadidriverapp.model.BookingDetails;
import mellalia.maalgaadidriverapp.model.BookingEvent;
import mellalia.maalgaadidriverapp.model.ButtonNames;
import mellalia.maalgaadidriverapp.model.DistanceTravelled;
import mellalia.maalgaadidriverapp.model.LandmarkModel;
import mellalia.maalgaadidriverapp.model.OfflineRequest;
import mellalia.maalgaadidriverapp.model.PendingRequestList;
import mellalia.maalgaadidriverapp.model.RemainingTime;
import mellalia.maalgaadidriverapp.model.ScreenName;
import mellalia.maalgaadidriverapp.network.APIRequests;
import mellalia.maalgaadidriverapp.receivers.GpsDetector;
import mellalia.maalgaadidriverapp.receivers.NetworkDetector;
import mellalia.maalgaadidriverapp.services.GeofenceTransitionsIntentService;
import mellalia.maalgaadidriverapp.services.LocationService;
import mellalia.maalgaadidriverapp.utils.AppConstants;
import mellalia.maalgaadidriverapp.utils.AppPreference;
import mellalia.maalgaadidriverapp.utils.CleanupUtils;
import mellalia.maalgaadidriverapp.utils.ConnectionDetector;
import mellalia.maalgaadidriverapp.utils.DialogManager;
import mellalia.maalgaadidriverapp.utils.FusedLocationService;
import mellalia.maalgaadidriverapp.utils.UtilityMethods;
import mellalia.maalgaadidriverapp.utils.WakeLocker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PickupDetailsActivity extends AppCompatActivity implements View.OnClickListener, GpsDetector.GpsListener, NetworkDetector.NetworkChangeListener, LocationListener {
    private static final String TAG = "PickUpActivity";
    /**
     * Set in onResume and cleared in onDestroy; the late-time timer and the GPS and network
     * callbacks check it for null, so they stop updating once the screen is destroyed.
     */
    public static PickupDetailsActivity pickupDetailsActivityInstance;
    /**
     * Static, so it is not tied to one instance; onResume fills it from
     * FusedLocationService.toCustomerDistance, rounded to one decimal, with a unit suffix.
     */
    public static TextView textViewDistanceToCustomer;
    /**
     * Registered in onResume for three actions (booking_canceled, driver_truncated,
     * reached_to_pickup) and unregistered in onPause and again in onDestroy.
     */
    public BroadcastReceiver mBookingCancellationReceiver;

    /**
     * Serves both as the request ID of the pickup-radius geofence and as the value compared with
     * the geofence_type extra of incoming driver_reached broadcasts.
     */
    public static final String GEOFENCE_CUSTOMER_LOCATION = "geofence_customer_location";
    /**
     * Request ID of the second, call-button geofence; matched against geofence_type in the same
     * way.
     */
    public static final String GEOFENCE_CUSTOMER_CALL = "geofence_customer_call";
    private static final String GEOFENCE_REQ_ID = "Geofancing";
    private static final float RADIUS = 500;
    ImageView buttonNavigation;
    Button buttonReachedToCust, buttonSanchalak, buttonUpbhogta;
    ImageView imageViewLoadingStatus;
    ImageView imageViewPODStatus;
    TextView textViewDropPoints;
    TextView textViewEstDistance, textViewMgDriverId;
    TextView textViewPickAdd, textViewMgBookingId;
    TextView textViewRemainingTime;
    TextView textViewVehicleCategory;
    String pickupLocation;
    /**
     * Holds a reference to the static list in PendingRequestList, so changes made through either
     * name are seen by both.
     */
    ArrayList<Map<String, String>> pendingList_1 = PendingRequestList.pendingList_1;
    DataBaseHelper dataBaseHelper;
    private Button buttonOtpVerify;
    private DistanceTravelled mDistanceTravelled;
    /**
     * Milliseconds left when the positive timer is created, negative once the driver is already
     * late; the timer's onTick later overwrites it with whole minutes left.
     */
    private long bookingTime = 0;
    CountDownTimer timerNegative, timerPositive;
    boolean isNetwork = true;
    boolean isGps = true;
    boolean isConnectedToServer = true;
    boolean isHandlerRunning = false;
    /**
     * Lateness counters that timerNegative advances by one second per tick; timerPositive.onFinish
     * seeds them.
     */
    private int hour = 0, min = 0, sec = 0;
    private String dtc;
    private BroadcastReceiver driverReached;
    private boolean isDriverReached = false;
    private boolean isDriverReachedAtCustomerLocation = false;
    private Context mContext = null;
    private boolean isDriverEnterCallRadius;
    private Intent intent;
    private BookingDetails mBookingDetails;
    private GoogleApiClient mGoogleAPIClient;
    private LocationRequest mLocationRequest;
    public Context context;
    /**
     * createGeofences fills it with either zero or two fences, and onConnected passes it to the
     * geofencing request.
     */
    private ArrayList<Geofence> mGeofenceList;
    private PendingIntent mGeofencePendingIntent;
    private double currentLatitude;
    private double currentLongitude;
    private Geofence geofence;
    private GeofencingRequest request;
    private Geofence fence;
    /**
     * Runs once the client built in initGoogleAPIClient connects. That happens on the main thread
     * after onResume has returned, so the fence list and mLocationRequest prepared in
     * createGeofence are already set by then.
     */
    private GoogleApiClient.ConnectionCallbacks connectionAddListener = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            Log.i(TAG, "onConnected");
            // Null when no fix is cached yet; that case is what starts the live updates below.
            Location lastLoc = LocationServices.FusedLocationApi.getLastLocation(mGoogleAPIClient);
            // Same guard as createGeofences: if either radius is 0.0 the fence list is empty, so
            // no registration is attempted and only a toast is shown.
            if (mBookingDetails.getGeofenceRadius() != 0.0 && mBookingDetails.getGeoFencingRadiusForCallBtn() != 0.0) {
                if (lastLoc == null) {
                    if (mGoogleAPIClient.isConnected()) {
                        // The live updates only feed onLocationChanged, which records the
                        // coordinates; the isConnected check keeps the call off a client that is
                        // not connected.
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleAPIClient, mLocationRequest, PickupDetailsActivity.this);
                    }
                }
                PendingResult<Status> result = null;
                try {
                    // Registers both fences. Transitions go to GeofenceTransitionsIntentService
                    // through the PendingIntent, not straight to this activity.
                    result = LocationServices.GeofencingApi.addGeofences(
                            mGoogleAPIClient,
                            getGeofencingRequest(),
                            getGeofencePendingIntent()
                    );
                    result.setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            if (status.isSuccess()) {
                                Log.i(TAG, "Saving Geofence");
                            } else {
                                Log.e(TAG, "Registering geofence failed: " + status.getStatusMessage() +
                                        " : " + status.getStatusCode());
                            }
                        }
                    });
                } catch (SecurityException securityException) {
                    // Thrown when location permission is missing; registration is then skipped and
                    // only logged.
                    Log.e(TAG, "Error");
                }
            } else {
                Toast.makeText(pickupDetailsActivityInstance, "Redius is 0.0", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.e(TAG, "onConnectionSuspended");
        }
    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            Log.e(TAG, "onConnectionFailed");
        }
    };

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        // Keeps the booking across a configuration change or process restart, so
        // onRestoreInstanceState and onCreate can recover it.
        outState.putSerializable("booking_details", mBookingDetails);
        super.onSaveInstanceState(outState);
    }
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so dataBaseHelper is already built when the fallback reads the
        // booking by the ID stored in AppPreference.
        if (savedInstanceState.getSerializable("booking_details") != null) {
           mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_details");
        } else {
            mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_new);

        mContext = this;
        mGeofenceList = new ArrayList<Geofence>();

        // Must come before any code below that touches the bound views or button listeners.
        initializeUI();

        // Marks the driver as heading to the customer; onResume sets it again each time the screen
        // returns.
        AppPreference.setDriverStatus(this, "to-customer");
        AppPreference.setActivityName(this, ActivityNames.PickupDetailsActivity);

        dataBaseHelper = new DataBaseHelper(this);

        // Each detector holds one static listener, so this screen becomes the receiver of GPS and
        // network changes and replaces whoever held them before.
        NetworkDetector.setNetworkChangeListener(this);
        GpsDetector.setGpsChangeListener(this);

        if (getIntent().hasExtra("push_notification_data")) {
            // The booking notification is removed 500 ms later on the main thread, not right away.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UtilityMethods.removeBookingNotification(mContext, MyFirebaseMessagingService.BOOKING_NOTIFICATION_ID);
                }
            }, 500);
        }

        // Three launch modes: an edited booking from a push, a normal launch with the booking
        // attached, or a relaunch with neither, where the saved time left must be corrected for
        // the time spent away.
        if (getIntent().hasExtra("edit_booking")) {
            mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("edit_booking");
            bookingTime = AppPreference.getBookingTime(mContext);
            // Any audio already playing is stopped before the edit dialog and its ringtone start.
            UtilityMethods.stopAudio();
            DialogManager.dialogEditBooking(mContext, getIntent().getStringExtra("title"), getIntent().getStringExtra("message"));
            UtilityMethods.playAudio(mContext, R.raw.loud_rington, false);
        } else if (getIntent().hasExtra("booking_details")) {

            if (getIntent().getSerializableExtra("booking_details") != null) {
                // A null booking_details extra falls back to the booking stored in the database
                // under the saved booking ID.
                mBookingDetails = (BookingDetails) getIntent().getSerializableExtra("booking_details");
            } else {
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
            }
            bookingTime = AppPreference.getBookingTime(mContext);
        } else {
            if (savedInstanceState != null && savedInstanceState.getSerializable("booking_details") != null) {
                mBookingDetails = (BookingDetails) savedInstanceState.getSerializable("booking_details");
            } else {
                mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
            }
            bookingTime = AppPreference.getBookingTime(mContext);
            // Time since the last tick saved its timestamp. Example: 600000 ms saved and a
            // timestamp 120000 ms old give bookingTime 480000. A saved value that is already
            // negative (late) grows more negative: -60000 with 30000 ms away gives -90000.
            long diffInTime = new Date().getTime() - AppPreference.getTimeToBackgroundPickupDetails(mContext);
            if (AppPreference.getBookingTime(mContext) >= 0) {
                bookingTime = AppPreference.getBookingTime(mContext) - diffInTime;
            } else {
                bookingTime = AppPreference.getBookingTime(mContext) - diffInTime;
            }
        }

        //Receives booking cancellation and reached-to-pickup broadcasts
        mBookingCancellationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The cancellation dialog and beep appear only when the broadcast's booking_id
                // matches this booking; broadcasts for other bookings are ignored.
                if (intent.getAction().equals("booking_canceled")) {
                    String bookingID = intent.getStringExtra("booking_id");
                    if(mBookingDetails.getBookingID() != null && bookingID.equals(mBookingDetails.getBookingID())) {
                        DialogManager.cancelBookingDialog(PickupDetailsActivity.this, true, mBookingDetails.getBookingID(), intent.getStringExtra("message"), false);
                        UtilityMethods.playAudio(context, R.raw.simple_beep_sound, true);
                    }
                } else if (intent.getAction().equals("driver_truncated")) {
                    // Nothing to do for a truncated booking here
                } else if (intent.getAction().equals("reached_to_pickup")) {
                    // A reached_to_pickup broadcast unlocks the reached button the same way the
                    // pickup geofence does.
                    buttonReachedToCust.setBackgroundResource(R.drawable.button_background_red);
                    buttonReachedToCust.setEnabled(true);
                }
            }
        };

        //Receives driver's geofence transitions around the customer location
        driverReached = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // geofence_type tells which of the two fences fired.
                    if (intent.getStringExtra("geofence_type").equalsIgnoreCase(GEOFENCE_CUSTOMER_LOCATION)) {
                        // The pickup fence unlocks the reached button on entry, or on any
                        // transition once AppPreference records the pickup as reached; an exit
                        // never locks it again here.
                        if (intent.getBooleanExtra("is_enter", false) || AppPreference.isReachedPickup(context)) {
                            isDriverReachedAtCustomerLocation = true;
                            buttonReachedToCust.setBackgroundResource(R.drawable.button_background_red);
                            buttonReachedToCust.setEnabled(true);
                        }
                    } else if (intent.getStringExtra("geofence_type").equalsIgnoreCase(GEOFENCE_CUSTOMER_CALL)) {
                        // Entering the call radius colours the customer call button green and
                        // enables it; leaving clears the flag and turns the button grey.
                        if (intent.getBooleanExtra("is_enter", false)) {
                            isDriverEnterCallRadius = true;
                            buttonUpbhogta.setBackgroundResource(R.drawable.button_background_green);
                            buttonUpbhogta.setEnabled(true);
                        } else {
                            isDriverEnterCallRadius = false;
                            buttonUpbhogta.setBackgroundColor(Color.GRAY);
                        }
                    }
                }
            }
        };

        // The customer-care dial button shows only when the booking allows the customer number to
        // be shown; a null booking hides it.
        if (mBookingDetails != null && mBookingDetails.isCustomerNumberShow()) {
            buttonSanchalak.setVisibility(View.VISIBLE);
        } else {
            buttonSanchalak.setVisibility(View.GONE);
        }

        buttonNavigation.setOnClickListener(this);
        buttonReachedToCust.setOnClickListener(this);
        buttonSanchalak.setOnClickListener(this);
        buttonUpbhogta.setOnClickListener(this);
        // Every read of mBookingDetails from here on sits inside this try, so a null booking ends
        // in the catch below and does not abort onCreate.
        try {
            textViewMgBookingId.setText("Trip ID : " + mBookingDetails.getBookingID());
            textViewMgDriverId.setText(AppPreference.getMGID(this));
            textViewPickAdd.setText(mBookingDetails.getPickupAddress());


            // Shows the number of drop points; tapping it opens the full list.
            textViewDropPoints.setText(String.valueOf(mBookingDetails.getDropPoints()));
            textViewDropPoints.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PickupDetailsActivity.this);
                View view = getLayoutInflater().inflate(R.layout.address_adapter,null);

                RecyclerView recyclerView = view.findViewById(R.id.recView);
                // The dialog's list comes from getDrop_points, and each landmark is also logged.
                List<LandmarkModel> dropPointLIst = mBookingDetails.getDrop_points();
                Log.d("dropPointLIst",new Gson().toJson(mBookingDetails));
                for (int i=0; i<dropPointLIst.size(); i++){
                    Log.d("dropPointLIst",dropPointLIst.get(i).getLandmark());

                }

                DropPointsAdapter adapter = new DropPointsAdapter(PickupDetailsActivity.this,dropPointLIst);
                recyclerView.setLayoutManager(new LinearLayoutManager(PickupDetailsActivity.this));
                recyclerView.setAdapter(adapter);
                builder.setTitle(getResources().getString(R.string.drop_points));
                // The dialog can be closed only through its OK button, because both the builder
                // and the dialog are non-cancelable.
                builder.setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.setView(view);
                AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.show();

                }
            });
            // Shown as a range, lower to higher estimate, each rounded to one decimal and followed
            // by the unit string.
            textViewEstDistance.setText(UtilityMethods.roundOneDecimalsForDistance(mBookingDetails.getLowerEstDistance()) + " - "
                    + UtilityMethods.roundOneDecimalsForDistance(mBookingDetails.getHigherEstDistance()) + " " +
                    getResources().getString(R.string.km1));
            // A true POD flag picks the loading icon, false the unloading icon; a loading status
            // of exactly 1 gives the green icon and any other value the red one.
            int imageID = (mBookingDetails.getPodStatus()) ? R.drawable.loading : R.drawable.unloading;
            imageViewPODStatus.setImageResource(imageID);
            if (mBookingDetails.getLoadingStatus() == 1) {
                imageViewLoadingStatus.setImageResource(R.drawable.greenloading);
            } else {
                imageViewLoadingStatus.setImageResource(R.drawable.redloading);
            }
            if (mBookingDetails.isNavigationStatus()) {
                buttonNavigation.setImageResource(R.drawable.ic_navigation_true);
            } else {
                buttonNavigation.setImageResource(R.drawable.ic_navigation_false);
            }
            textViewVehicleCategory.setText(" " + mBookingDetails.getRequiredVehicleName());

            textViewPickAdd.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    UtilityMethods.showAddressDialog(PickupDetailsActivity.this, mBookingDetails.getPickupAddress());
                    // Returning false leaves the long click unconsumed after the address dialog
                    // opens.
                    return false;
                }
            });
            //Timer counting Trip Booking time(+ve) / alloted time(-ve)
            timerPositive = new CountDownTimer(bookingTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Saved on every tick, so a relaunch resumes from at most one second ago.
                    AppPreference.setBookingTime(mContext, millisUntilFinished);
                    // From here bookingTime holds whole minutes. For example, 125000 ms left gives
                    // 2.
                    bookingTime = (millisUntilFinished / (60 * 1000));
                    AppPreference.setTimeToBackgroundPickupDetails(mContext, new Date().getTime());
                    RemainingTime mRemainingTime = UtilityMethods.formatMilliSecondsToTime(millisUntilFinished);
                    textViewRemainingTime.setText(mRemainingTime.getHour() + " : " + mRemainingTime.getMinute() + " : " + mRemainingTime.getSeconds() +
                        " " + getResources().getString(R.string.min_left1));
                }

                @Override
                public void onFinish() {
                    textViewRemainingTime.setTextColor(getResources().getColor(R.color.RedColor));
                    Log.e("bookingTimr", "" + Math.abs(bookingTime) / (60 * 1000));
                    // On a relaunch that finishes at once, bookingTime still holds the negative
                    // milliseconds set in onCreate, so -90000 seeds the counters from 90000 ms.
                    long diffInMilliSeconds = Math.abs(bookingTime);
                    AppPreference.getBookingTime(mContext);
                    hour = UtilityMethods.formatMilliSecondsToTime(diffInMilliSeconds).getHour();
                    min = UtilityMethods.formatMilliSecondsToTime(diffInMilliSeconds).getMinute();
                    sec = UtilityMethods.formatMilliSecondsToTime(diffInMilliSeconds).getSeconds();
                    // millisUntilFinished is ignored; elapsed time lives in the counters, one
                    // second per tick. The duration is twice the current epoch milliseconds, so
                    // onFinish is not reached in practice.
                    timerNegative = new CountDownTimer(2 * new Date().getTime(), 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // After onDestroy the static instance is null and the ticks stop
                            // changing the counters and preferences.
                            if (pickupDetailsActivityInstance != null) {
                                sec++;
                                // The hour rollover is checked before the minute rollover. From
                                // 0:59:59 a tick sets sec to 60, which resets to 1:00:00, and the
                                // next check then sees sec 0 and does nothing. In the reverse
                                // order the display would show 0:60:00.
                                if ((min == 59) && (sec == 60)) {
                                    hour++;
                                    min = 0;
                                    sec = 0;
                                }
                                if (sec == 60) {
                                    sec = 0;
                                    min++;
                                }
                                dtc = UtilityMethods.twoDigitString(hour) + ":" + UtilityMethods.twoDigitString(min) + ":" + UtilityMethods.twoDigitString(sec);
                                textViewRemainingTime.setText("आप लेट हैं - " + dtc);
                                // Lateness as negative milliseconds, e.g. 1:02:05 gives -(3600000
                                // + 120000 + 5000) = -3725000; the ternaries only skip multiplying
                                // zeros.
                                long remainingTime = ((hour != 0 ? hour * 60 * 60 * 1000 : hour) + (min != 0 ? min * 60 * 1000 : min) +
                                    (sec != 0 ? sec * 1000 : sec)) * (-1);
                                Log.e("remainingTime", "" + remainingTime);
                                Date endTime = new Date();
                                new Date(endTime.getYear(), endTime.getMonth(), endTime.getDate(), hour, min, sec);
                                // Storing it negative is what sends a later relaunch straight into
                                // onFinish with this lateness as its seed.
                                AppPreference.setBookingTime(mContext, remainingTime);
                                AppPreference.setTimeToBackgroundPickupDetails(mContext, new Date().getTime());
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    }.start();
                }
        };
        timerPositive.start();
        } catch(Exception ex) {
                // With a null booking and a stored booking ID other than "0", the booking is
                // reloaded from the database and the activity is recreated so setup runs again.
                // With the ID equal to "0", the error is uploaded, state is cleaned up and the app
                // returns to HomeActivity.
                if (mBookingDetails == null && !AppPreference.getBookingID(this).equals("0")) {
                    mBookingDetails = dataBaseHelper.getBookingDetailsByBookingID(AppPreference.getBookingID(this));
                    recreate();
                }  else if (AppPreference.getBookingID(this).equals("0")){
                        UtilityMethods.uploadLogs(ex, AppPreference.getMGID(this), AppPreference.getBookingID(this), mBookingDetails, PickupDetailsActivity.class);
                        UtilityMethods.stopAudio();
                        CleanupUtils.cleanupOnError(mContext);
                        Intent i = new Intent(mContext, HomeActivity.class);
                        // CLEAR_TASK together with NEW_TASK empties the back stack, so
                        // HomeActivity starts as the only activity in a new task.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }
                }
            }

    /**
     * Binds the views, makes the pickup address scroll inside its TextView, wires the OTP button
     * to onClick and stops any playing audio.
     */
    private void initializeUI() {
        textViewPickAdd = (TextView) findViewById(R.id.textView_destination_address_pickupDetailsActivity);
        textViewRemainingTime = (TextView) findViewById(R.id.textView_trip_distance_pickupDetailsActivity);
        buttonNavigation = (ImageView) findViewById(R.id.imageView_navigation_pickupDetailsActivity);
        imageViewLoadingStatus = (ImageView) findViewById(R.id.imageView_loadingYes_activity_loading);
        textViewDistanceToCustomer = (TextView) findViewById(R.id.textView_distance_to_customer_pickup_DetailsActivity);
        textViewDropPoints = (TextView) findViewById(R.id.textView_drop_points_pickupDetailsActivity);
        imageViewPODStatus = (ImageView) findViewById(R.id.textView_pod_status_pickupDetailsActivity);
        textViewVehicleCategory = (TextView) findViewById(R.id.textView_vehicle_category_pickupDetailsActivity);
        textViewEstDistance = (TextView) findViewById(R.id.textView_est_distance_pickupDetailsActivity);
        buttonReachedToCust = (Button) findViewById(R.id.button_reached_destination_pickupDetailsActivity);
        buttonOtpVerify = (Button) findViewById(R.id.buttonOtpVerify);
        buttonSanchalak = (Button) findViewById(R.id.button_admin_mobile_no_pickupDetailsActivity);
        buttonUpbhogta = (Button) findViewById(R.id.button_customer_mobile_no_pickupDetailsActivity);
        textViewMgBookingId = findViewById(R.id.mg_booking_id);
        textViewMgDriverId = findViewById(R.id.mg_driver_id);
        textViewPickAdd.setMovementMethod(new ScrollingMovementMethod());
        buttonOtpVerify.setOnClickListener(this);
        for (int i = 0; i < 5; i++) {
            UtilityMethods.stopAudio();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so geofence broadcasts change the buttons only
        // while the screen is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(driverReached,
                new IntentFilter("driver_reached"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        pickupDetailsActivityInstance = this;
        if(pickupDetailsActivityInstance == null){
            Log.e("EditBooking onResume", "null");
        }else{
            Log.e("EditBooking onResume", "not null");
        }
        // Restarts LocationService when its recorded start time is more than 135 seconds old:
        // 140000 ms ago restarts it, 100000 ms does not.
        if ((System.currentTimeMillis() - AppPreference.getServiceOnTime(this)) > (135 * 1000)) {
            startService(new Intent(this, LocationService.class));
        }
        // Restores the unlocked reached button after a restart when the pickup was already
        // recorded as reached.
        if (AppPreference.isReachedPickup(mContext)) {
            buttonReachedToCust.setBackgroundResource(R.drawable.button_background_red);
            buttonReachedToCust.setEnabled(true);
        }
        AppPreference.setDriverStatus(this, "to-customer");
        textViewDistanceToCustomer.setText(String.valueOf(UtilityMethods.roundOneDecimalsForDistance(FusedLocationService.toCustomerDistance) + " मी."));
        // Keeps the application running while navigation
        WakeLocker.acquire(mContext);

        // The same receiver is registered once per action; the single unregister in onPause
        // removes every one of these filters.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver,
                new IntentFilter("booking_canceled"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver,
                new IntentFilter("driver_truncated"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBookingCancellationReceiver,
                new IntentFilter("reached_to_pickup"));

        // Called on every resume, so the API client and fences are rebuilt each time the screen
        // comes back.
        UtilityMethods.connectFusedLocation(this);
        createGeofence();
    }

    /**
     * connect() starts asynchronously inside initGoogleAPIClient; the fence list and location
     * request filled afterwards are read only in onConnected, which fires later. Requires
     * mBookingDetails to be set.
     */
    private void createGeofence() {
        initGoogleAPIClient();
        createGeofences(mBookingDetails.getPickupLat(), mBookingDetails.getPickupLng());
        // High-accuracy fixes at most once a second; used only when onConnected finds no cached
        // location.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000)
                .setFastestInterval(1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancellation and reached broadcasts stop being handled while the screen is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (intent != null)
            stopService(intent);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(driverReached);
    }

    @Override
    protected void onDestroy() {
        WakeLocker.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBookingCancellationReceiver);
        // Cancelling both timers stops further writes of booking time to AppPreference after the
        // screen is gone.
        if (timerPositive != null) timerPositive.cancel();
        if (timerNegative != null) timerNegative.cancel();
        releaseGoogleAPIClient();
        pickupDetailsActivityInstance = null;
        super.onDestroy();
    }

    /**
     * Samples the driver's to-customer route at 15 evenly spaced timestamps from allotment to
     * arrival and queues them as an offline request instead of sending them now.
     * setCustomerReachedTime must have run first, as the reached dialog ensures.
     */
    private void sendLatLng(String bookingId) {
        Log.e("SendLatLng", bookingId);
        // Step between samples. Example: allotted 1000000 and reached 1014000 give a diff of 1000,
        // so samples fall at 1000000, 1001000 … 1014000. Integer division drops the remainder, so
        // the last sample can land up to 13 ms before arrival.
        long diff = Math.abs(AppPreference.getCustomerReachedTime(this) - AppPreference.getBookingAllottedTime(this)) / 14;
        ArrayList<Object> dtcRoute = new ArrayList<>();
        for(int i = 0; i <= 14; i++){
            // The loop runs from 0 to 14 inclusive, giving 15 lookups, each of the stored
            // locations for this booking in the to-customer status at that timestamp.
            dtcRoute.add(dataBaseHelper.getLocations(String.valueOf(AppPreference.getBookingAllottedTime(this) + (i * diff)) , bookingId, "to-customer"));
        }
        Map<String, String> pdsPointsParam = new HashMap<>();
        pdsPointsParam.put("booking_id", bookingId);
        pdsPointsParam.put("dtc_route", new Gson().toJson(dtcRoute));
        // Saved as a DTC_ROUTE offline request holding the target URL and the JSON body.
        dataBaseHelper.setOfflineRequest(new OfflineRequest(OfflineRequest.RequestId.DTC_ROUTE, AppConstants.BASE_URL + "api/v1/driverMobile/setTripRoutePoint", new Gson().toJson(pdsPointsParam)));
        new CleanupUtils(this);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onClick(View v) {
        // Single dispatcher for the navigation image, OTP button, both dial buttons and the
        // reached button, by view ID.
        switch (v.getId()) {
            case R.id.imageView_navigation_pickupDetailsActivity:
                // Logs the drop coordinates but navigates to the pickup point built just below.
                Log.d("latlng", mBookingDetails.getDropLat() + "," + mBookingDetails.getDropLng());
                try {
                    Location location = new Location("PickupLocation");
                    location.setLatitude(mBookingDetails.getPickupLat());
                    location.setLongitude(mBookingDetails.getPickupLng());

                    // Any exception from opening navigation, not only a missing app, ends in the
                    // toast.
                    UtilityMethods.openGoogleNavigation(this, location);
                } catch (Exception e) {
                    Toast.makeText(mContext, "Currently Navigation not Available", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.buttonOtpVerify:
                showOtpDialog();
                break;
            case R.id.button_admin_mobile_no_pickupDetailsActivity:
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in, so it needs no
                    // call permission; the driver still has to press call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + mBookingDetails.getCustomerCareMobile()));
                    startActivity(callIntent);
                }
                catch(ActivityNotFoundException e){
                    Toast.makeText(getApplicationContext(), "Something goes wrong" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.button_customer_mobile_no_pickupDetailsActivity:
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mBookingDetails.getCustomerMobile()));
                    startActivity(intent);
                break;
            case R.id.button_reached_destination_pickupDetailsActivity:
                    // Falls back to zero distances when the database returns nothing, so the event
                    // below still gets numbers.
                    mDistanceTravelled = dataBaseHelper.getDistance();
                    if (mDistanceTravelled == null) {
                        mDistanceTravelled = new DistanceTravelled(0, "loading", 0, 0, 0, 0, null);
                        Log.e("PickupDetailsActivity", "Distance travelled is null because user did not moved from his location");
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(getResources().getString(R.string.Maalgaadi_alert));
                    builder.setMessage(getResources().getString(R.string.Are_you_sure))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Saved before sendLatLng, which uses it as the end of the
                                    // sampled time span.
                                    AppPreference.setCustomerReachedTime(mContext, System.currentTimeMillis());
                                    sendLatLng(mBookingDetails.getBookingID());
                                    Map<String, String> reached_param = new HashMap<>();
                                    reached_param.put("lat", "" + AppPreference.getLatitude(MaalGaadi.mInstance));
                                    reached_param.put("lng", "" + AppPreference.getLongitude(MaalGaadi.mInstance));
                                    reached_param.put("token", AppPreference.getSessionToken(MaalGaadi.mInstance));
                                    reached_param.put("time", "" + System.currentTimeMillis());
                                    reached_param.put("battery_status", "" + UtilityMethods.batteryLevel);
                                    reached_param.put("driver_status", "loading");
                                    reached_param.put("random", AppConstants.sentRandomCode);
                                    // Reports the loading status with location, token, time,
                                    // battery and the random code; the same map is then extended
                                    // with booking fields and logged as the button event.
                                    APIRequests.updateDriverStatus(reached_param);

                                    reached_param.put("booking_id", "" + mBookingDetails.getBookingID());
                                    reached_param.put("booking_status", "loading");
                                    reached_param.put("distance_to_customer", "" + mDistanceTravelled.getDistanceToCustomer());
                                    reached_param.put("screen_name", ScreenName.LOADING_SCREEN.name());
                                    UtilityMethods.saveButtonEvent(PickupDetailsActivity.class.getName(), "ReachedDestination",
                                            AppPreference.getMGID(MaalGaadi.getInstance()), AppPreference.getBookingID(MaalGaadi.getInstance()),
                                            mBookingDetails, reached_param.toString());
                                    // Captures the reached-to-customer event with location,
                                    // battery, status and the three distances in kilometres taken
                                    // from the DistanceTravelled record.
                                    BookingEvent bookingEvent = new BookingEvent(0, ButtonNames.getRequestId(ButtonNames.ReachedToCustomer),
                                        ScreenName.LOADING_SCREEN.name(), ButtonNames.ReachedToCustomer.name(), AppPreference.getLatitude(mContext),
                                        AppPreference.getLongitude(mContext), UtilityMethods.batteryLevel, "" + AppPreference.getDriverID(mContext),
                                        AppPreference.getBookingID(mContext), "loading", "loading", "" + System.currentTimeMillis(),
                                            AppConstants.BASE_URL + "api/v1/driverMobile/updateBookingStatus", null, 0, 0, (float) mDistanceTravelled.getDistanceFree(),
                                            (float) mDistanceTravelled.getDistanceToCustomer(), (float) mDistanceTravelled.getDistanceTrip());

                                    // The event is stored locally before updateBookingStatus is
                                    // called with it.
                                    new DataBaseHelper(mContext).setBookingEvent(bookingEvent);
                                    APIRequests.updateBookingStatus(PickupDetailsActivity.this, mBookingDetails,
                                            bookingEvent);
                                    // Stops both timers so no further ticks overwrite the saved
                                    // booking time once the trip moves on.
                                    if (timerNegative != null) timerNegative.cancel();
                                    timerPositive.cancel();
                                    // LoadingActivity starts 500 ms later with the booking
                                    // attached, and this screen then finishes.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(mContext, LoadingActivity.class);
                                            intent.putExtra("booking_details", mBookingDetails);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }, 500);
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * An exclusive driver skips the OTP: the reached button is shown and clicked right away.
     * Everyone else enters the customer's code, which getTripOtpVerify checks with the server; a
     * failed check reopens this dialog.
     */
    private void showOtpDialog() {
        if (mBookingDetails.isExclusiveDirver()) {
            buttonOtpVerify.setVisibility(View.GONE);
            buttonReachedToCust.setVisibility(View.VISIBLE);
            // performClick opens the reached confirmation dialog as if the driver had tapped the
            // button.
            buttonReachedToCust.performClick();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("OTP कोड डाले ");
            builder.setMessage("कृपया कस्टमर का OTP कोड डाले!");
            View v = getLayoutInflater().inflate(R.layout.input_otp, null);

            builder.setView(v);
            final EditText etNo1 = (EditText) v.findViewById(R.id.etOtp); //OTP input

            builder.setPositiveButton("सत्यापित करें", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String otpMatch = etNo1.getText().toString();
                    Log.e("PickUpActivity", "showOtpDialog: onClick: otp submitted");
                    Map<String, String> otpParams = new HashMap<>();
                    otpParams.put("booking_id", mBookingDetails.getBookingID());
                    otpParams.put("trip_customer_otp", otpMatch);
                    // The entered text is sent as trip_customer_otp together with the booking ID.
                    getTripOtpVerify(otpParams);
                }
            });

            final AlertDialog alertDialog = builder.create();
            etNo1.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    Log.e("PickUpActivity", "onTextChanged: length >> " + s.length());
                    // After each edit the positive button is enabled only at exactly 4 characters:
                    // 3 disables it, 4 enables it, 5 disables it again. getButton is reached only
                    // through edits made after show(), when the buttons exist.
                    if (s.length() == 4)
                        alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setEnabled(true);
                    else
                        alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setEnabled(false);
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            alertDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onGpsChanged(boolean isGpsEnabled) {
        // Updates the stored GPS state and refreshes the warning beep using all three connectivity
        // flags.
        if (pickupDetailsActivityInstance != null) {
            isGps = isGpsEnabled;
            UtilityMethods.playBeepSound(this, isGps, isNetwork, isConnectedToServer);
        }
    }

    @Override
    public void onNetworkChanged(boolean isNetworkEnabled) {
        if (pickupDetailsActivityInstance != null) {
            isNetwork = isNetworkEnabled;
            UtilityMethods.playBeepSound(this, isGps, isNetwork, isConnectedToServer);
            // Regained network creates a CleanupUtils, as sendLatLng also does.
            if (isNetwork) {
                new CleanupUtils(mContext);
            }
        }
    }

    public void initGoogleAPIClient() {
        // Releasing first means a repeat resume never leaves an older client connected beside the
        // new one.
        releaseGoogleAPIClient();
        mGoogleAPIClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionAddListener)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();
        mGoogleAPIClient.connect();
    }

    private void releaseGoogleAPIClient() {
        if (mGoogleAPIClient != null) {
            // Location updates can be removed only through a connected client; the client is
            // disconnected either way.
            if (mGoogleAPIClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleAPIClient, this);
            }
            mGoogleAPIClient.disconnect();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.cancel_menu, menu);
        // The item uses a custom action view, so taps on its image are handled by the listener
        // below.
        menu.findItem(R.id.cancel_booking).setActionView(R.layout.menu_booking_cancel);
        ImageView menuCancelOption = (ImageView) menu.findItem(R.id.cancel_booking).getActionView().findViewById(R.id.cancel_img);
        menuCancelOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBookingDetails != null) {
                    // The cancel dialog opens only with a live connection; otherwise a toast
                    // explains why.
                    boolean isNetwork = ConnectionDetector.isConnectingToInternet(mContext);
                    if (isNetwork) {
                        showCancelBookingDialog(mContext);
                    } else {
                        Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(getApplicationContext(), "Booking cannot be cancelled at this moment", Toast.LENGTH_SHORT).show();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The booking_status item reports the driver status as "free" with the stored booking ID
        // and current location, token, time and battery.
        if (item.getItemId() == R.id.booking_status) {
            Map<String, String> drIn_param = new HashMap<>();
            drIn_param.put("lat", "" + AppPreference.getLatitude(MaalGaadi.mInstance));
            drIn_param.put("lng", "" + AppPreference.getLongitude(MaalGaadi.mInstance));
            drIn_param.put("token", AppPreference.getSessionToken(MaalGaadi.mInstance));
            drIn_param.put("time", "" + System.currentTimeMillis());
            drIn_param.put("battery_status", "" + UtilityMethods.batteryLevel);
            drIn_param.put("driver_status", "free");
            drIn_param.put("random", AppConstants.sentRandomCode);
            drIn_param.put("booking_id", AppPreference.getBookingID(this));
            Log.d("getDriverStatus", AppPreference.getDriverStatus(this));
            APIRequests.updateDriverStatus(drIn_param);
        }
        return super.onOptionsItemSelected(item);
    }

    public void showCancelBookingDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.Maalgaadi_alert));
        builder.setMessage(getResources().getString(R.string.Are_you_sure_cancel_booking))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Sends the cancellation for this booking through APIRequests; the dialog
                        // closes straight after the call is made.
                        APIRequests.cancelBooking(PickupDetailsActivity.this, null, mBookingDetails.getBookingID(), true);
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void createGeofences(double latitude, double longitude){
        if (mGeofenceList != null){
            // Cleared first, so repeated resumes never add the same fences twice.
            mGeofenceList.clear();
        }
        Log.e("createGeofences: ", ""+mBookingDetails.getGeofenceRadius());
        Log.e("create for call button",""+mBookingDetails.getGeoFencingRadiusForCallBtn());
        // Either radius at 0.0 skips both fences and leaves the list empty, matching the guard in
        // onConnected.
        if(mBookingDetails.getGeofenceRadius() != 0.0 && mBookingDetails.getGeoFencingRadiusForCallBtn() !=0.0) {
            // Pickup-radius fence: centred on the given point, sized by the booking's geofence
            // radius, reporting both entry and exit, never expiring.
            Geofence fence = new Geofence.Builder()
                    .setRequestId(GEOFENCE_CUSTOMER_LOCATION)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setCircularRegion(latitude, longitude, mBookingDetails.getGeofenceRadius())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build();
            mGeofenceList.add(fence);

            // Call-button fence with the same centre and its own radius, reporting entry and exit
            // so the call button can turn green or grey.
            Geofence callRadiusFence = new Geofence.Builder()
                    .setRequestId(GEOFENCE_CUSTOMER_CALL)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setCircularRegion(latitude, longitude, mBookingDetails.getGeoFencingRadiusForCallBtn())
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build();
            mGeofenceList.add(callRadiusFence);
        }
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        try {
            // INITIAL_TRIGGER_ENTER fires an entry at once for any fence the device is already
            // inside, so a driver already at pickup gets the buttons unlocked right after
            // registration.
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
            builder.addGeofences(mGeofenceList);
        } catch (Exception e) {
            // A failure while adding fences is printed, and the builder is still built and
            // returned.
            e.printStackTrace();
        }
        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives back the same PendingIntent for this
        // service on each call, with its extras updated.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only records the coordinates; updates arrive only when onConnected requested them.
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
        Log.e(TAG, "onLocationChanged");
    }

    /**
     * Posts the booking ID and entered OTP to the trip OTP endpoint behind a progress dialog.
     * Success reveals and clicks the reached button; a server error, a parse failure or a network
     * error each lead back to showOtpDialog.
     */
    private void getTripOtpVerify(final Map<String, String> paramPost) {
        Log.e(TAG, "getTripOtpVerify: Request >> booking_id " + paramPost.get("booking_id"));
        final DialogManager dialogManager = new DialogManager();
        dialogManager.showProcessDialog(this, "Processing...");
        StringRequest postRequest = new StringRequest(Request.Method.POST, AppConstants.BASE_URL + "api/v1/driverMobile/getTripOtpVerify",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "getTripOtpVerify: Response >> " + response);
                        dialogManager.stopProcessDialog();
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only the presence of a success key counts, whatever its value.
                            if(object.has("success")){
                                buttonOtpVerify.setVisibility(View.GONE);
                                buttonReachedToCust.setVisibility(View.VISIBLE);
                                buttonReachedToCust.performClick();
                            }else{
                                // The server's error message is shown, and its retry button
                                // reopens the OTP dialog.
                                JSONObject errorObj = object.optJSONObject("error");
                                String message = errorObj.optString("message");
                                new AlertDialog.Builder(mContext).setMessage(message).setPositiveButton("पुनः प्रयास करे ", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showOtpDialog();
                                    }
                                }).show();
                            }
                        } catch (Exception e) {
                            // Any exception while reading the response shows a generic toast and
                            // reopens the OTP dialog.
                            Log.e("getTripOtpVerify", "Login JSON Error : " + e.toString());
                            Toast.makeText(mContext, "Something goes wrong", Toast.LENGTH_LONG).show();
                            showOtpDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure, after all retries, also reopens the OTP dialog.
                Log.e("getTripOtpVerify", "Volley Error" + error.toString());
                dialogManager.stopProcessDialog();
                Toast.makeText(mContext, "Something goes wrong", Toast.LENGTH_LONG).show();
                showOtpDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.i("LoginParam", paramPost.keySet().toString());
                return paramPost;
            }
        };

        // Starts with a 3000 ms timeout and allows 3 retries; each retry grows the timeout by
        // twice its value, giving 3000, 9000, 27000 and 81000 ms across the four attempts.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                3,
                2.0F));

        // Queued on the app-wide Volley queue; the listeners above run on the main thread when it
        // completes.
        MaalGaadi.getInstance().addToRequestQueue(postRequest);
    }
}
